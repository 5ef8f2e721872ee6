/*
 * Menu window that lists actions by ListType. show starts it for result with the type in the
 * intent, and onCreate reads the type back and builds the Action array plus a parallel array of
 * labels. A tap at position n calls performAction on the nth action. Only HOME and RECORDMANAGER
 * have action lists; BUGS or a missing extra leaves the list without an adapter. Each onResume
 * checks Google Play services and shows the library's error dialog when the check fails;
 * cancelling that dialog closes the window.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.R;

public class ActionList extends DemoActivityBase
{
	/**
	 * Request code for the Google Play error dialog; it has the same value as REQUEST_LOADWINDOW,
	 * which is harmless because the base onActivityResult looks only at result codes.
	 */
	private final static int GOOGLE_PLAY_REQUEST = 1;

	public enum ListType
	{
		HOME,
		RECORDMANAGER,
		BUGS
	};

	/**
	 * Intent extra key; the ListType enum travels as a Serializable and is read back with
	 * getSerializableExtra.
	 */
	private static final String ACTIVITY_LIST_TYPE = "listType";

	protected ListView			mListView;

	protected ListAdapter		mListAdapter;

	// Actions shown in the list, in the same order as its entries
	protected Action[]			mActions;


	public static void show(ActionList.ListType list, int requestId,
			Activity caller)
	{
		caller.startActivityForResult(createIntent(caller, list), requestId);
	}


	private static Intent createIntent(Activity caller, ActionList.ListType list)
	{
		Intent i = new Intent(caller, ActionList.class);
		i.putExtra(ACTIVITY_LIST_TYPE, list);
		return i;
	}


	public ActionList()
	{
		super(R.layout.list);
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.listView);

		Intent i = getIntent();
		ListType type = (ListType) i
				.getSerializableExtra(ACTIVITY_LIST_TYPE);

		// getActions and getList each build their own array from the same type, so labels and
		// actions line up index by index; mActions must be set before any tap reaches
		// MyOnItemClickListener.
		mActions = getActions(type);
		String[] list = getList(this, type);
		// A null list means the type has no actions, so no adapter or click listener is installed
		// and no tap can index the null mActions.
		if (mListView != null && list != null)
		{
			mListAdapter = new ArrayAdapter<String>(this, R.layout.listitem,
					R.id.textView, list);
			mListView.setAdapter(mListAdapter);
			mListView.setOnItemClickListener(new MyOnItemClickListener());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Placed in onResume rather than onCreate, so the check runs again each time the window
		// returns to the front.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(errorCode!= ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_PLAY_REQUEST, new MyGooglePlayCancelListener()).show();
		}
	}


	private static Action[] getActions(ListType listType)
	{
		// HOME yields nine actions and RECORDMANAGER four, in the order written here, which is the
		// order shown on screen.
		if (listType == ListType.HOME)
		{
			return new Action[] {
					// MapRecordManager
					Action.WINDOW_RECORD_EVENTS,
					Action.WINDOW_RECORD_MAP,
					Action.WINDOW_RECORDMANAGER,

					// RouteManager
					Action.WINDOW_ROUTEMANAGER,

					// UserManager
					Action.WINDOW_USERMANAGER,

					// WorkoutManager
					Action.WINDOW_WORKOUTMANAGER,
					Action.WORKOUTMANAGER_GET_WORKOUTLIST,
					Action.WINDOW_WORKOUTMANAGER_ACTIVITIES,

					Action.LOGOUT,
					};
		}

		if (listType == ListType.RECORDMANAGER)
		{
			return new Action[] {
					// MapRecordingManager
					Action.RECORDINGMANAGER_GET_ROUTE,
					Action.RECORDINGMANAGER_GET_WORKOUT,
					Action.RECORDINGMANAGER_SAVE_RECORDED_DATA,
					Action.RECORDMANAGER_DELETE_RECORDED_DATA,
			};
		}

		// BUGS, and a null type from a missing extra, fall through to here.
		return null;
	}


	private String[] getList(Context context, ListType listType)
	{
		Action[] actions = getActions(listType);
		if (actions == null)
		{
			return null;
		}

		String[] list = new String[actions.length];
		for (int index = 0; index < actions.length; index++)
		{
			// Each label comes from Converter.myFitnessActionToString, so the list shows text
			// rather than enum names.
			list[index] = Converter.myFitnessActionToString(context, actions[index]);
		}
		return list;
	}



	private class MyGooglePlayCancelListener implements
			DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			finish();
		}
	}

	private class MyOnItemClickListener implements
			AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// position is the adapter index, which matches mActions because both arrays come from
			// the same getActions order.
			performAction(mActions[position]);
		}
	}
}
