package com.velvadex.mmdk.record;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bribenia.zalbefen_fitness.Settings;
import com.squareup.otto.Subscribe;
import com.velvadex.mmdk.record.event.DistanceEvent;
import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.record.event.ServiceEvent;
import com.velvadex.mmdk.record.event.TimeEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recording service. While it runs, the record manager's commands start, pause, resume and
 * stop the recording of a workout: START keeps a new recording (its row id is the save id) and
 * starts the GPS; each fix taken while recording is kept under the save id and adds to the
 * distance; a TimeEvent is posted every second while recording and at each change of state, the
 * last one STOPPED. Time and distance do not grow while paused. The GPS is replaced by the GPS
 * mock when Settings names a track file.
 */
public class RecordWorkout extends Service {

    /**
     * These ids travel as message codes through RecordWorkoutThread.sendMessage; none may be 0,
     * which the worker takes as TICK.
     */
    public enum RecordingCommand {
        START_RECORDING(1),
        PAUSE_RECORDING(2),
        RESUME_RECORDING(3),
        STOP_RECORDING(4);

        private final int mId;

        RecordingCommand(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * The recording's worker, on the service's main thread: it runs the commands in the order
     * they are sent and ticks the clock. Commands sent before the service runs wait for it.
     */
    public static class RecordWorkoutThread extends Handler {

        private static final int TICK = 0;

        /**
         * Static, so commands can be sent before the service exists; begin sets it and end clears
         * it, both under the class lock.
         */
        private static RecordWorkoutThread sThread;
        private static final List<Integer> sWaiting = new ArrayList<Integer>();

        private final RecordWorkout mService;

        private RecordWorkoutThread(RecordWorkout service) {
            super(Looper.getMainLooper());
            mService = service;
        }

        /**
         * While no service runs, the command waits in sWaiting; begin replays the waiting commands
         * in the order they were sent.
         */
        public static synchronized void sendMessage(int command) {
            if (sThread != null) {
                sThread.sendEmptyMessage(command);
            } else {
                sWaiting.add(command);
            }
        }

        private static synchronized RecordWorkoutThread begin(RecordWorkout service) {
            sThread = new RecordWorkoutThread(service);
            for (int command : sWaiting) {
                sThread.sendEmptyMessage(command);
            }
            sWaiting.clear();
            return sThread;
        }

        private static synchronized void end() {
            // Drops pending ticks, commands and posted fixes, so none of them runs against a
            // destroyed service.
            sThread.removeCallbacksAndMessages(null);
            sThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TICK) {
                mService.tick();
            } else {
                mService.command(msg.what);
            }
        }
    }

    private static final long TICK_MILLIS = 1000;

    private RecordWorkoutBus mBus;
    private RecordWorkoutThread mThread;
    private RecordObjectGps mGps;
    private Mmdk31_SaveInfoDao mSaveInfoDao;
    private Mmdk31_TimeSeriesDao mTimeSeriesDao;

    private RecordState mState = RecordState.STOPPED;
    private Mmdk31_SaveInfoDao.SaveInfo mInfo;
    /** When the stretch recorded since the start or the last resume began. */
    private long mStretchStart;
    /** The last fix recorded, null after a pause. */
    private Location mLastFix;

