package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkManager;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.user.MmdkUserInfo;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

/**
 * The Record Manager manages service level recording and record data.
 * <p>
 * This Manager manages the recording service and state used to record data
 * as a user participates in a workout. It contains methods for starting and
 * stopping the recording service ({@link RecordWorkout}) and the recording of
 * a workout. It also has methods to query the state of the recording and to
 * subscribe or unsubscribe to receive data updates while a workout is
 * recording.
 * <p>
 * The recording manager can be used to:
 * <ul>
 * <li>Start and stop the recording service.</li>
 *  <li>Start, pause, resume and stop the recording of a workout.</li>
 *  <li>Query the service state and workout recording state.</li>
 *  <li>Subscribe and unsubscribe for recording updates.</li>
 *  <li>Save or delete recorded data.</li>
 *  <li>Get a recorded workout or route by id.</li>
 * </ul>
 */
public interface MmdkRecordManager extends MmdkManager {
	/**
	 * Base for delete requests: the input is the recorded data id (Long), the result a
	 * MmdkRecordResultDelete, delivered through a MmdkDeleteLocalCallback.
	 */
	public static abstract class MmdkRecordRequestDelete extends
			Retriever<Long, MmdkRecordResultDelete, MmdkDeleteLocalCallback> {
		/**
		 * Constructor used by derived classes
		 * @param flags int that indicates the MMDK feature options
		 */
		public MmdkRecordRequestDelete(int flags) {
			// The flags are passed through unchanged to the Retriever, so the feature options
			// chosen when the manager is built also apply to each request.
			super(flags);
		}
	}

	/**
	 * Base for fetching the route recorded under a save id; the result is handed to a route
	 * manager callback rather than a record manager one.
	 */
	public static abstract class MmdkRecordRequestGetRoute extends
			Retriever<Long, MmdkRouteData, MmdkRouteManager.MmdkRouteDataCallback> {
		/**
		 * Constructor used by derived classes
		 * @param flags int that indicates the MMDK feature options
		 */
		public MmdkRecordRequestGetRoute(int flags) {
			super(flags);
		}
	}

	/**
	 * Base for fetching the workout recorded under a save id; the result is handed to a workout
	 * manager callback.
	 */
	public static abstract class MmdkRecordRequestGetWorkout extends
			Retriever<Long, MmdkWorkout, MmdkWorkoutManager.MmdkWorkoutCallback> {
		/**
		 * Constructor used by derived classes
		 * @param flags int that indicates the MMDK feature options
		 */
		public MmdkRecordRequestGetWorkout(int flags) {
			super(flags);
		}
	}

	/**
	 * Base for a single-attempt save. The setters must be called before the request is executed,
	 * since execution receives only the id.
	 */
	public static abstract class MmdkRecordRequestSave extends
			Retriever<Long, MmdkRecordResultSave, MmdkSaveInfoCallback> {
		/**
		 * Constructor used by derived classes
		 * @param flags int that indicates the MMDK feature options
		 */
		public MmdkRecordRequestSave(int flags) {
			super(flags);
		}

		/**
		 * The save implementation reads the activity, name and user info from these setters, not
		 * from execute.
		 */
		public abstract void setActivity(MmdkActivity activity);

		public abstract void setName(String name);

		public abstract void setUserInfo(MmdkUserInfo info);
	}

	/**
	 * Retriable save: unlike the other requests it needs a Context, which the retriever services
	 * use to repeat the save. This is the type the manager uses for saving.
	 */
	public static abstract class MmdkRecordRequestSaveRetry extends
			RetrieverRetriable<Long, MmdkRecordResultSave, MmdkSaveInfoCallback> {
		/**
		 * Constructor used by derived classes
		 * @param context the application context for retriever services
		 * @param flags int that indicates the MMDK feature options
		 */
		public MmdkRecordRequestSaveRetry(Context context, int flags) {
			// The context is handed to RetrieverRetriable, which needs it in addition to the
			// flags.
			super(context, flags);
		}

		/**
		 * Sets the activity for this request.
		 */
		public abstract void setActivity(MmdkActivity activity);

		/**
		 * Sets the name for this request.
		 */
		public abstract void setName(String name);

		/**
		 * Sets the privacy for this request.
		 */
		public abstract void setPrivacy(Privacy privacy);

		/**
		 * Sets the routeId for this request.
		 */
		public abstract void setRouteId(Long routeId);

		/**
		 * Sets the userInfo for this request.
		 */
		public abstract void setUserInfo(MmdkUserInfo info);
	}

	/**
	 * A MMDK callback for returning the results from a
	 * {@link #deleteRecordedData(long, MmdkDeleteLocalCallback)}.
	 */
	public interface MmdkDeleteLocalCallback extends
			MmdkCallback<MmdkRecordResultDelete> {
	}

