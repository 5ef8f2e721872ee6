/*
 * Process-wide setup: onCreate initializes Mmdk with the consumer key and secret before anything
 * else uses its factory. It then asks the workout manager to refresh its activity list unless that
 * data is already CURRENT.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension;

import android.app.Application;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

public class DemoApplication extends Application
{
	public static final String APP_CONSUMER = "YOUR_CONSUMER_KEY";
	public static final String APP_SECRET   = "YOUR_APP_SECRET";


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
