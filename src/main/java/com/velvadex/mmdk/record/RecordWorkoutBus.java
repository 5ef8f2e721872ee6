package com.velvadex.mmdk.record;

import com.velvadex.mmdk.utils.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Singleton instance of the RecordWorkoutBus which is global to the entire
 * JVM run time for consistency of broadcast.
 */
class RecordWorkoutBus {
	/**
	 * Static class variable to reference the newly constructed singleton object
	 * from {@link #getInstance}.
	 */
	private static RecordWorkoutBus sInstance;

	/**
	 * Otto bus used for posting and receiving from within the entire
	 * application.
	 */
	private Bus mBus;

	/**
	 * Private constructor to disallow instantiation elsewhere.
	 */
	private RecordWorkoutBus() {
		// events may be posted from threads other than the UI thread
		mBus = new Bus(ThreadEnforcer.ANY);
	}

	/**
	 * Singleton pattern, returns instance of class. This is a synchronized get
	 */
	protected static synchronized RecordWorkoutBus getInstance() {
		// Lazy creation is only thread safe because getInstance is synchronized.
		if (sInstance == null) {
			sInstance = new RecordWorkoutBus();
		}
		return sInstance;
	}

	protected boolean registerProducer(Object producer) {
		boolean success;
		try {
			// Otto throws a RuntimeException, for example on a duplicate or invalid registration.
			// This turns it into a false return.
			mBus.register(producer);
			success = true;
		} catch (RuntimeException e) {
			Log.debug(e);
			success = false;
		}
		return success;
	}

	protected boolean registerReceiver(Object receiver) {
		boolean success;
		try {
			mBus.register(receiver);
			success = true;
		} catch (RuntimeException e) {
			Log.debug(e);
			success = false;
		}
		return success;

	}

	protected boolean unregisterProducer(Object producer) {
		boolean success;
		try {
			mBus.unregister(producer);
			success = true;
		} catch (RuntimeException e) {
			Log.debug(e);
			success = false;
		}
		return success;

	}

	protected boolean unregisterReceiver(Object receiver) {
		boolean success;
		try {
			// Otto throws when the object was never registered, so unregistering twice returns
			// false instead of crashing.
			mBus.unregister(receiver);
			success = true;
		} catch (RuntimeException e) {
			Log.debug(e);
			success = false;
		}
		return success;
	}

	protected void post(Object post) {
		try {
			// Exceptions thrown while delivering an event are logged and dropped, so a subscriber
			// that fails does not stop the poster.
			mBus.post(post);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}
}