	/**
	 * A MMDK callback for returning the results from a
	 * {@link #saveRecordedData(long, MmdkUserInfo, String, MmdkActivity, Privacy, Long, MmdkSaveInfoCallback)}
	 * or
	 * {@link #saveRecordedData(long, MmdkUserInfo, String, MmdkActivity, MmdkSaveInfoCallback)}
	 * .
	 */
	public interface MmdkSaveInfoCallback extends
			MmdkCallback<MmdkRecordResultSave> {
	}

	/**
	 * Deletes recorded data by id.<br>
	 * <br>
	 * The implementing class will finish by executing the request and return
	 * a {@link MmdkRequest} that is not null if the request is executing.
	 */
	public MmdkRequest deleteRecordedData(long id,
			MmdkDeleteLocalCallback callback);

	/**
	 * Returns whether a recording is running or paused.
	 * <p>
	 * The method is a convenience used in place of a call to
	 * {@link #getRecordState()} and a check for recording or paused.
	 */
	public boolean getIsRecordingWorkout();

	/**
	 * Returns whether the service is running.
	 */
	public boolean getIsServiceRunning();

	/** Returns the last known location over all location providers, or null if there is none. **/
	public Location getLastKnownLocation();

	/**
	 * Returns the record state.
	 */
	public RecordState getRecordState();

	/**
	 * Gets the recorded route data by id.<br>
	 * <br>
	 * The implementing class will finish by executing the request and return
	 * a {@link MmdkRequest} that is not null if the request is executing.
	 */
	public MmdkRequest getRoute(long id, MmdkRouteManager.MmdkRouteDataCallback callback);

	/**
	 * Returns the save id of the workout being recorded.
	 * <p>
	 * If getIsRecordingWorkout() returns false, no workout is recording and
	 * the id will return a null value.
	 * 
	 * @see {@link #getIsRecordingWorkout()}
	 */
	public Long getSaveId();

	/**
	 * Gets the recorded workout by id.<br>
	 * <br>
	 * The implementing class will finish by executing the request and return
	 * a {@link MmdkRequest} that is not null if the request is executing.
	 */
	public MmdkRequest getWorkout(long id, MmdkWorkoutManager.MmdkWorkoutCallback callback);

	/**
	 * Pauses the current recording workout.
	 * <p>
	 * Requests service level pausing of a workout and returns the save id of
	 * the workout.
	 * 
	 * @see {@link #getSaveId()}
	 */
	public long pauseRecordingWorkout();

	/**
	 * Registers a receiver for recording data.
	 * <p>
	 * The otto bus works by registering an object with producers of an event.
	 * The receiving object must define the subscribed events through the
	 * otto @Subscribe annotation on the methods used to receive the data.
	 * <p>
	 * A return of false indicates that an error occurred and the status and
	 * data of a recording cannot be received.
	 * 
	 * @see #unregisterForRecordingData(Object)
	 */
	public boolean registerForRecordingData(Object update);

	/**
	 * Resumes the current paused workout if one is paused.
	 * <p>
	 * Requests service level resuming of a workout and returns the save id of
	 * the workout.
	 * 
	 * @see {@link #getSaveId()}
	 */
	public long resumeRecordingWorkout();

	/**
	 * Saves the data from the recorded workout with a null {@link Privacy}
	 * and a null route id.
	 * 
	 * @see {@link #saveRecordedData(long, MmdkUserInfo, String, MmdkActivity, Privacy, Long, MmdkSaveInfoCallback)}
	 */
	public MmdkRequest saveRecordedData(long id, MmdkUserInfo userInfo,
			String name, MmdkActivity activity, MmdkSaveInfoCallback callback);

	/**
	 * Saves the data from the recorded workout.
	 * <p>
	 * Sets the user info, activity, name, privacy and route id on the save
	 * request and executes it for the given id. Returns a {@link MmdkRequest}
	 * that is not null if the request is executing.
	 */
	public MmdkRequest saveRecordedData(long id, MmdkUserInfo userInfo,
			String name, MmdkActivity activity, Privacy privacy,
			Long againstRouteId, MmdkSaveInfoCallback callback);

	/**
	 * Starts the recording service.
	 */
	public void startRecordingService();

	/**
	 * Starts recording a workout using the current recording service.
	 */
	public void startRecordingWorkout();

	/**
	 * Stops the recording service.
	 * 
	 * @see #startRecordingService()
	 * @see #stopRecordingWorkout()
	 */
	public void stopRecordingService();

	/**
	 * Stops the recording of a workout using the current recording service
	 * and returns the save id of the workout.
	 * <p>
	 * NOTE: The {@link #getSaveId()} method will return a null id when a
	 * recording is not running.
	 */
	public long stopRecordingWorkout();

	/**
	 * Unregisters a receiver for recording data.
	 * <p>
	 * A return of false indicates that an error occurred while unregistering.
	 * 
	 * @see #registerForRecordingData(Object)
	 */
	public boolean unregisterForRecordingData(Object update);
}
