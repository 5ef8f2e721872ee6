package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.workout.MmdkActivityManager;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

/**
 * Screen for exercising workout-manager calls from background threads. Its list is empty, so no
 * item can be clicked.
 */
public class ReproduceBugs extends DataScrollActions {
    
    
	// -----------------------------
	// MEMBER FIELD
	// -----------------------------

	private ListAdapter mListAdapter;
	private MmdkRequest mRequest;
	

	
    // ----------------------------------------------------------------------
    // Static Accesor Method 
    // ----------------------------------------------------------------------
  
    public static void show(int requestCode, Activity caller) { 
        caller.startActivityForResult(ReproduceBugs.createIntent(caller), requestCode);
    }  


    private static Intent createIntent(Context c) {
        return new Intent(c, ReproduceBugs.class);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is empty, so the click listener is never invoked while it stays this way.
        Action LIST[] = {};
        
        // Init ListAdapter to populate ListView        
        // Note: 'createArrayAdapter' takes in the Action array of data 
        //  to be displayed to the user and creates an ArrayAdapter of their
        //  labels that is used to populate the ListView.
        setEventView(false);        
        mListAdapter = createArrayAdapter(LIST);
        setListView(mListAdapter, new MyOnItemClickListener());        
        // Marks creation in the on-screen log so that repeated creation, for example after
        // rotation, is visible.
        appendData(this.getClass().getSimpleName() + ": onCreate");
    }  

    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Cancels the pending request so its callback does not write to a destroyed activity.
    	if(mRequest != null) {
    		mRequest.cancel();
    		appendData("Update Request Canceled");
    		mRequest = null;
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
            
            // There are no cases yet, so every click falls through to the empty default.
            switch(action) {

                default: {
                    // Nothing
                }

            }
        }
    }
    
    
	/**
	 * Runs updatActivities on a background thread that has its own Looper. The thread is kept
	 * alive in Looper.loop() until the callback quits it, so onPostExecute runs only after the
	 * response arrives. A pool thread that ran this task before keeps its Looper, quit: there the
	 * loop returns at once and the response comes on the main thread.
	 */
	protected class AsyncTaskLooper extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {			
			appendData("AsyncTask onPreExecute");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// prepare() is called once per thread. This task runs on an AsyncTask pool thread, and
			// a second prepare on the same thread throws.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			final Looper looper = Looper.myLooper();
			MmdkWorkoutManager manager = Mmdk.getFactory().getWorkoutManager();
			
			manager.updatActivities(new MmdkActivityManager.MmdkActivityMapCallback() {
				
				@Override
				public void onCallback(Boolean data, MmdkError error) {
					appendData("Response in AsyncTask " + data);
					
					// Ends the loop started below, letting doInBackground return. If the callback
					// never fires, the task never finishes.
					looper.quit();
				}
			});

			
			Looper.loop();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {			
			appendData("AsyncTask PostExecute");
		}

	}

	/**
	 * Same call without a Looper. doInBackground returns at once, so onPostExecute can run before
	 * the callback fires.
	 */
	protected class AsyncTaskNoLooper extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {			
			appendData("AsyncTask onPreExecute");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// appendData is called here from the background thread, not from the UI thread.
			appendData("AsyncTask doInBackground");
			MmdkWorkoutManager manager = Mmdk.getFactory().getWorkoutManager();
			
			manager.updatActivities(new MmdkActivityManager.MmdkActivityMapCallback() {
				
				@Override
				public void onCallback(Boolean data, MmdkError error) {
					appendData("Response in AsyncTask " + data);
				}
			});
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {			
			appendData("AsyncTask PostExecute");
		}

	}
}
