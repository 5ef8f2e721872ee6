package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.workout.MmdkWorkoutList;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.velvadex.mmdk.workout.MmdkWorkoutSearch;

/**
 * Screen that fetches the user's saved workouts from the Mmdk workout manager and logs each one
 * through appendData.
 */
public class WorkoutManagerGetWorkoutList extends DataScroll {
    private static final String WORKOUTLIST_KEY = "workoutListKey";

    /**
     * Holds the pending fetch until its callback clears it; a non-null value means a response is
     * still expected.
     */
    private MmdkRequest mRequest;
    private MmdkWorkoutList mWorkoutList;

    /**
     * Launches this {@code Activity}.
     * <p>
     * This method assume the callingActivity will implement
     * onActivityResult(int requestCode, int resultCode, Intent data)
     *
     * @param requestCode        an int to be supplied to onActivityResult() when the
     *                           Activity exits to identify this particular invocation
     * @param callingActivity  the Activity that triggered this Activity to launch
     */
    public static void show(int requestCode, Activity callingActivity) {
        callingActivity.startActivityForResult(createIntent(callingActivity), requestCode);
    }

    /**
     * Static method to create an Intent that will be use to launch this Activity
     *
     * @param context the current context
     * @return an {@code Intent}
     */
    private static Intent createIntent(Context context) {
        return new Intent(context, WorkoutManagerGetWorkoutList.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores a list fetched before a configuration change so the request is not sent
            // again.
            mWorkoutList = (MmdkWorkoutList) savedInstanceState.getSerializable(WORKOUTLIST_KEY);
        }

        // Null both on a fresh start and when the activity was saved before any response arrived,
        // so the fetch starts over in either case.
        if (mWorkoutList == null) {
            // if the workoutList was never previously fetched, fetch it now
            MmdkWorkoutManager workoutManager =  Mmdk.getFactory().getWorkoutManager();

            // Unsaved workouts are excluded and only five come back per request, so getCount()
            // below is at most the page size.
            MmdkWorkoutSearch searchParams = workoutManager.getWorkoutSearch()
                    .setIncludeUnsaved(false) // Only get saved workouts
                    .setPageSize(5); // Only get 5 workouts per page

            mRequest = workoutManager.getWorkoutList(searchParams, new MyMmdkWorkoutListCallback());
            appendData( "Start getWorkoutList request" );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRequest != null) {
            // Cancelled so its callback does not run against the destroyed activity.
            mRequest.cancel();
            appendData( "Cancel getUserInfo request" );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is stored until a response arrives, which makes onCreate fetch again after a
        // restore.
        if (mWorkoutList != null) {
            outState.putSerializable(WORKOUTLIST_KEY, mWorkoutList);
        }
    }

    private class MyMmdkWorkoutListCallback implements MmdkWorkoutManager.MmdkWorkoutListCallback {
        @Override
        public void onCallback(MmdkWorkoutList workoutList, MmdkError error) {
            // Cleared first so onDestroy no longer treats this request as pending, whatever the
            // outcome.
            mRequest = null;

            appendData( "MyMmdkRouteCallback: onCallback" );

            if (workoutList != null) {
                mWorkoutList = workoutList;
                appendData( mWorkoutList.toString() );

                int size = mWorkoutList.getCount();
                for ( int i=0; i<size; i++ ) {
                    appendData( "\t" + mWorkoutList.getWorkout(i).getWorkoutName() );
                    appendData( "\t+ID: " + mWorkoutList.getWorkout(i).getWorkoutId() );
                    appendData( "\t+Start:" + mWorkoutList.getWorkout(i).getStartTime() );
                }

            } else {
                // A null workoutList is taken to mean error is non-null; only the exception may be
                // missing.
                if( error.getException() == null ) { // no exception: report the error type only
                	appendData( "Failed: " + error.getErrorType().toString() );
                } else { // the error carries an exception: report its message as well
                    MmdkErrorType errorType = error.getErrorType();
                    Exception exception = error.getException();
                    appendData( "Failed: " + errorType.toString() + " " + exception.getMessage() );
                }
            }
        }
    }
}
