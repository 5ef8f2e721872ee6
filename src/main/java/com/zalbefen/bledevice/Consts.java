/*
 * Holds string keys for one shared-preferences file: the user's profile values, daily goals, a
 * bracelet UUID entry and a setup-complete flag, plus a key and an action name for a tab lock
 * state. Many keys repeat GncConstants' values exactly, so both classes read and write the same
 * stored entries.
 */
package com.zalbefen.bledevice;

public class Consts {
	
	/**
	 * Same file name as GncConstants.SHARED_PREFERENCES_NAME.
	 */
	public static final String SHARED_PREFERENCES_NAME = "gnc.preferences";
	public static final String PREFERENCE_DEVICE_VIDDON_UUID = "bracelet.viddon.uuid";
	public static final String PREFERENCE_SLEEP_TIME_GOAL = "sleep_time";
	public static final String PREFERENCE_PERSONAL_NAME = "personal_name";
	public static final String PREFERENCE_DISTANCE_GOAL = "distance";
	public static final String PREFERENCE_CALORIES_GOAL = "calories";
	public static final String PREFERENCE_WEIGHT = "weight";
	public static final String PREFERENCE_WIZARD_COMPLETE = "wizard_complete";
	public static final String PREFERENCE_MEASURE_UNIT = "measure_unit";
	public static final String PREFERENCE_GENDER = "gender";
	public static final String PREFERENCE_HEIGHT = "height";
	
	public static final String PREFERENCE_STRIDE_LENGTH = "stride_length";
	public static final String PREFERENCE_BIRTHDAY_VALUE = "birthday";
	public static final String PREFERENCE_STEPS_GOAL = "steps";
	
	public static final String KEY_TAB_LOCK_STATE = "tab_lock_state";
	
	public static final String ACTION_TAB_LOCK = "action_tab_lock";
	
	
}
