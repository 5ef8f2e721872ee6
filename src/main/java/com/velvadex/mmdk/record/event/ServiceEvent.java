/*
 * Immutable event telling listeners whether the recording service is running; the service posts
 * SERVICE_STARTED in onCreate and SERVICE_STOPPED in onDestroy.
 */
package com.velvadex.mmdk.record.event;

/**
 * The recording service started or stopped.
 */
public class ServiceEvent {

    public enum ServiceState {
        SERVICE_STARTED,
        SERVICE_STOPPED
    }

    private final ServiceState mServiceState;

    public ServiceEvent(ServiceState serviceState) {
        mServiceState = serviceState;
    }

    public ServiceState getServiceState() {
        return mServiceState;
    }

    @Override
    public String toString() {
        return "ServiceEvent[" + mServiceState + "]";
    }
}
