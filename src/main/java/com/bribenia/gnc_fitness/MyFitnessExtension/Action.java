package com.bribenia.gnc_fitness.MyFitnessExtension;

import com.bribenia.zalbefen_fitness.R;

/**
 * Each action carries the string resource used as its label in action lists; the id is read back
 * through getResourceId.
 */
public enum Action
{
		
		LOGOUT			(R.string.action_signout),
		
		WINDOW_RECORD_EVENTS			(R.string.action_WINDOW_RECORD_EVENTS),
		/**
		 * Shares its label resource with WINDOW_RECORD_EVENTS, so both entries show the same text
		 * in a list.
		 */
		WINDOW_RECORD_MAP			(R.string.action_WINDOW_RECORD_EVENTS),
		RECORD_START_RECORDING			(R.string.action_RECORD_START_RECORDING),
    RECORD_PAUSE_RECORDING			(R.string.action_RECORD_PAUSE_RECORDING),
    /**
     * Pause and resume share one label resource, so a list cannot tell them apart by text.
     */
    RECORD_RESUME_RECORDING			(R.string.action_RECORD_PAUSE_RECORDING),
		RECORD_STOP_RECORDING			(R.string.action_RECORD_STOP_RECORDING),
		
		WINDOW_RECORDMANAGER			(R.string.action_WINDOW_RECORDMANAGER),
		RECORDMANAGER_GET_LAST_KNOWN_LOCATION	(R.string.action_RECORDMANAGER_GET_LAST_KNOWN_LOCATION),
		RECORDMANAGER_DELETE_RECORDED_DATA	(R.string.action_RECORDMANAGER_DELETE_RECORDED_DATA),
		RECORDINGMANAGER_GET_ROUTE				(R.string.action_RECORDINGMANAGER_GET_ROUTE),
		RECORDINGMANAGER_GET_WORKOUT			(R.string.action_RECORDINGMANAGER_GET_WORKOUT),
		RECORDINGMANAGER_SAVE_RECORDED_DATA		(R.string.action_RECORDINGMANAGER_SAVE_RECORDED_DATA),
		
		WINDOW_ROUTEMANAGER		(R.string.action_WINDOW_ROUTEMANAGER),
		/**
		 * Create uses the route manager window's label rather than a label of its own.
		 */
		ROUTEMANAGER_CREATE_ROUTE	(R.string.action_WINDOW_ROUTEMANAGER),
		ROUTEMANAGER_DELETE_ROUTE		(R.string.action_ROUTEMANAGER_DELETE_ROUTE),
		ROUTEMANAGER_GET_ROUTE        (R.string.action_ROUTEMANAGER_GET_ROUTE),
		ROUTEMANAGER_GET_ROUTE_LIST  (R.string.action_ROUTEMANAGER_GET_ROUTE_LIST),
		ROUTEMANAGER_UPDATE_ROUTE		(R.string.action_ROUTEMANAGER_UPDATE_ROUTE),
		WINDOW_UPDATE_ROUTE		(R.string.action_WINDOW_UPDATE_ROUTE),

		WINDOW_USERMANAGER			(R.string.action_WINDOW_USERMANAGER),
		USERMANAGER_GET_USERINFO		(R.string.action_USERMANAGER_GET_USERINFO),
		USERMANAGER_UPDATE_USERINFO	(R.string.action_USERMANAGER_UPDATE_USERINFO),
		USERMANAGER_GET_USER_PROFILE_PICTURE	(R.string.action_USERMANAGER_GET_USER_PROFILE_PICTURE),
		USERMANAGER_UPDATE_USER_PROFILE_PICTURE	(R.string.action_USERMANAGER_UPDATE_USER_PROFILE_PICTURE),
    USERMANAGER_CREATE_USER	        (R.string.action_USERMANAGER_CREATE_USER),

		WINDOW_WORKOUTMANAGER		(R.string.action_WINDOW_WORKOUTMANAGER),
    /**
     * Create uses the workout manager window's label rather than a label of its own.
     */
    WORKOUTMANAGER_CREATE_WORKOUT (R.string.action_WINDOW_WORKOUTMANAGER),
		WORKOUTMANAGER_DELETE_WORKOUT		(R.string.action_WORKOUTMANAGER_DELETE_WORKOUT),
		WORKOUTMANAGER_GET_WORKOUT				(R.string.action_WORKOUTMANAGER_GET_WORKOUT),
		WORKOUTMANAGER_GET_WORKOUTLIST		(R.string.action_WORKOUTMANAGER_GET_WORKOUTLIST),
		WORKOUTMANAGER_UPDATE_WORKOUT			(R.string.action_WORKOUTMANAGER_UPDATE_WORKOUT),

		WINDOW_WORKOUTMANAGER_ACTIVITIES			(R.string.action_WINDOW_WORKOUTMANAGER_ACTIVITIES),
		WORKOUTMANAGER_GET_ACTIVITY_DATA_STATE		(R.string.action_WORKOUTMANAGER_GET_ACTIVITY_DATA_STATE),
		WORKOUTMANAGER_GET_ACTIVITY				(R.string.action_WORKOUTMANAGER_GET_ACTIVITY),
		WORKOUTMANAGER_SET_ACTIVITY_ACCESSED		(R.string.action_WORKOUTMANAGER_SET_ACTIVITY_ACCESSED),
		WORKOUTMANAGER_GET_ACTIVITY_LIST			(R.string.action_WORKOUTMANAGER_GET_ACTIVITY_LIST),
		WORKOUTMANAGER_UPDATE_ACTIVITY_LIST		(R.string.action_WORKOUTMANAGER_UPDATE_ACTIVITY_LIST),

		/**
		 * Zero is not a valid resource id, so anything that resolves this label must handle a zero
		 * id.
		 */
		WINDOW_BUGS					(0),
		;

	/**
	 * Set once by the constructor; enum constants are shared, so it must not be reassigned.
	 */
	int resource;

	Action(int display)		{ resource = display; }
	public int getResourceId() { return resource; }
}
