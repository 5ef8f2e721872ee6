/*
 * Shows yesterday's step, calorie and distance totals from stored sessions and uploads them as one
 * workout through the Mmdk workout manager when submit is tapped. onCreate works out the previous
 * day's range, reads five totals for it from the session DAO into fields, and displays three of
 * them. createWorkout builds the workout from those fields. The upload callback clears the pending
 * request and keeps a returned workout, which is saved across recreation. Back navigates up to the
 * parent activity.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.zalbefen_fitness.DateRange;
import com.bribenia.zalbefen_fitness.R;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutBuilder;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

public class WorkoutManager extends Activity
{
    private static final String WORKOUT_KEY = "workout";


    /**
     * Started for a result under the caller's request code, as ShareActivity does.
     */
    public static void show(int requestCode, Activity caller)
    {
        caller.startActivityForResult(createIntent(caller), requestCode);
    }


    private static Intent createIntent(Activity caller)
    {
        return new Intent(caller, WorkoutManager.class);
    }


    private WorkoutManager context;
    private MmdkWorkoutManager mWorkoutManager;
    private MmdkWorkoutManager.MmdkWorkoutCallback mCallback =
        new MyMmdkWorkoutCallback();
    private MmdkWorkout mWorkout;
    /**
     * Holds the pending upload; the callback sets it back to null when the service answers.
     */
    private MmdkRequest mRequest;
    private SessionDAO sessionDAO;
    private DateRange dateRange;
    private long stepsInPeriod;
    private long heartRateInPeriod;
    private double caloriesFromPeriod;
    /**
     * Time is held in milliseconds and distance in metres, as the DAO returns them.
     */
    private long timeTakenInPeriodMillis;
    private long distanceInPeriodMeters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workout_manager);
        context = this;

        // A workout kept from an earlier upload is restored after the activity is recreated.
        if (savedInstanceState != null) {
            mWorkout = (MmdkWorkout)savedInstanceState.getSerializable(WORKOUT_KEY);
        }

        mWorkoutManager = Mmdk.getFactory().getWorkoutManager();

        try {
            sessionDAO = DatabaseSingleton.getDAO(Session.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        TextView steps = (TextView) findViewById(R.id.steps);
        TextView calories = (TextView) findViewById(R.id.calories);
        TextView distance = (TextView) findViewById(R.id.distance);

        // Yesterday, taken in the US locale, is expanded to a one-day range, and every total below
        // uses its begin and end dates.
        Calendar yesterday = Converter.getPreviousDay(Calendar.getInstance(Locale.US));
        dateRange = new DateRange(DatePickerFragmentBase.DateMode.Day, yesterday).getRange();

        try {
            stepsInPeriod = sessionDAO.getStepsInPeriod(dateRange.beginDate, dateRange.endDate);
            steps.setText(stepsInPeriod + " steps");
            caloriesFromPeriod = sessionDAO.getCaloriesFromPeriod(this, Session.Type.Steps, dateRange.beginDate, dateRange.endDate);
            // Calories are truncated for display but rounded for upload, so 12.7 shows as 12 and
            // is sent as 13.
            calories.setText(String.valueOf((int) caloriesFromPeriod) + " cal");
            distanceInPeriodMeters = sessionDAO.getDistanceInPeriod(dateRange.beginDate, dateRange.endDate);
            timeTakenInPeriodMillis = sessionDAO.getTimeTakenInPeriod(dateRange.beginDate, dateRange.endDate);
            heartRateInPeriod = sessionDAO.getHeartRateInPeriod(dateRange.beginDate, dateRange.endDate);
            UnitMeasureProvider measureProvider = new UnitMeasureProvider(this);
            String unitMeasure = measureProvider.load();
            // Only the value "US", ignoring case, gives miles; any other value shows kilometres,
            // so 2500 m shows as "2.50  km".
            if (unitMeasure.equalsIgnoreCase("US")) {
                float miles = Converter.milesFromKm(distanceInPeriodMeters / 1000.0f);
                distance.setText(String.format("%.2f  mi.", miles));
            }else
            distance.setText(String.format("%.2f  km",distanceInPeriodMeters/1000.0f));
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mWorkout != null) {
            outState.putSerializable(WORKOUT_KEY, mWorkout);
        }
    }

    private void createWorkout() {

        // Use the Workout Builder to create a new workout.
        MmdkWorkoutBuilder builder = mWorkoutManager.getWorkoutBuilder();
        builder.setName("Workout Name " + Converter.getDateFrom(context, dateRange.beginDate.getTime()));
        builder.setActivityTypeId(9L);
        builder.setStartTime(dateRange.beginDate.getTime());
        // The day's average heart rate.
        builder.setAvgHr((int)heartRateInPeriod);
        // Pace and speed are sent as zero; only totals and the average heart rate are filled in.
        builder.setAvgPace(0.0);
        builder.setAvgSpeed(0.0);
        // Integer division turns milliseconds into whole seconds, so 90500 ms is sent as 90.
        builder.setTimeTaken(timeTakenInPeriodMillis /1000);
        builder.setDistance((double) distanceInPeriodMeters);
        builder.setCaloriesBurned((int)Math.round(caloriesFromPeriod));


        // Use the Workout Manager to actually create/upload the workout.
        MmdkWorkout workout = builder.build();
        // The returned request is held until the callback runs.
        mRequest = mWorkoutManager.createWorkout(workout, new MyMmdkWorkoutCallback());

        // This toast appears as soon as the request is issued, before the service answers.
        Toast.makeText(this, "Sent", Toast.LENGTH_SHORT).show();
    }


    private class MyMmdkWorkoutCallback implements MmdkWorkoutManager.MmdkWorkoutCallback
    {
        @Override
        public void onCallback(MmdkWorkout data, MmdkError error)
        {
            // Cleared first so that every answer, success or error, ends the pending request.
            mRequest = null;
            if (data == null)
            {
                // An error with no data shows the error message. No data and no error, or data
                // without a workout id, shows the sent message instead.
                if (error != null)
                {

                    Toast.makeText(context, R.string.err, Toast.LENGTH_LONG)
                        .show();
                }
                else
                {
                    Toast.makeText(context, R.string.msg_sent, Toast.LENGTH_LONG)
                        .show();
                }
            }
            else
            {
                if (data.getWorkoutId() != null)
                {
                    // Only a workout that has an id is kept, and onSaveInstanceState then saves
                    // it.
                    mWorkout = data;
                }
                else
                {
                    Toast.makeText(context, R.string.msg_sent, Toast.LENGTH_LONG)
                        .show();
                }
            }
        }
    }
    /**
     * Takes a View so it can serve as a click handler.
     */
    public void submit(View view){
        createWorkout();
    }
    @Override
    public void onBackPressed() {
        // Back goes up to the parent activity instead of popping the back stack, and no result is
        // set for the caller.
        NavUtils.navigateUpFromSameTask(this);
    }
}
