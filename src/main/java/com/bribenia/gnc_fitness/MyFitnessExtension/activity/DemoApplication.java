/*
 * Same startup as the package-level application class, but the Mmdk key and secret come from the
 * Settings constants. onCreate initializes Mmdk first, because updateWorkoutActivities needs its
 * factory. The activity update is requested only when the workout manager reports its data as not
 * CURRENT.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Application;

import com.bribenia.zalbefen_fitness.Settings;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

public class DemoApplication extends Application
{
	public static final String APP_CONSUMER = Settings.mymapfitness_key;
	public static final String APP_SECRET   = Settings.mymapfitness_secret_key;


	@Override
	public void onCreate()
	{
		Mmdk.initialize(this, APP_CONSUMER, APP_SECRET);		

		updateWorkoutActivities();
	}


	protected static void updateWorkoutActivities()
	{
		MmdkWorkoutManager workoutManager = Mmdk.getFactory()
				.getWorkoutManager();
		if (workoutManager.getActivityDataState() != DataState.CURRENT)
		{
			workoutManager.updatActivities(null);
		}
	}
}
