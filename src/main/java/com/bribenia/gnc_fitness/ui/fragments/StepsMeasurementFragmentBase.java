/*
 * Base for step screens built on the measurement timer. It registers one receiver, made by the
 * subclass, for timer ticks and the two step broadcasts. It keeps the step count, its baseline and
 * the begin and end times of the readings. From these it builds and stores a Steps record when the
 * subclass asks for it.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;

import java.sql.SQLException;
import java.util.Locale;

public abstract class StepsMeasurementFragmentBase extends MeasurementTimerFragment {
	
	

	/**
	 * Made once, the first time register runs, and reused on later registrations.
	 */
	private BroadcastReceiver bleViddonBroadcastReceiver;
	
	protected int currentSteps;
	protected long beginDate;
	protected long endDate;
	protected int startSteps;

	public StepsMeasurementFragmentBase() {
		super();
		bleViddonBroadcastReceiver = null;
	}

	@Override
	public void startTimer() {
		super.startTimer();
		 // 0 means no baseline, so the next reading becomes the start of the count.
		 startSteps = 0;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (AccessPreferences.get(getActivity(), "bracelet.name", "").equals("GNC GP-5568")) {
		} else if (AccessPreferences.get(getActivity(), "bracelet.name", "").equals("GNC GP-5560")) {
		}
	}

	

	@Override
	public void register() {
		super.register();
		if (bleViddonBroadcastReceiver == null) {
			bleViddonBroadcastReceiver = createBroadcastReceiver();
		}
		// From Android 13 the flag is passed, so broadcasts from other apps are not delivered to
		// this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.getActivity().registerReceiver(bleViddonBroadcastReceiver,
					makeViddonIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.getActivity().registerReceiver(bleViddonBroadcastReceiver,
					makeViddonIntentFilter());
		}
	}

	

	@Override
	public void unregister() {
		super.unregister();
		// Must follow a matching register call; Android throws if the receiver is not registered.
		this.getActivity().unregisterReceiver(bleViddonBroadcastReceiver);
	}


	@Override
	protected void updateOnTime(int secs, int min, int hours) {
		HomeActivity activity = (HomeActivity) this.getActivity();
		// The activity is null once the fragment is detached, so late ticks do nothing.
		if (activity != null) {
			// On this model the value is polled every timer tick, and the reply arrives as a
			// com.pelridex.bt.dq_DATA broadcast.
			if (AccessPreferences.get(getActivity(), "bracelet.name", "").equals("GNC GP-5568")) {
				activity.readCurrentValuePelridex();
			}
		}
	}


	private IntentFilter makeViddonIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(TIMER_ACTION);
		intentFilter
				.addAction("com.pelridex.bt.dq_DATA");
		intentFilter.addAction("pedo_count_updated");
		return intentFilter;
	}

	abstract protected BroadcastReceiver createBroadcastReceiver();

	protected Steps getCurrentStepsMeasurement() {
		String deviceType = AccessPreferences.get(getActivity(),
				"bracelet.name", "");
		Steps steps = new Steps();
		steps.setId(getCurrentMeasurementId());
        steps.setSession(session);
		steps.setDeviceType(deviceType);
		// The record holds only the steps since the baseline, e.g. 1250 − 1000 = 250.
		steps.setNumberOfSteps(currentSteps - startSteps);
		steps.setStartTimeMillis(beginDate);
		steps.setEndTimeMillis(endDate);
		return steps;
	}

	protected void saveSteps(Steps meas) {
		// A null record is ignored; database errors are printed and not passed on, so the caller
		// cannot tell whether the record was saved.
		if (meas != null) {
			StepsDAO dao;
			try {
				dao = (StepsDAO) DatabaseSingleton.getDAO(Steps.class);
				dao.createIfNotExists(meas);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	protected String getCurrentMeasurementId() {
		String braceletUuid = AccessPreferences.get(getActivity(),
				"bracelet.uuid", "");
		// The id joins the uuid and both times, e.g. "U_1000_5000", so it changes with every new
		// reading time.
		return String.format(Locale.getDefault(), "%s_%d_%d", braceletUuid,
				beginDate, endDate);
	}


}
