/*
 * Shows the user's routes, unsaved ones included, as lines in a scrolling text log. onCreate gets
 * the route manager and the last known location from the Mmdk factory. Unless saved state already
 * holds a list, it builds a user-routes filter around that location and starts one asynchronous
 * list request. The callback clears the pending request, keeps the list and logs each route's name
 * and ids. onSaveInstanceState keeps the list across recreation, and onDestroy cancels a request
 * that is still pending.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.route.MmdkRouteFilter;
import com.velvadex.mmdk.route.MmdkRouteList;
import com.velvadex.mmdk.route.MmdkRouteManager;

public class RouteManagerGetRouteList extends DataScroll {

    /**
     * Pending list request: it is set in onCreate and nulled by the callback, so it is non-null
     * only while an answer is outstanding.
     */
    private MmdkRequest mRequest;
    private MmdkRouteList mRouteList;
    private MmdkRouteManager mRouteManager;
    private Location mLocation;

    private static final String ROUTELIST_KEY = "routeListKey";

    public static void show(int requestCode, Activity caller){
        caller.startActivityForResult(createIntent(caller), requestCode);
    }
    private static Intent createIntent(Context c){
        return new Intent(c, RouteManagerGetRouteList.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRouteManager = Mmdk.getFactory().getRouteManager();
        mLocation = Mmdk.getFactory().getRecordManager().getLastKnownLocation();

        // A list restored here skips the filter and request below, so recreation does not repeat
        // the call.
        if (savedInstanceState != null)
        {
            mRouteList = (MmdkRouteList) savedInstanceState.getSerializable(ROUTELIST_KEY);
        }

        if ( mRouteList == null )
        {
            // Create the filter to return the user's own routes
            MmdkRouteFilter filter = mRouteManager.getRouteFilter();
            filter.setIncludeUnsaved(true).setRouteType(MmdkRouteFilter.MmdkRouteType.USER_ROUTES).setLocation(mLocation);

            // Get the request
            mRequest = mRouteManager.getRouteList(filter, new MyMmdkRouteListCallback());

            appendData("Start getRouteList request");
            appendData("Location: " + mLocation);

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an unanswered request is cancelled, because the callback nulls mRequest as soon as
        // it runs.
        if  ( mRequest != null )
        {
            mRequest.cancel();
            appendData("Cancel getUserInfo request");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored until a list has arrived, so recreation before then starts a fresh
        // request in onCreate.
        if (mRouteList != null)
        {
            outState.putSerializable(ROUTELIST_KEY, mRouteList);
        }
    }
    private class MyMmdkRouteListCallback implements MmdkRouteManager.MmdkRouteListCallback{

        @Override
        public void onCallback(MmdkRouteList data, MmdkError error) {
            // Cleared first so that onDestroy does not cancel a request that has already answered.
            mRequest = null;

            appendData("MyMmdkRouteCallback: onCallback");
            if ( data != null )
            {
                mRouteList = data;
                appendData(mRouteList.toString());

                int size = mRouteList.getCount();

                // Routes are read by index from 0 to getCount()-1; each logs its name, then its
                // route id and owner id indented. A count of 0 logs only the list summary.
                for (int i = 0; i < size; i++ )
                {
                    appendData(mRouteList.getRoute(i).getRouteName());
                    appendData("\tRoute Id: " + mRouteList.getRoute(i).getRouteId());
                    appendData("\tOwner Id: " + mRouteList.getRoute(i).getOwnerId());
                }
            }
            else
            {
                // With no data the error is read instead; when it carries an exception, that
                // message follows the error type.
                if ( error.getException() == null )
                    appendData("Failed: " + error.getErrorType().toString());
                else
                {
                    MmdkErrorType type = error.getErrorType();
                    Exception except = error.getException();
                    appendData("Failed: " + type.toString() + " " + except.getMessage());
                }
            }
        }
    }
}
