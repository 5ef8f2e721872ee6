package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.route.MmdkRouteBuilder;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.utils.Convert;
import com.velvadex.mmdk.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the route actions: create, delete, get, list and update. At most one create, delete
 * or update request is tracked in mRequest at a time, and the last route received is kept in
 * mRouteData.
 */
public class RouteManager extends DataScrollActions {


	// ----------------------------------------------------------------------
	// Static Accessor Method fields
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
	 * Creates intent for launching RouteManager.
	 * 
	 * @param caller Activity to associate the Intent with.
	 * @return Intent for launching RouteManager.
	 */
	private static Intent createIntent(Activity caller) {		
		// Create generic Intent to launch this activity
		return new Intent(caller, RouteManager.class); 			
	}


	// ---------------------------------------------------------------------- 
	// Member Fields
	// ---------------------------------------------------------------------- 

	// -----------------------------
	// STRINGS THAT POPULATE THE LISTVIEW.
	// THESE STRING CORRESPONDS TO ACTION THAT WILL BE PERFORMED 
	//  WHEN THE USER MAKES A CORRESPONDING CLICK SELECTION
	// -----------------------------
	private Action LIST[] = null;
	// -----------------------------

	// -----------------------------
	// MEMBER FIELD
	// -----------------------------

	private ListAdapter mListAdapter;
	
	// IMPORTANT: MmdkRouteManager IS USED TO ACCESS ALL ROUTE 
	//  MANIPULATIONS AND INFORMATION
	private MmdkRouteManager mRouteManager;
	
	// IMPORTANT: WHEN MAKING A SERVER REQUEST, THE ACTION METHOD RETURNS
	//  AN MmdkRequest OBJECT. THIS OBJECT CAN BE USED FOR MANIPULATING THE 
	//  HTTP REQUEST CALL
	// Get Handle to Request returned
	private MmdkRequest mRequest;
	
	// IMPORTANT: AFTER A ROUTE HAS BEEN CREATED / DELETED / RETRIEVED / UPDATED THE 
	//  APPLICAITON STATE IS UPDATED BY MEANS OF A CALLBACK METHOD UPDATING 
	//  THIS MEMBER FIELD
	private MmdkRouteData mRouteData ; 

	/**
	 * The callbacks are created once and reused for every request, so all responses update the
	 * same mRequest and mRouteData fields.
	 */
	private MyMmdkRouteCallback mRouteCallback = new MyMmdkRouteCallback();
	private MyMmdkRouteDataCallback mRouteDataCallback = new MyMmdkRouteDataCallback();

	
	// ----------------------------------------------------------------------
	// Activity Lifecycle Methods
	// ----------------------------------------------------------------------
	
