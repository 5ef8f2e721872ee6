package com.prilabex.vicropedometer;

import java.util.Date;

/**
 * Receives decoded pedometer events from Pedo. Step and offline data arrive only while the pedo
 * type is 0.
 */
public interface PedoCallback {
    void pedoBatteryLevel(int nLevel);
    void pedoCountUpdated(int stepCount);
    void pedoGetCurrentTime(Date time);
    void pedoConnected();
    void pedoDisconnected();
    void pedoServiceDiscovered();
    void scanPedoFinished();
    /**
     * date is the record start time. minuteSecond and stepCount are passed on as decoded.
     */
    void pedoReceiveOfflineData(Date date, int minuteSecond, int stepCount);
    /** The camera characteristic's value, as the pedometer sends it. */
    default void pedoCameraUpdated(byte[] value) {
    }
    /** The hardware version's value, as the pedometer sends it. */
    default void pedoHardwareVersion(byte[] version) {
    }
}
