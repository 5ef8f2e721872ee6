package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.overlay.RouteOverlay;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.ShareActivity;
import com.google.android.gms.maps.MapView;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.record.event.TimeEvent;
import com.squareup.otto.Subscribe;

/**
 * Activity that drives the recording service from a four-item list and prints the time and
 * location events it receives. The flag mIsRecording decides whether the service is left running
 * when the Activity is destroyed.
 */
public class RecordManagerRecord extends DataScrollActions {

	
	
	// ----------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------
	private static final String IS_RECORDING_KEY = "isRecording";
	
	
	// ----------------------------------------------------------------------
	// Member Fields
	// ----------------------------------------------------------------------
	
	/** ListAdapter for interacting with ListView. */	
	protected ListAdapter mListAdapter;	
	
	private MmdkRecordManager mRecordManager;
	/** Draws the recorded route on the map above the list while this window is open. */
	private RouteOverlay mRouteOverlay;
	/**
	 * Tracked locally rather than asked of the manager. It becomes true on start, pause or resume
	 * and false only on stop, so a paused workout still keeps the service alive.
	 */
	private boolean mIsRecording = false;
	
	
	// ----------------------------------------------------------------------
	// Static Accessor Method
	// ----------------------------------------------------------------------
	
	/**
	 * Static method to launch Activity.
	 * Ensures correct Intent configuration.
	 * 
	 * @param requestCode The requestCode to send to the newly created subActivity.
	 *  This value is returned from that Activity when it completes.
	 * @param caller The Activity that is launching this subActivity. 
	 */
	public static void show(int requestCode, Activity caller) {	
		caller.startActivityForResult(createIntent(caller), 
				requestCode);
	}
	
	
	/**
	 * Creates intent for launching RecordManagerRecord.
	 * 
	 * @param caller Activity to associate the Intent with.
	 * @return Intent for launching RecordManagerRecord
	 */
	private static Intent createIntent(Activity caller) {		
		// Create generic Intent to launch this activity
		return new Intent(caller, RecordManagerRecord.class); 			
	}
	
	
	// ----------------------------------------------------------------------
	// Activity Life Cycle Methods
	// ----------------------------------------------------------------------
	
	/**
	* Called when Activity is created.
	* 
	*/
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Retrieve saved state if any was saved.
		//  Specifically, for this Activity, restore the indicator for whether
		//  a workout is being recorded.
		if (savedInstanceState != null) {
			// Falls back to the field's own value (false) when the key is absent, so a bundle
			// saved without the key leaves the Activity in the not-recording state.
			mIsRecording = savedInstanceState.getBoolean(
					IS_RECORDING_KEY, mIsRecording);
		}
		
		
		// Note: The method Converter.myFitnessActionToString(Context, Action)
		//  is a convenience method used for converting the MyFitnessExtension
		//  Action values that are used to trigger the various method calls
		//  in the example application.

		// Note: MmdkRecordManager Is used to access all Record Service 
		//  manipulations actions and information.
		
		// Declare Array of Actions whose labels will populate ListView.
		Action LIST[] = {
				Action.RECORD_START_RECORDING,
				Action.RECORD_PAUSE_RECORDING,
				Action.RECORD_RESUME_RECORDING,
				Action.RECORD_STOP_RECORDING,
			};
	 	
		// Init ListAdapter to populate ListView 
		mListAdapter = createArrayAdapter(LIST);
		setListView(mListAdapter, new MyOnItemClickListener());
		
		// Get an instance of the MmdkRecordManager
		mRecordManager = Mmdk.getFactory().getRecordManager();
		
		// Register for all service event notification
		mRecordManager.registerForRecordingData(this);
			
		// Start Service.
		// Doing this here means that the Service may be ready for execution before
		//  the user clicks on any of the action request, which shouldn't take too long
		//  to get to as this is a simple list on one Activity.  This may not always be
		//  the case.
		mRecordManager.startRecordingService();	

		// Show the map above the list, with the route drawn on it
		MapView mapView = new MapView(this);
		ViewGroup layout = (ViewGroup) mListView.getParent();
		layout.addView(mapView, layout.indexOfChild(mListView),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mRouteOverlay = new RouteOverlay(this, mapView.getMap());
		mRouteOverlay.register(mRecordManager);
		mRouteOverlay.startDrawingOverlay();
	}
	
	
	/**
	 * Perform any final cleanup before an activity is destroyed.
	 * For example: unregister all listeners and receivers.
	 */
	public void onDestroy() {

		// Unregister all service event listeners
		mRouteOverlay.stopDrawingOverlay();
		mRouteOverlay.unregister(mRecordManager);
		mRecordManager.unregisterForRecordingData(this);

		// Stop the Service IFF we are not recording workout data
		if(!mIsRecording) {
			// The service is stopped only when no workout is in progress. A running or paused
			// workout keeps it alive after this screen closes.
			mRecordManager.stopRecordingService();
		}
		
		// Called last, after the listener is unregistered and the service decision is made, so the
		// subclass cleanup runs while the manager is still referenced.
		super.onDestroy();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is written after the superclass has saved its own state. Without it, a
		// recreated Activity would start as not recording and could stop the service on its next
		// destroy.
		super.onSaveInstanceState(outState);
		
		// Save this value so that it can be accessed later, if the system
		//  destroys and then recreated the Activity
		outState.putBoolean(IS_RECORDING_KEY, mIsRecording);		
	}
	
	
	// ----------------------------------------------------------------------
	// Response Event Methods - Methods that receive data from 
	//  the recording service.
	// ----------------------------------------------------------------------
	
	/**
	 * Receives Time events from the recording service.  
	 * 
	 * @param event The event returned from the recording service.
	 */
	@Subscribe
	public void getTimerEvent(TimeEvent event) {
		ShareActivity.log("Recieved TimeEvent: " + event.toString());
		
		// The event is shown on screen as well as logged. The same text goes to both.
		appendData(event.toString());
	}
	
	
	/**
	 * Receives location events from the recording service.  
	 * 
	 * @param event The event returned from the recording service.
	 */
	@Subscribe
	public void getLocationEvent(LocationEvent event) {
		ShareActivity.log("Recieved LocationEvent: " + event.toString());
		
		// Print event data to listview
		appendData(event.toString());
	}
	
	// ---------------------------------------------------------------------- 
	// Inner Classes
	// ---------------------------------------------------------------------- 
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * Action for performing requests based on selected item.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Action action;
			
			// Get the action that corresponds to the item clicked
			action = mActions[position];
	    	
			// Pause and resume also set the flag to true, because the workout still exists and
			// onDestroy must not stop the service.
			if(action == Action.RECORD_START_RECORDING) {
				
				// Start actual recording
				mRecordManager.startRecordingWorkout();
			
				// Set indicator value
				mIsRecording = true;
				
			} else if(action == Action.RECORD_PAUSE_RECORDING) {
				
				// Pause recording
				mRecordManager.pauseRecordingWorkout();
				
				// Set indicator value
				mIsRecording = true;
				
			} else if(action == Action.RECORD_RESUME_RECORDING) {
				
				// Resume recording
				mRecordManager.resumeRecordingWorkout();
				
				// Set indicator value
				mIsRecording = true;
				
			} else if(action == Action.RECORD_STOP_RECORDING) {
				
				// End actual recording
				sStoppedSaveId = mRecordManager.stopRecordingWorkout();
				
				// Set indicator value
				mIsRecording = false;
			}
		}
	}

}