    @Override
    public void onCreate() {
        super.onCreate();
        mBus = RecordWorkoutBus.getInstance();
        mSaveInfoDao = new Mmdk31_SaveInfoDao(this);
        mTimeSeriesDao = new Mmdk31_TimeSeriesDao(this);
        // An empty track setting means the real GPS; any other value is the track file handed to
        // the mock.
        mGps = Settings.mymapfitness_gps_track.isEmpty() ? new RecordObjectGps(getApplicationContext())
                : new RecordObjectGpsMock(getApplicationContext(), Settings.mymapfitness_gps_track);
        mBus.registerReceiver(this);
        mBus.post(new ServiceEvent(ServiceEvent.ServiceState.SERVICE_STARTED));
        // Begun last: the waiting commands it replays use the DAOs and the GPS set above.
        mThread = RecordWorkoutThread.begin(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // A running or paused recording is stopped and saved before the worker ends, so its end
        // time and active time are kept.
        if (mState != RecordState.STOPPED) {
            command(RecordingCommand.STOP_RECORDING.getId());
        }
        RecordWorkoutThread.end();
        mBus.unregisterReceiver(this);
        mBus.post(new ServiceEvent(ServiceEvent.ServiceState.SERVICE_STOPPED));
        super.onDestroy();
    }

    /** Fixes may come on another thread (the GPS mock's); they are recorded on the worker's. */
    @Subscribe
    public void onLocationEvent(final LocationEvent event) {
        mThread.post(new Runnable() {
            @Override
            public void run() {
                record(event.getCurrentLocation());
            }
        });
    }

    private void command(int command) {
        // Each command acts only in the state named with it; any other pair, such as a second
        // START or a PAUSE while paused, is ignored.
        if (command == RecordingCommand.START_RECORDING.getId() && mState == RecordState.STOPPED) {
            mInfo = new Mmdk31_SaveInfoDao.SaveInfo();
            mInfo.mStartTime = new Date();
            mSaveInfoDao.create(mInfo);
            // No distance is added between the last fix of an earlier recording and the first fix
            // of this one.
            mLastFix = null;
            mGps.startLocationUpdates();
            resume();
        } else if (command == RecordingCommand.PAUSE_RECORDING.getId() && mState == RecordState.RECORDING) {
            pause(RecordState.PAUSED);
        } else if (command == RecordingCommand.RESUME_RECORDING.getId() && mState == RecordState.PAUSED) {
            resume();
        } else if (command == RecordingCommand.STOP_RECORDING.getId() && mState != RecordState.STOPPED) {
            mGps.stopLocationUpdates();
            mInfo.mEndTime = new Date();
            pause(RecordState.STOPPED);
        }
    }

    private void resume() {
        mState = RecordState.RECORDING;
        // elapsedRealtime rather than wall time, so a clock change during the stretch does not
        // skew the active time.
        mStretchStart = SystemClock.elapsedRealtime();
        // Posts the first TimeEvent at once and starts the one-second ticks.
        tick();
    }

    private void pause(RecordState state) {
        // Only a running stretch adds time; a stop from PAUSED adds nothing, since the pause
        // already counted it. E.g. 90 s stored plus a 30 s stretch gives 120000 ms.
        if (mState == RecordState.RECORDING) {
            mInfo.mActiveMillis += SystemClock.elapsedRealtime() - mStretchStart;
        }
        mState = state;
        // The next stretch measures distance only from its own first fix, so the way moved while
        // paused is not counted.
        mLastFix = null;
        // Ends the tick chain; the TimeEvent below is the last one until the next resume.
        mThread.removeMessages(RecordWorkoutThread.TICK);
        mSaveInfoDao.update(mInfo);
        mBus.post(new TimeEvent(mState, mInfo.getId(), mInfo.mActiveMillis));
    }

    private void tick() {
        if (mState == RecordState.RECORDING) {
            // Live time, not saved: stored time plus the running stretch, e.g. 120000 ms stored
            // and 4500 ms since the resume give 124500.
            long active = mInfo.mActiveMillis + SystemClock.elapsedRealtime() - mStretchStart;
            mBus.post(new TimeEvent(mState, mInfo.getId(), active));
            // Re-armed on each tick, so the chain runs only while RECORDING.
            mThread.sendEmptyMessageDelayed(RecordWorkoutThread.TICK, TICK_MILLIS);
        }
    }

    private void record(Location fix) {
        // Fixes that arrive while paused or stopped are dropped, not kept.
        if (mState != RecordState.RECORDING) {
            return;
        }
        if (mLastFix != null) {
            // The first fix of a stretch adds no distance; each later one adds the straight-line
            // meters from the fix before.
            mInfo.mDistance += mLastFix.distanceTo(fix);
        }
        mLastFix = fix;
        // Each point carries the running distance, so the series needs no sum when it is read
        // back.
        mTimeSeriesDao.insert(new Mmdk31_TimeSeriesDao.TimePoint(mInfo.getId(), fix, mInfo.mDistance));
        mBus.post(new DistanceEvent(mInfo.mDistance));
    }
}
