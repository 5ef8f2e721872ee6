package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.ui.activity.ShareActivity;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.record.event.DistanceEvent;
import com.velvadex.mmdk.record.event.GpsStatusEvent;
import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.record.event.ServiceEvent;
import com.velvadex.mmdk.record.event.TimeEvent;
import com.squareup.otto.Subscribe;

/**
 * Activity that drives the recording service and shows every event type it publishes. Unlike
 * RecordManagerRecord, it keeps no recording flag of its own and asks the manager instead.
 */
public class RecordManagerRecordEvents extends DataScrollActions {

	
	// STRINGS THAT POPULATE THE LISTVIEW.
	// THIS LIST OF ACTION CORRESPOND TO THE ACTIONS TO BE PERFORMED
	//  WHEN A USER CLICKS THE VARIOUS MENU OPTIONS
	// -----------------------------
	private Action LIST[] = null;
	// -----------------------------
	
	

	
	// ----------------------------------------------------------------------
	// Member Fields
	// ----------------------------------------------------------------------
	
	/** ListAdapter for interacting with ListView. */	
	private ListAdapter mListAdapter;	
	
	/**
	 * Obtained in onCreate and used until onDestroy. Its registration for events is paired with
	 * the unregister in onDestroy.
	 */
	private MmdkRecordManager mRecordManager;
	
	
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
	 * Creates intent for launching RecordManagerRecordEvents.
	 * 
	 * @param caller Activity to associate the Intent with.
	 * @return Intent for launching RecordManagerRecordEvents
	 */
	private static Intent createIntent(Activity caller) {		
		// Create generic Intent to launch this activity
		return new Intent(caller, RecordManagerRecordEvents.class); 			
	}
	
	
	// ----------------------------------------------------------------------
	// Activity Life Cycle Methods
	// ----------------------------------------------------------------------
	
	/**
	* Called when Activity is created.
	* 
	* @param savedInstanceState Bundle if activity is recreated from saved state,
	*  or null if new instance.
	*/
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		// Note: MmdkRecordManager Is used to access all Record Service 
		//  manipulations actions and information.
		
		// Build the list of actions whose labels populate ListView.
		//  These labels are the selectable options displayed 
		//  to the user.
		LIST = new Action[] {
				Action.RECORDMANAGER_GET_LAST_KNOWN_LOCATION,											
				Action.RECORD_START_RECORDING,
				Action.RECORD_PAUSE_RECORDING,
				Action.RECORD_RESUME_RECORDING,
				Action.RECORD_STOP_RECORDING,
			};
	 	
		// Called before the adapter and list are set up, in the same order used by the other
		// screens of this package.
		setEventView(false);

		// Init ListAdapter to populate ListView		
		// Note: 'createArrayAdapter' takes in the Action array of data 
		//  to be displayed to the user and creates an ArrayAdapter of their
		//  labels that is used to populate the ListView.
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
	}
	
	
	/**
	 * Perform any final cleanup before an activity is destroyed.
	 * For example: unregister all listeners and receivers.
	 */
	public void onDestroy() {

		// Unregister all service event listeners
		mRecordManager.unregisterForRecordingData(this);
				
		// Stop the Service if the user is not actively recording workout data
		if(!mRecordManager.getIsRecordingWorkout()) {
			// The manager's own recording state decides whether the service is stopped, so state
			// survives recreation without a saved bundle.
			mRecordManager.stopRecordingService();
		}	
		
		// The superclass is destroyed only after the listener has been unregistered.
		super.onDestroy();
	}

	
	
	// ----------------------------------------------------------------------
	// Response Event Methods - Methods that receive data from 
	//  the recording service.
	// ----------------------------------------------------------------------
	
	/**
	 * Receives Distance events from the recording service.  
	 * 
	 * @param event The event returned from the recording service.
	 */
	@Subscribe
	public void getDistanceEvent(DistanceEvent event) {
		ShareActivity.log("Recieved " + event.toString());
		
		// Print event data to listview
		appendData(event.toString());
	}
	
	
	/**
	 * Receives location events from the recording service.  
	 * 
	 * @param event The event returned from the recording service.
	 */
	@Subscribe
	public void getLocationEvent(LocationEvent event) {
		ShareActivity.log("Recieved " + event.toString());
		
		// Print event data to listview
		appendData(event.toString());
	}
	
	
	/**
	 * Receives GPS Status events from the recording service.  
	 * 
	 * @param event The event returned from the recording service.
	 */
	@Subscribe
	public void getGpsStatusEvent(GpsStatusEvent event) {
		ShareActivity.log("Recieved " + event.toString());
		
		// Print event data to listview
		appendData(event.toString());
	}
	
	
	/**
	 * Receives Service events from the recording service.
	 * 
	 * @param event The event returned from the recording service.
	 */
	@Subscribe
	public void getRecordEvent(ServiceEvent event) {
		// Service events are printed along with the recording data, so start and stop transitions
		// of the service appear in the list.
		ShareActivity.log("Recieved " + event.toString());
		
		// Print event data to listview
		appendData(event.toString());
	}
	
	
	/**
	 * Receives Time events from the recording service.  
	 * 
	 * @param event The event returned from the recording service.
	 */
	@Subscribe
	public void getTimerEvent(TimeEvent event) {
		ShareActivity.log("Recieved " + event.toString());
	
		// Print event data to listview
		appendData(event.toString());
	}

	
	// ---------------------------------------------------------------------- 
	// Inner Classes
	// ---------------------------------------------------------------------- 
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * Action for performing requests based on selected item
		 * 
		 * @param parent - The AdapterView where the click happened.
		 * @param view - The view within the AdapterView that was clicked (this
		 *            will be a view provided by the adapter)
		 * @param position - The position of the view in the adapter.
		 * @param id - The row id of the item that was clicked.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Action action;
			
			// Get the action that corresponds to the item clicked
			action = mActions[position];
	    	
			// Get last known location value from recording service and print it
			if(action == Action.RECORDMANAGER_GET_LAST_KNOWN_LOCATION) {
				Location location = mRecordManager.getLastKnownLocation();

				// Print data to listview
				StringBuilder sb = new StringBuilder();
				// The last known location may be null, for example before any fix. It is printed
				// as the literal "null" rather than dereferenced.
				sb.append("Last Known Location: ").append( (location == null) ? "null" : location.toString());				
				appendData(sb.toString());				

				
				
			} else if(action == Action.RECORD_START_RECORDING) {
				
				// Start actual recording
				mRecordManager.startRecordingWorkout();
			
			} else if(action == Action.RECORD_PAUSE_RECORDING) {
				
				// Pause recording
				mRecordManager.pauseRecordingWorkout();
				
			} else if(action == Action.RECORD_RESUME_RECORDING) {
				
				// Resume recording
				mRecordManager.resumeRecordingWorkout();
							
			} else if(action == Action.RECORD_STOP_RECORDING) {
				
				// End actual recording
				sStoppedSaveId = mRecordManager.stopRecordingWorkout();
			}
		}
	}

}
