/*
 * Shows the daily steps view. It reuses SyncFragment's layout and sync controls, reports Steps as
 * its session type and shows goal progress as its data. A button opens StepsMeasureFragment in the
 * tab content area; it is enabled on each resume only for a supported device set and pedometer
 * type. A test flag makes resume also broadcast a week of random hourly readings.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.ui.ViddonResponse;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.Settings;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;

import java.util.Calendar;
import java.util.Random;

public class DailyActivityFragment extends SyncFragment
{


	private Button activityMonitor;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState) ;
		findSync(root);
		activityMonitor = (Button) root.findViewById(R.id.activityMonitor);
		this.activityMonitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StepsMeasureFragment nextFragment = new StepsMeasureFragment();
				// Replaces the whole tab content rather than this fragment's container, and the
				// back stack entry lets back return here.
				startFragment(getFragmentManager(), nextFragment, android.R.id.tabcontent);
			}
		});
		return root;
	}

	@Override
	public void onResume()
	{
		super.onResume();

        GncUtils.GncDeviceType deviceType = GncMainBleService.getConnectedPedometerType(getActivity());
        // The button is enabled only when the connected pedometer is not MILLION_PEDOMETER and the
        // supported device set is Gnc. It is rechecked on every resume.
        activityMonitor.setEnabled(deviceType != GncUtils.GncDeviceType.MILLION_PEDOMETER &&
                           GncUtils.getSupportedDeviceSet(getActivity()) == GncUtils.DeviceSet.Gnc);

		// TEST VIDDON
		if (Settings.testVIDDON_OFFLINE)
			sendTest();
	}

	
	@Override
	protected Session.Type getSessionType()
	{
		return Session.Type.Steps;
	}

	@Override
	public void showData()
	{
		showGoalProgress();
	}

	/**
	 * Sends one broadcast per hour, from hour 0 seven days back up to now, keeping the current
	 * minutes. Steps fall in 0 to 198 and cal in 0 to 9, because nextInt excludes its bound.
	 * Example: run at 14:30, it starts at 00:30 seven days back and stops before 14:30 today,
	 * sending 7 × 24 + 14 = 182 intents.
	 */
	private void sendTest()
	{
		Random random = new Random();
		
		Calendar dateTo = Calendar.getInstance();
		
		Calendar date = (Calendar) dateTo.clone();
		date.add(Calendar.DAY_OF_MONTH, -7);
		date.set(Calendar.HOUR_OF_DAY, 0);
		
		while (date.before(dateTo))
		{
			int hour = date.get(Calendar.HOUR_OF_DAY);
			int steps = random.nextInt(199);
			int cal = random.nextInt(10);
			
			Intent viddonIntent = new ViddonResponse().getIntent(date, hour, steps, cal);
			getActivity().sendBroadcast(viddonIntent);

			date.add(Calendar.HOUR_OF_DAY, 1);
		}
	}

    /**
     * Unlike DailyFragment's version, this one always adds to the back stack, under the fragment's
     * simple class name; a null fragment is ignored.
     */
    public void startFragment( FragmentManager fragmentManager, Fragment nextFragment, int id)
    {
        if (nextFragment != null)
        {
            fragmentManager.beginTransaction().replace(id, nextFragment).
                    addToBackStack(nextFragment.getClass().getSimpleName()).commit();
        }
    }

}
