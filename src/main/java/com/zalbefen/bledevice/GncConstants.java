/*
 * Collects the identifiers the Bluetooth LE code shares: GATT service and characteristic UUIDs for
 * a standard heart rate sensor, Pelridex and Million bracelets and Freerun devices, broadcast
 * action names with an extra key, and shared-preferences keys. Three writable static booleans hold
 * connection state for the whole process; they start false and change only when other code assigns
 * them. The Freerun UUIDs are copied from GncFreerunHelper, so loading this class also initializes
 * that one, and any change there carries over here.
 */
package com.zalbefen.bledevice;

import com.drarilio.bledevice.freerun.GncFreerunHelper;

import java.util.UUID;

public class GncConstants {
	public final static String TAG=  "GNC_FITNESS";
	/**
	 * These actions share the com.drarilio.bluetooth.le. namespace; a receiver matches only on the
	 * full exact string, so sender and receiver must both use these constants.
	 */
	public final static String ACTION_GATT_CONNECTED =            "com.drarilio.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED =         "com.drarilio.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED =  "com.drarilio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	//heart rate actions
	public static final String ACTION_HEART_RATE_DATA_AVAILABLE = "com.drarilio.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE";	
	
	/**
	 * Private, so only the composed names below are visible; each Freerun and ZalbeFen action is
	 * this prefix plus a suffix, e.g. ACTION_FREERUN_ERROR_RECEIVED becomes
	 * com.drarilio.bluetooth.le.freerun.ERROR. Editing the prefix renames all of them at once.
	 */
	private final static String FREERUN_PREFIX                = "com.drarilio.bluetooth.le.freerun.";
	public final static String ACTION_ZALBEFEN_SET_PERSONAL_INFO_FINISHED = FREERUN_PREFIX + "SET_PERSONAL_INFO_FINISHED";
	public final static String ACTION_ZALBEFEN_SET_PERSONAL_INFO_ERROR    = FREERUN_PREFIX + "SET_PERSNAL_INFO_ERROR";
	public final static String ACTION_FREERUN_DEVICE_TIME_AVAILABLE       = FREERUN_PREFIX + "GET_DEVICE_TIME_OK";
	
	public final static String ACTION_FREERUN_SPORTS_DATA_CURVE_GRAPH_AVAILABLE = FREERUN_PREFIX + "GET_FREERUN_SPORTS_DATA_CURVE_GRAPH_OK";
	
	public static final String ACTION_ZALBEFEN_SET_DEVICE_TIME_FINISHED = FREERUN_PREFIX+"SET_DEVICE_TIME_FINISHED";
	public static final String ACTION_ZALBEFEN_SYNC_FINISHED            = FREERUN_PREFIX+"ZALBEFEN_SYNC_FINSHED";
	public static final String ACTION_ZALBEFEN_DATA_RESET_REQUIRED      = FREERUN_PREFIX+"DATA_RESET_REQUIRED";
	public static final String ACTION_ZALBEFEN_DATA_RESET_FINISHED       = FREERUN_PREFIX+"DATA_RESET_FINISHED";
	
	
	
	public final static String ACTION_FREERUN_ERROR_RECEIVED  = FREERUN_PREFIX+"ERROR";
	
	public final static String EXTRA_DATA                      = "com.drarilio.bluetooth.le.EXTRA_DATA";
	
	/**
	 * Standard Client Characteristic Configuration descriptor, 0x2902 in the Bluetooth base UUID
	 * form; writing its enable value for a characteristic switches that characteristic's
	 * notifications or indications on.
	 */
	public static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	//heart rate uuid
	public static final UUID GATT_SERVICE_HEART_RATE               = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	/**
	 * Each of these is a Bluetooth SIG 16-bit number in the base UUID form: 0x180D Heart Rate
	 * service, 0x180F Battery service, 0x2A37 Heart Rate Measurement and 0x2A19 Battery Level.
	 * GncHeartRateSensorHelper pairs the measurement with the heart rate service and the level
	 * with the battery service.
	 */
	public static final UUID GATT_SERVICE_HEART_RATE_BATTERY       = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_HEART_RATE_MEASUREMENT      = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_HEART_RATE_BATTERY          = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	/**
	 * Not final: a shared, writable connection flag for the heart rate sensor, false until some
	 * code sets it.
	 */
	public static       boolean isHRMConnected                     = false;
	
	//pelridex uuid
	public static final String PELRIDEX_BRACELET_PREFIX = "Pelridex-";
	
