/*
 * Static helpers for the app's BLE fitness devices. getDeviceType sorts a scanned BluetoothDevice
 * into a GncDeviceType by its advertised name, and isSupported checks that type against the
 * DeviceSet chosen by the device_set integer resource. Other helpers search device lists by
 * address or type, format large counts with suffixes, round millisecond values, sum MAC address
 * parts, and compute an age. The last sync time lives in the "gnc" shared preferences under
 * "last-sync-time", and updateLastSyncTime reads it through getLastSyncTime before writing.
 */
package com.zalbefen.bledevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GncUtils {

    /**
     * UNKNOWN is returned for a null name, for a name that matches no rule, and when no type is
     * stored in preferences.
     */
    public enum GncDeviceType {

        ZENCRO,
        PRILABEX,
        MILLION_PEDOMETER,
        HEART_RATE_SENSOR,
        FREERUN,
        ZalbeFen2600,
        ZalbeFen5200,

        UNKNOWN

    }

    /**
     * The constants' ordinals are picked by the device_set resource, so reordering them changes
     * which set a given resource value selects.
     */
    public enum DeviceSet {
        Gnc,
        ZalbeFen
    }

    public static String pedometerUUID = "0";

    /**
     * The name comparisons are case-sensitive. The last ZalbeFen rule catches names holding both
     * "ZalbeFen" and "5200" but neither model code.
     */
    public static GncDeviceType getDeviceType(BluetoothDevice device) {
        GncDeviceType result;
        String name = device.getName();
        if (name == null) {
            Log.d("getDeviceType", String.format("Device name for (%s) is null", device.getAddress()));
            result = GncDeviceType.UNKNOWN;
        } else {
            // Order matters here because the later checks use contains(). A name holding both
            // "PT-2600" and "PT-5200" resolves to ZalbeFen2600.
            if (name.startsWith("Pelridex-")) result = GncDeviceType.ZENCRO;
            else if (name.equals("ITONPedometerBLE")) result = GncDeviceType.PRILABEX;
            else if (name.equals("Freerun")) result = GncDeviceType.FREERUN;

            else if (name.equals("Heart Rate Sensor") || name.startsWith("Polar"))
                result = GncDeviceType.HEART_RATE_SENSOR;
            else if (name.equals("MillionPedometer"))
                result = GncDeviceType.MILLION_PEDOMETER;

            else if (name.contains("PT-2600")) result = GncDeviceType.ZalbeFen2600;
            else if (name.contains("PT-5200")) result = GncDeviceType.ZalbeFen5200;
            else if (name.contains("ZalbeFen") && name.contains("5200")) result = GncDeviceType.ZalbeFen5200;

            else result = GncDeviceType.UNKNOWN;
        }
        return result;
    }

    /**
     * Returns null when the resource value is outside 0..1, so callers must handle null. For
     * example, a value of 1 yields ZalbeFen.
     */
    public static DeviceSet getSupportedDeviceSet(Context context) {
        int index = context.getResources().getInteger(R.integer.device_set);
        if (index < 0 || index >= DeviceSet.values().length)
            return null;
        return DeviceSet.values()[index];
    }

    /**
     * The inner switches have no default and let their cases fall through to supported = true, so
     * any type not listed stays false. For example, HEART_RATE_SENSOR under ZalbeFen gives false.
     */
    public static boolean isSupported(Context context, GncDeviceType device) {
        boolean supported = false;
        int index = context.getResources().getInteger(R.integer.device_set);
        if (index < 0 || index >= DeviceSet.values().length)
            return false;
        if (device == null)
            return false;
        DeviceSet deviceSet = DeviceSet.values()[index];
        switch (deviceSet) {
            case Gnc:
                switch (device) {
                    case ZENCRO:
                    case PRILABEX:
                    case MILLION_PEDOMETER:
                    case HEART_RATE_SENSOR:
                    case FREERUN:
                        supported = true;
                }
                break;
            case ZalbeFen:
                switch (device) {
                    case ZalbeFen2600:
                    case ZalbeFen5200:
                        supported = true;
                }
                break;
        }
        return supported;
    }

    /**
     * Devices match by address only, using equals on each candidate's address, so candidate
     * addresses must be non-null. The search stops at the first match.
     */
    public static boolean isDevicesContains(ArrayList<Device> deviceArrayList, Device device){
        boolean hasDevice = false;
        for (int i = 0; i < deviceArrayList.size(); i++){
            Device candidate = deviceArrayList.get(i);
            if (candidate.getAddress().equals(device.getAddress())){
                hasDevice = true;
                break;
            }
        }
        return hasDevice;
    }

    /**
     * Of the enum's constants, only HEART_RATE_SENSOR and UNKNOWN are left out. A null device
     * gives false.
     */
    public static boolean isPedometer(Device device){

        if (device != null) {

            if(device.getDeviceType() == GncDeviceType.FREERUN
                    || device.getDeviceType() == GncDeviceType.MILLION_PEDOMETER
                    || device.getDeviceType() == GncDeviceType.PRILABEX
                    || device.getDeviceType() == GncDeviceType.ZENCRO
                    || device.getDeviceType() == GncDeviceType.ZalbeFen2600
                    || device.getDeviceType() == GncDeviceType.ZalbeFen5200
            ) return true;
        }

        return false;

    }

    /**
     * exp is the whole number of thousand-powers in count. For 2,500,000, log/log(1000) is about
     * 2.13, so exp is 2, giving "2.50M" with the locale's decimal separator. 150,000 gives
     * "150.00k".
     */
    public static String numberWithSuffix(int count) {
        if(count < 100000) {
            // Numbers below 100000 are shown in full, without a suffix.
            return count+"";
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.getDefault(), "%1.2f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp-1));
    }

    /**
     * Works the same way with one decimal above the threshold. 1,234,567.0 gives exp 2 and "1.2M",
     * while 42.5 stays "42.50".
     */
    public static String doubleWithSuffix(double count) {
        if(count < 100000) {
            // Numbers below 100000 are shown in full, without a suffix.
            return String.format(Locale.getDefault(), "%1.2f", count);
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.getDefault(), "%1.1f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp-1));
    }

    /**
     * A value ending in 999 moves up to the next whole second, so 1999 becomes 2000. Any other
     * value is cut down to its second, so 2345 becomes 2000.
     */
    public static long toCorrectMillis(long prevValue) {
        return prevValue%1000 == 999 ? 1+prevValue :
                prevValue - prevValue%1000;

    }

    /**
     * Matches on type identity. A null or empty list gives false.
     */
    public static boolean containsDevice(ArrayList<Device> deviceList, GncDeviceType device){
        if (deviceList == null || deviceList.isEmpty())
            return false;
        for (int i = 0; i < deviceList.size(); i++){
            if (deviceList.get(i).getDeviceType() == device)
                return true;
        }
        return false;
    }

    /**
     * Each part is rewritten in the array as a lowercase "0x" hex string and then added.
     * ["AA","0B"] gives 170 + 11 = 181. A part that is not hex makes Integer.decode throw
     * NumberFormatException.
     */
    public static Integer getDeviceId(String[] macAddress){
        Integer deviceID = 0;
        if (macAddress == null || macAddress.length == 0 || (macAddress.length == 1 && "".equals(macAddress[0])))
            return deviceID;
        for (int i = 0; i < macAddress.length; i++){
            String s = macAddress[i];
            macAddress[i] = "0x" + s;
            macAddress[i] = macAddress[i].toLowerCase(Locale.getDefault());
            deviceID += Integer.decode(macAddress[i]);
        }
        return deviceID;
    }

    /**
     * Throws IllegalArgumentException for a future date. Born March 10, 2000 and asked on June 1,
     * 2024, the month test passes and the months differ, so the result stays 24. Asked on February
     * 1, 2024, the birth month is later than the current month, so the else branch gives 23.
     */
    public static Integer getAge(Date birthDate) {
        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(birthDate);
        if (dob.after(now)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }
        int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Subtract one year if this year's birthday has not been reached yet
        if (dob.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) <= 3 &&
                dob.get(Calendar.MONTH) <= now.get(Calendar.MONTH)) {
            if (dob.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                    dob.get(Calendar.DATE) > now.get(Calendar.DATE)) {
                age--;
            }
        } else {
            age--;
        }

        return age;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not an exact constant name.
     */
    public static GncDeviceType getConnectedPedometerType(Context context) {
        if (context == null)
            return GncDeviceType.UNKNOWN;
        String typeName = AccessPreferences.get(context, "device.type", null);
        if (typeName != null && !typeName.isEmpty())
            return GncDeviceType.valueOf(typeName);
        return GncDeviceType.UNKNOWN;
    }

    /**
     * Writes only when the new time is not earlier than the stored one, so the saved value never
     * moves backward. commit writes synchronously.
     */
    public static void updateLastSyncTime(Context context, long lastSyncTime) {
        SharedPreferences sp = context.getSharedPreferences("gnc", Context.MODE_PRIVATE);
        long oldSyncTime = getLastSyncTime(context);
        if (oldSyncTime <= lastSyncTime) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("last-sync-time", lastSyncTime);
            editor.commit();
        }
    }

    /**
     * Gives 0 when no time has been saved, so the first update with any non-negative time is
     * stored.
     */
    public static long getLastSyncTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("gnc", Context.MODE_PRIVATE);
        return sp.getLong("last-sync-time", 0);
    }
}
