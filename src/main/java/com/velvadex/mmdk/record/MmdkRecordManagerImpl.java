/*
 * Carries out the record manager contract in three ways: data requests go through retrievers built
 * by a factory, recording commands are sent as messages to the recording thread, and state queries
 * read a RecordStateReceiver that the shared RecordWorkoutBus updates. The receiver is subscribed
 * only between startRecordingService and stopRecordingService. Queries therefore report the values
 * from the last ServiceEvent or TimeEvent, not a live answer from the service. Each data request
 * follows the same steps: get a retriever, set the callback and parameters, execute with the id,
 * and wrap it in an MmdkRequest only if it is still running.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.record.event.ServiceEvent;
import com.velvadex.mmdk.record.event.TimeEvent;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.user.MmdkUserInfo;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The class implementing the interface to the recording service.
 */
public class MmdkRecordManagerImpl implements MmdkRecordManager {
	/**
	 * Caches the latest service state, record state and save id from bus events, so that the
	 * manager's getters can answer without asking the service.
	 */
	public static class RecordStateReceiver {
		RecordState mRecordState;
		ServiceEvent.ServiceState mServiceState;
		Long mId;

		/**
		 * Starts as stopped with no id. Until the first event arrives, the manager reports that
		 * nothing is recording and the service is not running.
		 */
		public RecordStateReceiver() {
			mRecordState = RecordState.STOPPED;
			mServiceState = ServiceEvent.ServiceState.SERVICE_STOPPED;
			mId = null;
		}

		/**
		 * Called by the otto bus for each ServiceEvent posted while this receiver is registered.
		 */
		@Subscribe
		public void getServiceEvent(ServiceEvent event) {
			setServiceState(event.getServiceState());
		}

		/**
		 * Each TimeEvent replaces both the record state and the id, so a null save id in the event
		 * clears the cached id.
		 */
		@Subscribe
		public void getTimeEvent(TimeEvent event) {
			setRecordState(event.getRecordState());
			setId(event.getSaveId());
		}

		/**
		 * Maps a missing id to 0 because the return type is a primitive long. getSaveId turns 0
		 * back into null.
		 */
		public long getRecordingId() {
			return (mId != null) ? mId : 0;
		}

		public RecordState getRecordState() {
			return mRecordState;
		}

		public ServiceEvent.ServiceState getServiceState() {
			return mServiceState;
		}

		public void setId(Long id) {
			mId = (id != null) ? id : null;
		}

		public void setRecordState(RecordState state) {
			mRecordState = state;
		}

		public void setServiceState(ServiceEvent.ServiceState state) {
			mServiceState = state;
		}
	}

	private static MmdkRecordManagerImpl sInstance;

	/**
	 * Only the first call builds the instance. Later calls return it unchanged and ignore their
	 * context, signature and flags.
	 */
	public synchronized static MmdkRecordManagerImpl getInstance(
			Context context, MmdkSignature signature, int flags) {
		if (sInstance == null) {
			sInstance = new MmdkRecordManagerImpl(context, signature, flags);
		}
		return sInstance;
	}

	protected Context mAppContext;
	protected int mFlags;
	private MmdkRecordRetrieverFactory mRecordFactory;

	protected RecordWorkoutBus mBus;
	protected RecordStateReceiver mState;

	/**
	 * Keeps the application context, so the singleton does not hold on to whatever Context was
	 * passed in.
	 */
	protected MmdkRecordManagerImpl(Context context, MmdkSignature sig,
			int flags) {
		mAppContext = context.getApplicationContext();
		mFlags = flags;
		mRecordFactory = new MmdkRecordRetrieverFactory(mAppContext, sig, flags);

		// Both are overridable hooks called from the constructor. A subclass override runs before
		// the subclass's own fields are set, so it must not rely on them.
		mBus = getRecordWorkoutBus();
		mState = getRecordStateReceiver();
	}

	/**
	 * The callback is set before execute so that a result delivered during execute still reaches
	 * it. A null return means the retriever was no longer running when execute returned.
	 */
	@Override
	public MmdkRequest deleteRecordedData(long id,
			final MmdkDeleteLocalCallback callback) {
		MmdkRequest request = null;
		MmdkRecordRequestDelete rr = getRecordRequestForDelete();
		
		rr.setCallback(callback);
		rr.execute(id);
		if (rr.isRunning()){
			request = new MmdkRequest(rr);
		}
		return request;
	}

	@Override
	public boolean getIsRecordingWorkout() {
		RecordState state = mState.getRecordState();
		return state == RecordState.RECORDING || state == RecordState.PAUSED;
	}

	@Override
	public boolean getIsServiceRunning() {
		ServiceEvent.ServiceState state = mState.getServiceState();
		return state == ServiceEvent.ServiceState.SERVICE_STARTED;
	}