	/**
	 * Initializes Route Manager.
	 * Creates and populates the View's display.
	 *  
	 *  @param savedInstanceState The saved state if exists or null.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Note: MmdkRouteManager is used to access all Route 
		//  data information.

		// Build the list of actions whose labels populate ListView.
		//  These labels are the selectable options displayed 
		//  to the user.
		LIST = new Action[] {
				Action.ROUTEMANAGER_CREATE_ROUTE,
				Action.ROUTEMANAGER_DELETE_ROUTE,
				Action.ROUTEMANAGER_GET_ROUTE,
				Action.ROUTEMANAGER_GET_ROUTE_LIST,
				Action.ROUTEMANAGER_UPDATE_ROUTE,		
			};

		setEventView(false);

		// Init ListAdapter to populate ListView		
		// Note: 'createArrayAdapter' takes in the Action array of data 
		//  to be displayed to the user and creates an ArrayAdapter of their
		//  labels that is used to populate the ListView.
		mListAdapter = createArrayAdapter(LIST);			
		setListView(mListAdapter, new MyOnItemClickListener());
		
		//  Note: THIS IS THE INSTANCE THAT WILL BE USED FOR MANIPULATING 
		//  ALL ROUTE MANIPULATIONS
		mRouteManager = Mmdk.getFactory().getRouteManager();
		
		// Check that we successful got an instance, print warning to screen if not
		//  and a feature may not be available
		if(mRouteManager == null) {
			// A warning is printed, but the later actions still call mRouteManager without a null
			// check.
			appendData("COULD NOT GET MmdkRouteManager");
		}
	}
	
	
	
	// ----------------------------------------------------------------------
	// Private Methods - Methods that make the call to the underlying library.
	// ----------------------------------------------------------------------
	
	/**
	 * Method illustrating how to create a route object.
	 *  Note: This method is only for illustrative purposes, actual default 
	 *   values from Strings would not be hard coded.
	 */
	private void createRoute() {

		// Check if another request is pending
		if(mRequest != null) {
			appendData("Another request is in process");

		} else {	
			
			// Get the mmdkRouteBuilder from the Route Manager.
			// This is the class that is used to create an MmdkRouteData object.
			MmdkRouteBuilder builder = mRouteManager.getRouteBuilder();

			// See the MmdkRouteData for setter docs as well as for what requirements are enforced
			builder.setRouteName("Route Name " + System.currentTimeMillis());
			// Half a mile, converted to meters.
			builder.setRouteDistance(Convert.mileToMeter(0.5));
			// 25 points spaced one second apart, starting from the current time, along a straight
			// diagonal line.
			builder.setLocationPoints(createLocations(25));
			builder.addActivityId(9L);
			builder.addActivityId(11L);

			// Create MmdkRouteData object
			MmdkRouteData route = builder.build();

			// route was built only to log its name. The request below calls build() a second time
			// and sends that object.
			appendData("Start createRoute request for '" + route.getRouteName() + "'");

			// INITIATE CREATE ACTION - Send request to server, note that the
			//  method returns an MmdkRequest object. This object allows you to 
			//  manipulate the network request call.
			
			mRequest = mRouteManager.createRoute(builder.build(), 
					mRouteDataCallback);
		}

	}
	
	
	/**	
	 * Method illustrating how to delete a route object.
	 */
	private void deleteRoute() {
		// Check if another request is pending
		if(mRequest != null) {
			appendData("Another request is in process");

		} else {	
			if(mRouteData == null) {
				appendData("No route in memory to delete");
			} else {
				appendData("Start deleteRoute request for '" + mRouteData.getRouteName() + "'");

				// INITIATE DELETE ACTION - Send request to server, note that the
				//  method returns an MmdkRequest object. This object allows you to 
				//  manipulate the network request call.
				mRequest = mRouteManager.deleteRoute(mRouteData, 
						mRouteCallback);
			}
		}
	}
	
	
	/**
	 * Method illustrating how to retrieve a route object.
	 *  Asks the user for the route id in a dialog.
	 */
	private void getRoute() {
		final EditText input = new EditText(this);
		
		new AlertDialog.Builder(this)
			.setTitle("Get Route ID")
			.setView(input)
			.setCancelable(true)
			.setPositiveButton("Get", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = input.getText().toString();
					// Returns null for text that is not a number, which is handled in the else
					// branch.
					Long id = Utility.strToLong(text);
					
					// INITIATE GET ACTION - Send request to server.
					if(id != null) {
						// The last known location is passed with the request. It may be null when
						// there is no fix.
						Location loc = Mmdk.getFactory().getRecordManager().getLastKnownLocation();
						
						appendData("Start getRoute for id " + id);
						// This result is not stored in mRequest, so a get can run while another
						// request is pending, and it does not block later ones.
						mRouteManager.getRoute(id.longValue(), 
								loc, 
								mRouteDataCallback);
					} else {
						appendData("Can't make request for '" + text + "'. Not a valid Route Id Value");
					}
				}
			}).show();
	}

	
	/**
	 * Toggles the bookmarked flag of the route held in memory and gives it a new time-stamped
	 * name, then sends the changed object to the server.
	 */
	private void updateRoute() {
		
		// Check if another request is pending
		if(mRequest != null) {
			appendData("Another request is in process");
			
		} else {		
		
			// IMPORTANT TO PASS THE SAME ROUTE DATA, THE SERVER IDENTIFIES
			//  THE ROUTE TO UPDATE BASED UPON UNIQUE ROUTE ID
			if(mRouteData == null) {
				appendData("No route in memory to update");
				
			} else {
				
				Boolean bookmarked = mRouteData.getBookmarked();
				
				// A null flag counts as not bookmarked, so the first toggle sets it to true.
				if((bookmarked == null) || (bookmarked == false)) {					
					bookmarked = true;
				} else {
					bookmarked = false;
				}
				
				// Set the update value locally
				mRouteData.setBookmarked(bookmarked);			
				appendData("Setting bookmarked flag to " + bookmarked);
			
				
				// Update flag to modify name
				String oldName = mRouteData.getRouteName();
				// The local object changes before the request is sent. If the update fails,
				// mRouteData still holds the new values.
				mRouteData.setRouteName("Route Name " + System.currentTimeMillis());
				appendData("Update name from '" + oldName + "' to '" + mRouteData.getRouteName() + "'");
									
				// IMPORTANT: ALL MANIPULATION IS DONE LOCALLY AND NOT PERSISTED ON SERVER
				//   UNLESS AN UPDATE REQUEST IS MADE
				appendData("Start updateWorkout request for " + mRouteData.getRouteName());

				// INITIATE UPDATE ACTION - Send request to server, note that the
				//  method returns an MmdkRequest object. This object allows you to 
				//  manipulate the network request call.
				
				appendData("Start updateRoute for id " + mRouteData.getRouteId());
				mRequest = mRouteManager.updateRoute(mRouteData, 
						mRouteDataCallback);
			}			
		}				
	}
	
	
	// ---------------------------------------------------------------------- 
	// Inner Class
	// ---------------------------------------------------------------------- 
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * Action for performing requests based on selected item
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Action action;
			
			// Get the action that corresponds to the item clicked
			action = mActions[position];
			
			if(action == Action.ROUTEMANAGER_CREATE_ROUTE) {				
				createRoute();
				
			} else if(action == Action.ROUTEMANAGER_DELETE_ROUTE) {				
				deleteRoute();
				
			} else if(action == Action.ROUTEMANAGER_GET_ROUTE) {
				getRoute();
				
			} else if(action == Action.ROUTEMANAGER_GET_ROUTE_LIST) {
				// Opens the route list screen. Request code 0 is used and no result is handled
				// here.
				RouteManagerGetRouteList.show(REQUEST_NONE, RouteManager.this);
				
			} else if(action == Action.ROUTEMANAGER_UPDATE_ROUTE) {				
				updateRoute();
			} 
		}
	}
	
	
	/**
	 * Custom callback that listens for and handles MmdkRouteData returned on
	 *  route getRoute, ROUTEMANAGER_UPDATE_ROUTE, ROUTEMANAGER_CREATE_ROUTE
	 */
	private class MyMmdkRouteDataCallback implements MmdkRouteManager.MmdkRouteDataCallback {

		/**
		 * Callback method that is invoked when requested data is returned
		 * 
		 * @param routeData The route data returned by the server, or null
		 *  if the request failed.
         * @param error Any error that occurred during the request. The best
         *  way to understand an error is to examine the error's type.  
		 */
		@Override
		public void onCallback(MmdkRouteData routeData, MmdkError error) {
			// Clear current instance
			mRequest = null;
			
			// mRequest is cleared before this check, so a failed request also unblocks the next
			// one.
			if(routeData == null) {
				appendData("MmdkRouteData object not received");
				
				if(error != null) {
					appendData("Error Type: " + error.getErrorType());					
					appendData("Exception: " + error.getException());	
				}
				
			} else if(routeData.getRouteId() != null) {
				// A route with an id becomes the route in memory, available for delete and update.
				appendData("Received: " + routeData.getRouteName());
				appendData("\tId: " + routeData.getRouteId());
				appendData("\tName: " + routeData.getRouteName());
				appendData("\tOwner: " + routeData.getOwnerId());
				appendData("\tPrivacy: " + routeData.getPrivacy());
				appendData("\tBookmarked: " + routeData.getBookmarked());
				appendData("\tDistance Away: " + routeData.getDistanceAway());
				appendData("\tStart Location: " + routeData.getRouteStartLocation());
				List<Long> ids = routeData.getActivityIds();
				int size = 0;
				if(ids != null) {
					size = ids.size();
				}
				appendData("\tActivity Ids (size: " + size + ")" );
				if(ids != null) {
					for(Long activityId : ids) {
						appendData("\t+" + activityId);
					}
				}
				
				mRouteData = routeData;
					
			} else {
				// Data without an id is treated as a deleted route, and the held route is dropped.
				appendData("Deleted: " + routeData.getRouteName());
				
				// INDICATE NO ROUTE DATA HELD
				mRouteData = null;
			}
		}
	}
	
	
	/**
	 * Custom callback that listens for and handles MmdkRoute returned on delete route
	 */
	private class MyMmdkRouteCallback implements MmdkRouteManager.MmdkRouteCallback {

		@Override
		public void onCallback(MmdkRoute route, MmdkError error) {
			// Clear current instance
			mRequest = null;
			
			// A failed delete gives the route as it was, or none, with the error.
			if(error != null) {
				appendData("Delete failed: " + error.getErrorType() + " " + error.getException());
			}
			if(route == null) {
				appendData("MmdkRoute object not received");

			} else if(route.getRouteId() != null) {// This should not happen because the route has been deleted.
				appendData("Received: " + route.getRouteName());
					
			} else {
				appendData("Deleted: " + route.getRouteName());
				
				// INDICATE NO ROUTE DATA HELD
				mRouteData = null;
			}
		}
	}
	
	/**
	 * Builds n mock locations, each 0.001 degrees further in both latitude and longitude and 1000
	 * ms later. For example, i = 2 gives latitude 39.75832465, longitude -104.9949987 and time =
	 * start + 2000 ms.
	 */
	private List<Location> createLocations(int n) {
		Double longitude = -104.9969987;
		Double longitudeDelta = 0.001;
		
		Double latitude = 39.75632465;
		Double latitudeDelta = 0.001;
		
		Long time = System.currentTimeMillis();
		long stepTimeInMs = 1000;
		
		ArrayList<Location> ret = new ArrayList<Location>(n);
		for(int i = 0; i < n; i++) {
			Location location = new Location("Mock");
			location.setLatitude(latitude + (latitudeDelta * i));
			location.setLongitude(longitude + (longitudeDelta * i));
			// The multiplication is done in long because stepTimeInMs is long, so large n cannot
			// overflow int.
			location.setTime(time + (i * stepTimeInMs));
			ret.add(location);
		}
		
		return ret;
	}
}
