/*
 * Base window for the demo screens. Each subclass passes a layout to the constructor, and onCreate
 * inflates it. performAction turns a chosen Action into one of two things: a child window started
 * for result with REQUEST_LOADWINDOW, or a record-manager call. A RESULT_LOGOUT or RESULT_QUIT
 * returned by a child is copied into this window's own result before it finishes, so the code
 * passes up through each DemoActivityBase parent in turn. The four recorded-data actions share the
 * static sStoppedSaveId, and their answers arrive in callbacks that are shown as toasts.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bribenia.gnc_fitness.MyFitnessExtension.activity.ActionList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RecordManagerRecord;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RecordManagerRecordEvents;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.ReproduceBugs;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RouteManager;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RouteManagerGetRouteList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.UserManager;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.WorkoutManagerActivityList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.WorkoutManagerGetWorkoutList;
import com.bribenia.zalbefen_fitness.ui.activity.ShareActivity;
import com.bribenia.zalbefen_fitness.ui.activity.WorkoutManager;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.record.MmdkRecordResultDelete;
import com.velvadex.mmdk.record.MmdkRecordResultSave;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

public class DemoActivityBase extends Activity
{
	/**
	 * Custom result codes start at the platform's RESULT_FIRST_USER so they cannot collide with
	 * RESULT_OK or RESULT_CANCELED; RESULT_LOGOUT is the value right after RESULT_QUIT.
	 */
	public static final int			RESULT_QUIT		= RESULT_FIRST_USER;
	public static final int			RESULT_LOGOUT	= RESULT_QUIT + 1;

	/**
	 * Request codes for startActivityForResult; onActivityResult here switches only on the result
	 * code, so the request code given to child windows is never inspected.
	 */
	protected static final int		REQUEST_NONE		= 0;
	protected static final int		REQUEST_LOADWINDOW	= 1;

	/**
	 * Inflated by onCreate, so every subclass must hand a real layout id to the constructor.
	 */
	protected int				mLayoutId		= 0;

	/**
	 * The save id that stopRecordingWorkout() returned in a record window, 0 before any; the
	 * recorded-data list acts on it.
	 */
	protected static long		sStoppedSaveId	= 0;


	protected DemoActivityBase(int layoutId)
	{
		mLayoutId = layoutId;
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so subclasses that call findViewById after their own
		// super.onCreate call find the inflated views.
		setContentView(mLayoutId);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the two custom codes are acted on; RESULT_OK, RESULT_CANCELED or any other code
		// leaves this window open.
		switch (resultCode)
		{
			case RESULT_LOGOUT:
				// Used 'setResult' to tell a parent window that its needs to
				// logout because this window is logging out.
				setResult(resultCode, data);
				finish();
				break;
			case RESULT_QUIT:
				// Used 'setResult' to tell a parent window that it is no longer
				// valid and that it should call 'finished. This allows showing
				// a window in the middle of the list and allowing that window
				// to destroy its parent-window.
				setResult(resultCode, data);
				finish();
				break;
			default:
				break;
		}
	}


	/**
	 * Perform the given action, usually by opening the matching window.
	 * 
	 * @param action
	 */
	protected void performAction(Action action)
	{
		// Window actions start a child for result, so the child's RESULT_QUIT or RESULT_LOGOUT
		// comes back to onActivityResult. The four recorded-data actions stay in this window. An
		// Action value with no case here does nothing.
		switch (action)
		{
			case ROUTEMANAGER_GET_ROUTE_LIST:
				RouteManagerGetRouteList.show(REQUEST_LOADWINDOW, this);
				break;

			case LOGOUT:
				// Only the task root logs out of Mmdk and calls ShareActivity.show. Any other
				// window just sets RESULT_LOGOUT, and each DemoActivityBase parent's
				// onActivityResult copies it and finishes in turn.
				if (isTaskRoot())
				{
					Mmdk.logoutUser();
					ShareActivity.show(this);
				}
				else
				{
					setResult(RESULT_LOGOUT);
				}
				// Both branches finish the current window, whether it logged out itself or handed
				// the result to its parent.
				finish();
				break;

			case WINDOW_RECORD_EVENTS:
				RecordManagerRecordEvents.show(REQUEST_LOADWINDOW, this);
				break;

			case WINDOW_RECORD_MAP:
				RecordManagerRecord.show(REQUEST_LOADWINDOW, this);
				break;

			case RECORDINGMANAGER_GET_ROUTE:
			case RECORDINGMANAGER_GET_WORKOUT:
			case RECORDINGMANAGER_SAVE_RECORDED_DATA:
			case RECORDMANAGER_DELETE_RECORDED_DATA:
				performRecordedDataAction(action);
				break;

			case WINDOW_BUGS:
				ReproduceBugs.show(REQUEST_LOADWINDOW, this);
				break;

			case WINDOW_RECORDMANAGER:
				ActionList.show(ActionList.ListType.RECORDMANAGER,
						REQUEST_LOADWINDOW, this);
				break;

			case WINDOW_USERMANAGER:
				UserManager.show(REQUEST_LOADWINDOW, this);
				break;

			case WINDOW_WORKOUTMANAGER:
				WorkoutManager.show(REQUEST_LOADWINDOW, this);
				break;

			case WINDOW_ROUTEMANAGER:
				RouteManager.show(REQUEST_LOADWINDOW, this);
				break;

			case WORKOUTMANAGER_GET_WORKOUTLIST:
				WorkoutManagerGetWorkoutList.show(REQUEST_LOADWINDOW, this);
				break;

			case WINDOW_WORKOUTMANAGER_ACTIVITIES:
				WorkoutManagerActivityList
						.show(REQUEST_LOADWINDOW, this);
				break;
		}
	}


	/**
	 * Calls the record manager on the last stopped recording and shows its answer in a toast.
	 */
	private void performRecordedDataAction(Action action)
	{
		// An id of 0 means no record window has stored a stopped recording yet, so a toast is
		// shown and the record manager is not called.
		if (sStoppedSaveId == 0)
		{
			showResult("No recording has been stopped yet", null);
			return;
		}
		MmdkRecordManager recordManager = Mmdk.getFactory().getRecordManager();
		switch (action)
		{
			case RECORDINGMANAGER_GET_ROUTE:
				// Each callback passes text to showResult only when the result is non-null; a null
				// result hands showResult a null text, which makes it build the message from the
				// error.
				recordManager.getRoute(sStoppedSaveId, new MmdkRouteManager.MmdkRouteDataCallback() {
					@Override
					public void onCallback(MmdkRouteData route, MmdkError error)
					{
						showResult(route == null ? null : "Route: " + route.getLocationPoints().size()
								+ " points, " + route.getRouteDistance() + " m", error);
					}
				});
				break;

			case RECORDINGMANAGER_GET_WORKOUT:
				recordManager.getWorkout(sStoppedSaveId, new MmdkWorkoutManager.MmdkWorkoutCallback() {
					@Override
					public void onCallback(MmdkWorkout workout, MmdkError error)
					{
						showResult(workout == null ? null : "Workout: id " + workout.getWorkoutId() + ", "
								+ workout.getDistance() + " m, " + workout.getTimeTaken() + " s", error);
					}
				});
				break;

			case RECORDINGMANAGER_SAVE_RECORDED_DATA:
				// The title is derived from the id, for example id 42 gives "Recording 42"; the
				// two null arguments go to saveRecordedData unchanged.
				recordManager.saveRecordedData(sStoppedSaveId, null, "Recording " + sStoppedSaveId, null,
						new MmdkRecordManager.MmdkSaveInfoCallback() {
					@Override
					public void onCallback(MmdkRecordResultSave result, MmdkError error)
					{
						showResult(result == null ? null : "Saved: " + result.getRequestState(), error);
					}
				});
				break;

			case RECORDMANAGER_DELETE_RECORDED_DATA:
				recordManager.deleteRecordedData(sStoppedSaveId, new MmdkRecordManager.MmdkDeleteLocalCallback() {
					@Override
					public void onCallback(MmdkRecordResultDelete result, MmdkError error)
					{
						// isDeleted false is reported as "Nothing to delete" rather than as a
						// failure, because the error text is only used when the result itself is
						// null.
						showResult(result == null ? null : result.isDeleted() ? "Deleted" : "Nothing to delete", error);
					}
				});
				break;
		}
	}


	/**
	 * A non-null text is shown unchanged. A null text becomes "Failed: " plus the error type, and
	 * then a space and the exception message when the error carries an exception.
	 */
	private void showResult(String text, MmdkError error)
	{
		if (text == null)
		{
			text = "Failed: " + error.getErrorType()
					+ (error.getException() == null ? "" : " " + error.getException().getMessage());
		}
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
