/*
 * Runs workout-manager operations from a list of actions and logs the results. A tap on a row
 * picks an Action. The data-state read and the single-activity lookup return their results
 * directly. The list, update and set-accessed actions start asynchronous requests kept in
 * mRequest. The list and update starters cancel any pending request before starting a new one, and
 * every callback clears mRequest when it answers. Two dialogs collect a typed id before a lookup
 * runs. The activity found by getActivity is kept in mActivity, which setActivityAccessed needs.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkExceptionDataExpired;
import com.velvadex.mmdk.error.MmdkExceptionDataMissing;
import com.velvadex.mmdk.utils.Utility;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkActivityManager;
import com.velvadex.mmdk.workout.MmdkActivitySearch;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

import java.util.List;

public class WorkoutManagerActivityList extends DataScrollActions {

    private ListAdapter mListAdapter;
    private MmdkWorkoutManager mManager;
    /**
     * Latest asynchronous request. The list and update starters cancel it first, and both
     * callbacks and onDestroy set it to null.
     */
    private MmdkRequest mRequest;
    /**
     * Activity from the last getActivity(Long). A lookup that returns null clears it, while one
     * that throws leaves the previous activity in place.
     */
    private MmdkActivity mActivity;

    public static void show(int requestCode, Activity caller){
        caller.startActivityForResult(createIntent(caller), requestCode);
    }
    private static Intent createIntent(Context c){
        return new Intent(c, WorkoutManagerActivityList.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Action[] LIST = {
                Action.WORKOUTMANAGER_GET_ACTIVITY_DATA_STATE,
                Action.WORKOUTMANAGER_GET_ACTIVITY,
                Action.WORKOUTMANAGER_SET_ACTIVITY_ACCESSED,
                Action.WORKOUTMANAGER_GET_ACTIVITY_LIST,
                Action.WORKOUTMANAGER_UPDATE_ACTIVITY_LIST};
        mListAdapter = createArrayAdapter(LIST);
        setListView(mListAdapter, new MyOnItemClickListener());

       mManager =  Mmdk.getFactory().getWorkoutManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request that is still pending and clears the field so nothing keeps a
        // reference to it.
        if ( mRequest != null ) {
            mRequest.cancel();
            appendData("Update Request Canceled");
            mRequest = null;
        }
    }

    private void getActivity() {
        // Final so the button listener can read what the user typed when Get is pressed.
        final EditText input = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Get Activity ID")
                .setView(input)
                .setCancelable(true)
                .setPositiveButton("Get", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // A null from Utility.strToLong counts as text that is not an id, so no
                        // lookup runs and the text is echoed in the log.
                        Long id = Utility.strToLong(text);
                        if ( id != null)
                        {
                            appendData("start getRoute for id " + id);
                            getActivity(id);
                        }
                        else
                        {
                            appendData("Can't make request for '" + text + "'. Not a valid Activity Id Value");
                        }
                    }
                })
                .show();
    }
    private void getActivity(Long id) {

        // Synchronous lookup: the activity, null, or one of the two Mmdk exceptions arrives before
        // this method returns, with no request object or callback involved.
        try{
            mActivity = mManager.getActivity(id);

            if (mActivity == null)
            {
                appendData("Activity ID " + id + " could not be found");
            }
            else
            {
                outputActivity(mActivity);
            }
        }
        catch (MmdkExceptionDataMissing dataMissing)
        {
            appendData("MmdkExceptionDataMissing Thrown");
        }
        catch (MmdkExceptionDataExpired dataExpired)
        {
            appendData("MmdkExceptionDataExpired Thrown");
        }
    }
    private void setActivityAccessed() {
        // Requires an activity loaded through getActivity first; its id is the one marked as
        // accessed.
        if ( mActivity == null)
        {
            appendData("No activity loaded to update the accessed time on");
        }
        else
        {
            appendData("Setting accessed date on activity to now");
            // Reports through MyMmdkActivityUpdateCallback, the same callback as
            // updateActivityList, so both log "Update Complete" when answered.
            mRequest = mManager.setActivityAccessed(mActivity.getActivityId(), new MyMmdkActivityUpdateCallback());
        }
    }

    private void getActivityList() {

        final EditText input = new EditText(this);
        // One listener serves both buttons and tells them apart by which. The neutral button lists
        // the children of the typed id; the positive button ignores the text and fetches recent
        // activities.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if ( which == DialogInterface.BUTTON_NEUTRAL)
                {
                    String text = input.getText().toString();
                    Long id = Utility.strToLong(text);
                    if ( id != null)
                    {
                        appendData("start getRouteList under id " + id);
                        getActivityList(id);
                    }
                    else
                    {
                        appendData("Can't make request for '" + text + "'. Not a valid Activity Id Value");
                    }
                }
                else if ( which == DialogInterface.BUTTON_POSITIVE )
                {
                    getActivityRecent();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The Close button has no listener; pressing it only dismisses the dialog.
        builder.setTitle("Get Activity ID")
                .setView(input)
                .setCancelable(true)
                .setNeutralButton("Get List Under", listener)
                .setPositiveButton("Recent Activities", listener)
                .setNegativeButton("Close", null)
                .show();
    }
    private void getActivityList(Long id) {

        // A pending request is cancelled before the new search replaces it in mRequest.
        if ( mRequest != null )
        {
            mRequest.cancel();
        }

        // Limits the search to activities whose parent id is the one typed into the dialog.
        MmdkActivitySearch search = mManager.getActivitySerach().setParentId(id);
        mRequest = mManager.getActivityList(search, new MyMmdkActivityListCallback());

        // A null return means the manager did not start the search, and the log reports that.
        if ( mRequest != null)
        {
            appendData("Get List Started");
        }
        else
        {
            appendData("Get List Failed To Start");
        }
    }
    private void getActivityRecent() {

        if ( mRequest != null )
        {
            mRequest.cancel();
        }

        // Asks for activities of type USER_ACCESSED in RECENT sort order, with no parent id
        // filter.
        MmdkActivitySearch search = mManager.getActivitySerach()
                .setActivityType(MmdkActivitySearch.MmdkActivityType.USER_ACCESSED)
                .setActivitySort(MmdkActivitySearch.MmdkActivitySort.RECENT);
        mRequest = mManager.getActivityList(search, new MyMmdkActivityListCallback());
        if ( mRequest != null)
        {
            appendData("Get List Started");
        }
        else
        {
            appendData("Get List Failed To Start");
        }


    }
    private void updateActivityList() {

        if ( mRequest != null )
        {
            mRequest.cancel();
        }

        // Takes only a callback; its Boolean answer and any error are logged by
        // MyMmdkActivityUpdateCallback.
        mRequest = mManager.updatActivities(new MyMmdkActivityUpdateCallback());
        if ( mRequest != null)
        {
            appendData("Update Started");
        }
        else
        {
            appendData("Update Failed To Start");
        }
    }
    private class MyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Action action = mActions[position];
            if ( action == Action.WORKOUTMANAGER_GET_ACTIVITY_DATA_STATE)
            {
                // The data state is read straight from the manager, with no request, and logged at
                // once.
                DataState state = mManager.getActivityDataState();
                appendData("DataState is " + state.toString());

            }
            else if ( action == Action.WORKOUTMANAGER_GET_ACTIVITY)
            {
                getActivity();
            }
            else if ( action == Action.WORKOUTMANAGER_GET_ACTIVITY_LIST)
            {
                getActivityList();
            }
            else if ( action == Action.WORKOUTMANAGER_UPDATE_ACTIVITY_LIST)
            {
                updateActivityList();
            }
            else if ( action == Action.WORKOUTMANAGER_SET_ACTIVITY_ACCESSED)
            {
                setActivityAccessed();
            }
        }
    }
    private class MyMmdkActivityListCallback implements MmdkActivityManager.MmdkActivityListCallback{
        @Override
        public void onCallback(List<MmdkActivity> data, MmdkError error) {
            // Cleared first, so the next starter does not cancel a request that has already
            // finished.
            mRequest = null;
            appendData("List Request Complete");
            // Data and error are checked separately, so a response that carries both a list and an
            // error logs both.
            if ( data != null )
            {
                appendData("List size is " + data.size());
                // Each activity is printed by outputActivity; an empty list logs only "List size
                // is 0".
                for (MmdkActivity activity : data){
                    outputActivity(activity);
                }
            }
            if ( error != null )
            {
                appendData("\tError Received ");
                // The error type and the exception are each optional and are logged only when
                // present.
                if ( error.getErrorType() != null )
                    appendData("\tError Type " + error.getErrorType().toString());
                if (error.getException() != null)
                    appendData("\tError is " + error.getException().getMessage());
            }
        }
    }
    /**
     * One class serves two manager interfaces whose callbacks share this onCallback(Boolean,
     * MmdkError) signature, so setActivityAccessed and updatActivities both report through it.
     */
    private class MyMmdkActivityUpdateCallback
            implements MmdkActivityManager.MmdkActivityMapCallback,
            MmdkActivityManager.MmdkActivitySetAccessedCallback{

        @Override
        public void onCallback(Boolean data, MmdkError error) {
            mRequest = null;
            appendData("Update Complete");
            if ( data != null )
            {
                appendData("\tResponse is " + data.toString());
            }
            // As in the list callback, a Boolean answer and an error are independent, so either,
            // both or neither may be logged.
            if ( error != null  )
            {
                appendData("\tError Received ");
                if ( error.getErrorType() != null )
                    appendData("\tError Type " + error.getErrorType().toString());
                if (error.getException() != null)
                    appendData("\tError is " + error.getException().getMessage());
            }

        }
    }

    /**
     * Writes two lines per activity: its name and id, then whether it can have a route.
     */
    private void outputActivity(MmdkActivity activity) {
        appendData(activity.getName() + " - " + activity.getActivityId());
        appendData("\tcanHaveRoute: " + activity.canHaveRoute());
    }
}