	/** Returns the most recent last known location over all location providers **/
	@Override
	public Location getLastKnownLocation() {
		// Keeps the fix with the newest getTime across all providers. On equal times the provider
		// seen first wins, and the result is null when no provider has a fix.
		Location location = null;
		LocationManager lm = (LocationManager) mAppContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			List<String> providers = lm.getAllProviders();
			for (String provider : providers) {
				Location lastLoc = lm.getLastKnownLocation(provider);
				if (lastLoc != null
						&& (location == null || lastLoc.getTime() > location
								.getTime())) {
					location = lastLoc;
				}
			}
		}
		return location;
	}

	protected RecordWorkoutBus getRecordWorkoutBus() {
		return RecordWorkoutBus.getInstance();
	}

	@Override
	public RecordState getRecordState() {
		return mState.getRecordState();
	}

	protected RecordStateReceiver getRecordStateReceiver() {
		return new RecordStateReceiver();
	}

	@Override
	public MmdkRequest getRoute(long id, final MmdkRouteManager.MmdkRouteDataCallback callback) {
		MmdkRequest request = null;
		MmdkRecordRequestGetRoute rr = getRecordRequestForGetRoute();

		rr.setCallback(callback);
		rr.execute(id);
		if (rr.isRunning()){
			request = new MmdkRequest(rr);
		}
		return request;
	}

	@Override
	public Long getSaveId() {
		// An id is returned only while the state is RECORDING or PAUSED. For example, a cached
		// null id gives 0 from getRecordingId, and that becomes null here.
		Long ans = null;
		if (getIsRecordingWorkout()) {
			ans = mState.getRecordingId();
			if (ans == 0) {
				ans = null;
			}
		}
		return ans;
	}

	@Override
	public MmdkRequest getWorkout(long id, final MmdkWorkoutManager.MmdkWorkoutCallback callback) {
		MmdkRequest request = null;
		MmdkRecordRequestGetWorkout rr = getRecordRequestForGetWorkout();
		
		rr.setCallback(callback);
		rr.execute(id);
		if (rr.isRunning()){
			request = new MmdkRequest(rr);
		}
		return request;
	}

	@Override
	public long pauseRecordingWorkout() {
		// The message is only queued, so the returned id is the one cached from the last TimeEvent
		// before the command took effect.
		RecordWorkout.RecordWorkoutThread.sendMessage(RecordWorkout.RecordingCommand.PAUSE_RECORDING
				.getId());
		return mState.getRecordingId();
	}

	@Override
	public boolean registerForRecordingData(Object update) {
		return mBus.registerReceiver(update);
	}

	@Override
	public long resumeRecordingWorkout() {
		RecordWorkout.RecordWorkoutThread.sendMessage(RecordWorkout.RecordingCommand.RESUME_RECORDING
				.getId());
		return mState.getRecordingId();
	}

	@Override
	public MmdkRequest saveRecordedData(long id, MmdkUserInfo userInfo,
			String name, MmdkActivity activity, MmdkSaveInfoCallback callback) {
		return saveRecordedData(id, userInfo, name, activity, null, null,
				callback);
	}

	/**
	 * Privacy and againstRouteId may be null, as the shorter overload passes them.
	 */
	@Override
	public MmdkRequest saveRecordedData(long id, MmdkUserInfo userInfo,
			String name, MmdkActivity activity, Privacy privacy,
			Long againstRouteId, MmdkSaveInfoCallback callback) {
		MmdkRequest request = null;
		MmdkRecordRequestSaveRetry rr = getRecordRequestForSave();
		
		rr.setUserInfo(userInfo);
		rr.setActivity(activity);
		rr.setName(name);
		rr.setPrivacy(privacy);
		rr.setRouteId(againstRouteId);
		rr.setCallback(callback);
		rr.execute(id);
		if (rr.isRunning()){
			request = new MmdkRequest(rr);
		}
		return request;
	}

	@Override
	public void startRecordingService() {
		// The receiver is registered before the service starts so that its first ServiceEvent is
		// caught. The state is reset to stopped, so getIsServiceRunning stays false until the
		// service posts SERVICE_STARTED.
		mBus.registerReceiver(mState);

		mState.setServiceState(ServiceEvent.ServiceState.SERVICE_STOPPED);
		mAppContext.startService(new Intent(mAppContext,
				RecordWorkout.class));
	}

	@Override
	public void startRecordingWorkout() {
		RecordWorkout.RecordWorkoutThread
				.sendMessage(RecordWorkout.RecordingCommand.START_RECORDING.getId());
	}

	@Override
	public void stopRecordingService() {
		// After unregistering, only the service state is reset here. The record state and id keep
		// their last values from TimeEvents.
		mAppContext.stopService(new Intent(mAppContext,
				RecordWorkout.class));
		mBus.unregisterReceiver(mState);

		mState.setServiceState(ServiceEvent.ServiceState.SERVICE_STOPPED);
	}

	@Override
	public long stopRecordingWorkout() {
		RecordWorkout.RecordWorkoutThread
				.sendMessage(RecordWorkout.RecordingCommand.STOP_RECORDING.getId());
		return mState.getRecordingId();
	}

	@Override
	public boolean unregisterForRecordingData(Object update) {
		return mBus.unregisterReceiver(update);
	}

	/**
	 * Each request type comes from the factory by its own key and is cast to the matching abstract
	 * request class.
	 */
	protected MmdkRecordRequestDelete getRecordRequestForDelete() {
		return (MmdkRecordRequestDelete) mRecordFactory
				.getRetriever(2L);
	}

	protected MmdkRecordRequestGetRoute getRecordRequestForGetRoute() {
		return (MmdkRecordRequestGetRoute) mRecordFactory
				.getRetriever(3L);
	}

	protected MmdkRecordRequestGetWorkout getRecordRequestForGetWorkout() {
		return (MmdkRecordRequestGetWorkout) mRecordFactory
				.getRetriever(4L);
	}

	protected MmdkRecordRequestSaveRetry getRecordRequestForSave() {
		return (MmdkRecordRequestSaveRetry) mRecordFactory
				.getRetriever(1L);
	}
}
