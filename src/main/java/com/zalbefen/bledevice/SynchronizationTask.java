/*
 * Holds a device address and a stack of Calendar times for that device. hasTime and removeTime
 * find an entry by exact millisecond value with a linear scan.
 */
package com.zalbefen.bledevice;

import java.util.Calendar;
import java.util.Stack;

public class SynchronizationTask {

    private String deviceAddress;
    private Stack<Calendar> syncTimes;

    public SynchronizationTask(String address){
        this.deviceAddress = address;
        syncTimes = new Stack<Calendar>();
    }

    /**
     * Returns the live stack, so callers' pushes and pops change this task.
     */
    public Stack<Calendar> getSyncTimes() {
        return syncTimes;
    }

    public void setSyncTimes(Stack<Calendar> syncTimes) {
        this.syncTimes = syncTimes;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    /**
     * Removes only the first entry whose millis equal time and reports whether one was found;
     * hasTime uses the same match.
     */
    public boolean removeTime(long time){
        for(int i = 0; i < this.syncTimes.size(); i++){
            if(this.syncTimes.get(i).getTimeInMillis() == time){
                this.syncTimes.remove(i);
                return true;
            }
        }
        return false;
    }

    public boolean hasTime(long time){
        for(int i = 0; i < this.syncTimes.size(); i++){
            if(this.syncTimes.get(i).getTimeInMillis() == time){
                return  true;
            }
        }
        return false;
    }
}