	/**
	 * The Pelridex characteristics below also use the base UUID form, and are found by first
	 * getting this service from the gatt and then the characteristic from it, the same two-step
	 * lookup the helpers use.
	 */
	public static final UUID GATT_SERVICE_PELRIDEX_MAIN              = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_PAIR_OLD             = UUID.fromString("0000f007-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_DEV_NAME             = UUID.fromString("0000f010-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_PAIR_NEW             = UUID.fromString("0000f011-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_DEV_VERSION          = UUID.fromString("0000f012-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_PERSONAL             = UUID.fromString("0000f013-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_MOVEMENT             = UUID.fromString("0000f014-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_MACADDRESS           = UUID.fromString("0000f015-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_DATE                 = UUID.fromString("0000f016-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_CLOCK                = UUID.fromString("0000f017-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_ALARM                = UUID.fromString("0000f018-0000-1000-8000-00805f9b34fb");
	public static final UUID GATT_CHAR_PELRIDEX_MOVEMENT_CURRENT     = UUID.fromString("0000f019-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Pelridex actions have their own com.drarilio.bluetooth.le.pelridex. namespace instead of
	 * FREERUN_PREFIX, so their names cannot collide with the Freerun ones.
	 */
	public static final String ACTION_PELRIDEX_PERSONAL_AVAILABLE         = "com.drarilio.bluetooth.le.pelridex.PERSONAL_AVAILABLE";
	public static final String ACTION_PELRIDEX_DATE_AVAILABLE              = "com.drarilio.bluetooth.le.pelridex.DATE_AVAILABLE";
	public static final String ACTION_PELRIDEX_VERSION_AVAILABLE           = "com.drarilio.bluetooth.le.pelridex.VERSION_AVAILABLE";
	public static final String ACTION_PELRIDEX_MOVEMENT_AVAILABLE          = "com.drarilio.bluetooth.le.pelridex.MOVEMENT_AVAILABLE";
	public static final String ACTION_PELRIDEX_MOVEMENT_CURRENT_AVAILABLE  = "com.drarilio.bluetooth.le.pelridex.MOVEMENT_CURRENT_AVAILABLE";
	
	/**
	 * Full 128-bit UUIDs rather than base-form ones; they differ only in the FF00 to FF04 part of
	 * the first group. GncMillionHelper writes its start-up commands to the control point and
	 * reads the stream characteristic.
	 */
	public static final UUID   GATT_SERVICE_MILLION               = UUID.fromString("D0A2FF00-2996-D38B-E214-86515DF5A1DF"); 
	/**
	 * UUID.fromString accepts upper-case hex and UUID.equals compares the numeric value, so these
	 * match UUIDs the platform reports in lower case.
	 */
	public static final UUID   GATT_CHAR_MILLION_CONTROL_POINT    = UUID.fromString("D0A2FF01-2996-D38B-E214-86515DF5A1DF") ;
    public static final UUID   GATT_CHAR_MILLION_MEMORY           = UUID.fromString("D0A2FF02-2996-D38B-E214-86515DF5A1DF") ;
    public static final UUID   GATT_CHAR_MILLION_FEATURE          = UUID.fromString("D0A2FF03-2996-D38B-E214-86515DF5A1DF") ;
    public static final UUID   GATT_CHAR_MILLION_STREAM           = UUID.fromString("D0A2FF04-2996-D38B-E214-86515DF5A1DF") ;
    
    /**
     * The Freerun and ZalbeFen services: notifications come from the read service, requests go to
     * the write service. The same values as GncFreerunHelper's.
     */
    public static final UUID   GATT_SERVICE_FREERUN_READ          = GncFreerunHelper.GATT_SERVICE_FREERUN_READ;
    /**
     * Copies taken when GncConstants is initialized; UUID objects are not compile-time constants,
     * so initializing this class forces GncFreerunHelper's static initialization first.
     */
    public static final UUID   GATT_CHAR_FREERUN_READ             = GncFreerunHelper.GATT_CHAR_FREERUN_READ;
    public static final UUID   GATT_SERVICE_FREERUN_WRITE         = GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE;
    public static final UUID   GATT_CHAR_FREERUN_WRITE            = GncFreerunHelper.GATT_CHAR_FREERUN_WRITE;

    /**
     * Like isHRMConnected, process-wide writable flags that start false; this class never changes
     * them.
     */
    public static boolean isPrilabexConnected                        = false;
    public static boolean isPelridexConnected                       = false;
	
    /**
     * Unlike the actions above, these names carry no namespace prefix, so any sender using the
     * same plain string reaches the same receivers.
     */
    public static final String ACTION_BATTERY_LEVEL_RECEIVED      = "battery_level_recived";
    public static final String ACTION_PEDO_OFFLINE_DATA_RECEIVED  = "offline_data_recieved_prilabex";
    public static final String ACTION_GATT_PEDO_COUNT_UPDATED     = "pedo_count_updated";
    
    
    
    public static final String PEDO_COUNT_UPDATED_DATA            = "pedo_count_updated_data";
    
    
	public static final String PREFERENCE_ACTIVITY_TYPE_ID        = "activity_type_id";
	//for paired device    
	public static final String SHARED_PREFERENCES_NAME            = "gnc.preferences";
	/**
	 * Paired-device keys: heart rate entries use the device.heart_rate. prefix and pedometer
	 * entries the bracelet. prefix, which Consts.PREFERENCE_DEVICE_VIDDON_UUID also uses.
	 */
	public static final String PREFERENCE_DEVICE_TYPE             = "device.type";
	public static final String PREFERENCE_DEVICE_HEART_RATE_ID    = "device.heart_rate.id";
	public static final String PREFERENCE_DEVICE_HEART_RATE_NAME  = "device.heart_rate.name";
	public static final String PREFERENCE_DEVICE_HEART_RATE_UUID  = "device.heart_rate.uuid";
    public static final String PREFERENCE_DEVICE_HEART_RATE_TYPE  = "device.heart_rate.type";
    public static final String PREFERENCE_DEVICE_PEDOMETER_ID     = "bracelet.id";
    public static final String PREFERENCE_DEVICE_PEDOMETER_NAME   = "bracelet.name";
    public static final String PREFERENCE_DEVICE_PEDOMETER_UUID   = "bracelet.uuid";

    /**
     * These profile and goal keys have the same values as the matching Consts fields, so either
     * constant reads and writes the same entry; changing one value without the other splits the
     * data into two entries.
     */
    public static final String PREFERENCE_CALORIES_GOAL           = "calories";
	public static final String PREFERENCE_SLEEP_TIME_GOAL         = "sleep_time";
	public static final String PREFERENCE_DISTANCE_GOAL           = "distance";
	public static final String PREFERENCE_PERSONAL_NAME           = "personal_name";
	public static final String PREFERENCE_STRIDE_LENGTH           = "stride_length";
	
	public static final String PREFERENCE_MEASURE_UNIT            = "measure_unit";
	public static final String PREFERENCE_BIRTHDAY_VALUE          = "birthday";
	public static final String PREFERENCE_WEIGHT                  = "weight";
	public static final String PREFERENCE_GENDER                  = "gender";
	public static final String PREFERENCE_HEIGHT                  = "height";
	public static final String PREFERENCE_STEPS_GOAL              = "steps";
    public static final String PREFERENCE_WIZARD_COMPLETE         = "wizard_complete";
    public static final String PREFERENCE_PHOTO                   = "photo";
    public static final String PREFERENCE_PHOTO_URI               = "photoUri";
    public static final String OFFLINE_RECORD_MODE_DIALOG_NEED_TO_SHOW = "offline_record_mode";
    public static final String PEDO_RECEIVE_OFFLINE_DATA_DATE     = "offline_data_date_prilabex";
    public static final String PEDO_RECEIVE_OFFLINE_DATA_PACECOUNT= "offline_data_pace_count_prilabex";
    public static final String REFRESH_PEDOMETER_VIEW = "refresh_view";
    public static final String PREFERENCE_CRITICAL_HEART_RATE = "critical_heart_rate";
    public static final String KEY_ACTIVE_TAB = "activeTab";
    public static final String KEY_START_MEASUREMENT = "startMeasurement";
    public static final String PEDO_RECEIVE_BATTERY_LEVEL = "pedo_battery_level_recieved" ;
    /**
     * These three actions use a separate com.drarilio.actions. namespace.
     */
    public static final String START_SYNC                 = "com.drarilio.actions.start_sync" ;
    public static final String ACTION_SCAN_DEVICES_COMPLETE =  "com.drarilio.actions.scan_devices_complete";
    public static final String ACTION_SCAN_DEVICES_REPORT   =  "com.drarilio.actions.scan_devices_report";

    
    public static final String AUTOSYNC_LAST_TIME_SYNC = "million_last_sync_time";
    
    
    
    
}
