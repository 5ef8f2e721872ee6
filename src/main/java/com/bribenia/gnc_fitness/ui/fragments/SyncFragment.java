/*
 * Runs a pedometer sync from a fragment. The sync button, or an automatic click in onStart, picks
 * a start path by connected device type, starts repeating connect timers and a connection timeout,
 * and shows a connecting dialog. A broadcast receiver, registered from onStart to onStop, takes
 * the device's replies: it cancels timers, turns records into sessions and Steps rows, and swaps
 * the connecting dialog for a syncing dialog, an error dialog or the data. Timers and receiver
 * share `timer`, `connectTimer`, `historyCount`, `session` and the inherited `currentCalories`,
 * and every path stores its timer in the one `timer` field. Subclasses supply showData and may
 * turn off auto sync.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drarilio.bledevice.freerun.ActivityRecord;
import com.drarilio.bledevice.freerun.SportsDataCurveGraphResponse;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.PrilabexResponse;
import com.bribenia.gnc_fitness.ui.ViddonResponse;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StrideProvider;
import com.bribenia.gnc_fitness.ui.dialogs.AlertDialogFragment;
import com.bribenia.gnc_fitness.ui.dialogs.ClearDataConfirmationDialogFragment;
import com.bribenia.gnc_fitness.ui.dialogs.ProgressDialogFragment;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncUtils;
import com.zennevia.pedometer.db.HalfHourBean;
import com.zennevia.pedometer.db.HalfHourDAO;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * findSync must run before onStart whenever auto sync can fire, since onStart clicks `sync`
 * directly.
 */
public abstract class SyncFragment extends GoalDisplayFragmentBase {

	private static final String TAG = SyncFragment.class.getSimpleName();

	/**
	 * Period of the repeating connect attempts in startSyncZalbeFen.
	 */
	protected static final int ZALBEFEN_CONNECTION_DELAY = 13 * 1000; // milliseconds
	/**
	 * One-shot timeout after which startConnectionTimer gives up and shows the connection error
	 * dialog.
	 */
	protected static final int GENERAL_CONNECTION_DELAY = 45 * 1000; // milliseconds
	/**
	 * Period of the repeating connectPrilabex calls in startSyncPrilabex.
	 */
	protected static final int PRILABEX_CONNECTION_DELAY = 5 * 1000; // milliseconds
	/**
	 * Wait after received data before the error check, retry or not-loaded dialog fires.
	 */
	protected static final int READ_DATA_ERROR_DELAY = 20 * 1000; // milliseconds
	/**
	 * Message code for `handler`: it swaps the connecting dialog for the syncing dialog.
	 */
	protected static final int ZALBEFEN_SYNC_STARTED_MESSAGE = 10001;

	/**
	 * Tags let the child fragment manager find each dialog again to reuse or dismiss it.
	 */
	protected static final String TAG_SYNC_DIALOG = "sync_dialog";
	protected static final String TAG_CLEAR_DATA_DIALOG = "clear_data_dialog";
	protected static final String TAG_CLEAR_DATA_FINISHED_DIALOG = "clear_data_finished";
	protected static final String TAG_CLEAR_DATA_PROGRESS_DIALOG = "clear_data_progress";

	/**
	 * Clicked in code by onStart and by the start_sync broadcast, so it must be bound first.
	 */
	protected Button sync;
	protected View syncPanel;

	/**
	 * Session that saveStepsRow attaches each new row to; replaced through createSession before
	 * the rows of a new period are saved.
	 */
	protected Session session;

	/**
	 * Records received in the current sync, reset by processConnectionStart; 24 * 7 hourly
	 * records, or 7 offline records, end a sync.
	 */
	protected int historyCount = 0;
	/**
	 * Subtracted from each offline record's calories; nothing in this class changes it from 0.
	 */
	protected double startCalories = 0;

	/**
	 * Timer of the current device path, either connect retries or an error check; cancelled and
	 * nulled in many places, so every use checks for null.
	 */
	protected Timer timer;
	/**
	 * One-shot connection timeout started by processConnectionStart.
	 */
	protected Timer connectTimer;

	protected HomeActivity homeActivity;
	/**
	 * Created once in onStart and shown by processConnectionStart.
	 */
	protected AlertDialog connectionProgressDialog;
	/**
	 * Error-check rounds since data last arrived; at 5 the sync gives up.
	 */
	protected int reconnectionCounter = 0;

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case ZALBEFEN_SYNC_STARTED_MESSAGE:
					hideConnectionProgressDialog();
					showProgressDialog();
					break;
			}
			// Returning false leaves the message unmarked as handled by this callback.
			return false;
		}
	});

	protected void findSync(View view) {
		syncPanel = view.findViewById(R.id.sync_panel);
		sync = (Button) view.findViewById(R.id.sync);
		sync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "--------------------");
				Log.d(TAG, "Sync button clicked.");
				Log.d(TAG, "--------------------");
				// Reset so a manual sync gets the full five error-check rounds.
				reconnectionCounter = 0;
				// Stamps now as the last sync, so onStart's 30-minute auto sync counts from this
				// click.
				updateSyncTime();
				GncUtils.GncDeviceType deviceType = GncUtils.getConnectedPedometerType(getActivity());
				switch (deviceType) {
					case MILLION_PEDOMETER:
						homeActivity.millionSync();
						break;
					case ZENCRO:
						homeActivity.readHistoryValuePelridex();
						break;
					case PRILABEX:
						startSyncPrilabex();
						break;
					case ZalbeFen2600:
					case ZalbeFen5200:
						startSyncZalbeFen();
						break;
				}

				// Any known type, including one with no case above, starts the timeout and shows
				// the connecting dialog.
				if (deviceType != GncUtils.GncDeviceType.UNKNOWN) {
					processConnectionStart();
				}
			}
		});
	}

	/**
	 * Subclasses return false to stop onStart from clicking sync automatically.
	 */
	protected boolean isAutoSync() {
		return true;
	}

	private void showConnectionErrorDialog() {
		Log.d(TAG, "--------------------");
		Log.d(TAG, "Connection error dialog.");
		Log.d(TAG, "--------------------");

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
				getActivity());
		myAlertDialog.setTitle(R.string.dialog_title_could_not_connect);
		myAlertDialog.setMessage(R.string.dialog_message_no_device_data);
		// Dismissed before the alert appears, so the connecting dialog, which the user cannot
		// cancel, does not stay open behind it.
		hideConnectionProgressDialog();
		myAlertDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The fragment may be detached by the time OK is tapped, so HomeActivity
						// restarts only while an activity exists.
						if (getActivity() != null) {
							startActivity(new Intent(getActivity(),
									HomeActivity.class));
						}
					}
				});
		myAlertDialog.show();
	}

	/**
	 * Records fill consecutive 10-minute slots from the response date; Reserved records are
	 * skipped and do not advance the clock. Example: date 08:00 with Daily, Reserved, Sleep gives
	 * slots 08:00–08:10 and 08:10–08:20. A slot starting at or after now is not saved but still
	 * advances the clock.
	 */
	private void processZalbeFenSyncResponse(SportsDataCurveGraphResponse response) {
		if (response != null && response.getRecords() != null) {
			Calendar now = Calendar.getInstance();
			Calendar startTime = Calendar.getInstance();
			startTime.setTimeInMillis(response.getDate());
			String address = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
			GncUtils.GncDeviceType deviceType = GncUtils.getConnectedPedometerType(getActivity());
			for (ActivityRecord record : response.getRecords()) {
				if (record.getMode() != ActivityRecord.ActivityMode.Reserved) {
					Calendar endTime = (Calendar) startTime.clone();
					endTime.add(Calendar.MINUTE, 10);
					if (startTime.getTimeInMillis() < now.getTimeInMillis()) {
						saveZalbeFenRecord(address, deviceType, startTime, endTime, record);
					}
					startTime = endTime;

					// Stores the response's start date, not the slot end, and writes the same
					// value for every non-Reserved record.
					GncUtils.updateLastSyncTime(getActivity(), response.getDate());
				}
			}
		}
	}

	private void saveZalbeFenRecord(String address, GncUtils.GncDeviceType deviceType, Calendar startTime, Calendar endTime, ActivityRecord record) {
		String id = getCurrentMeasurementId(startTime.getTimeInMillis(), endTime.getTimeInMillis());
		Session.Type sessionType;
		// Daily and Sports modes count as steps; every other non-Reserved mode is saved as sleep.
		if (record.getMode() == ActivityRecord.ActivityMode.DailyMode || record.getMode() == ActivityRecord.ActivityMode.SportsMode) {
			sessionType = Session.Type.Steps;
		} else {
			sessionType = Session.Type.Sleep;
		}

		// Step records with zero steps are dropped; sleep records are always saved.
		if (sessionType != Session.Type.Steps || record.getSteps() != 0) {
			// Stored stride is truncated to whole centimetres.
			int strideInCm = Float.valueOf(AccessPreferences.get(getActivity(), "stride_length", 0.0f)).intValue();
			double weight = AccessPreferences.get(getActivity(), "weight", 0.0f);

			int steps = record.getSteps();
			// Metres by integer division: stride 75 cm and 1000 steps give 75000 / 100 = 750 m.
			int distance = strideInCm * steps;
			distance /= 100;
			// Weight truncated to int, times steps, times stride in metres, times 0.78, over 1000.
			// Example: weight 70.5 becomes 70; 70 × 1000 × 0.75 = 52500, × 0.78 = 40950, / 1000 =
			// 40.95.
			double calories = ((int) weight * steps * (strideInCm / 100.0)) * 0.78 / 1000.0;

			// Each record gets its own session before its row is saved.
			session = createSession(startTime, endTime, sessionType);
			saveStepsRow(id, address, deviceType.toString(),
					startTime.getTimeInMillis(), endTime.getTimeInMillis(), calories, distance, steps, sessionType);
		}
	}

	private void showNotLoadedDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
				getActivity());
		myAlertDialog.setTitle(R.string.dialog_title_no_device_data);
		myAlertDialog.setMessage(R.string.dialog_message_no_device_data);
		// Uses the dialog directly, so onStart must have created it.
		if (connectionProgressDialog.isShowing()) {
			connectionProgressDialog.dismiss();
		}
		myAlertDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(getActivity(), HomeActivity.class));
					}
				});
		myAlertDialog.show();
	}

	/**
	 * Calls connectPrilabex on the UI thread at once and then every 5 s, until a data broadcast,
	 * the timeout or cancelTimers cancels `timer`.
	 */
	private void startSyncPrilabex() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						homeActivity.connectPrilabex();
					}
				});
			}
		}, 0, PRILABEX_CONNECTION_DELAY);
	}

	/**
	 * After 45 s, unless data or a services-discovered broadcast cancels it first, this stops the
	 * device timer, closes both progress dialogs and reports the failed connection.
	 */
	private void startConnectionTimer() {
		connectTimer = new Timer();
		connectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}

						if (connectionProgressDialog.isShowing()) {
							if (historyCount == 0) {
								hideConnectionProgressDialog();
							}
						}
						hideProgressDialog();

						showConnectionErrorDialog();
					}
				});
			}
		}, GENERAL_CONNECTION_DELAY);
	}

	/**
	 * Tries zalbeFen2600Sync at once and every 13 s until it returns true, then shows the syncing
	 * dialog and stops retrying; the connection timeout keeps running until data arrives.
	 */
	private void startSyncZalbeFen() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (homeActivity.zalbeFen2600Sync()) {
							hideConnectionProgressDialog();
							showProgressDialog();
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
						}
					}
				});
			}
		}, 0, ZALBEFEN_CONNECTION_DELAY);
	}

	/**
	 * One-shot check 20 s after data, stopped by cancelTimers when the sync finishes first. The
	 * round that raises the counter to 5 (for example 4 → 5) disconnects, fills missing goals and
	 * reports no data. Rounds before that restart the whole ZalbeFen connection only for that
	 * device set; for other sets nothing more happens.
	 */
	private void startSyncErrorCheckTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, String.format("Connection attempt %d", reconnectionCounter));
						reconnectionCounter++;
						if (reconnectionCounter >= 5) {
							homeActivity.disconnectZalbeFen();
							homeActivity.addMissingGoals();
							showNotLoadedDialog();
						} else {
							GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(getActivity());
							if (deviceSet == GncUtils.DeviceSet.ZalbeFen) {
								hideProgressDialog();
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								// Recovers the last sync time before the new attempt starts.
								homeActivity.recoverZalbeFenLastSyncTime();

								startSyncZalbeFen();
								// Also resets `historyCount`, restarts the timeout and shows the
								// connecting dialog again.
								processConnectionStart();
							}
						}
					}
				});
			}
		}, READ_DATA_ERROR_DELAY);
	}

	/**
	 * Runs after the device-specific start, so the first connect attempt is already scheduled when
	 * the dialog opens.
	 */
	private void processConnectionStart() {
		historyCount = 0;
		homeActivity.cl = HomeActivity.callingClass.DailyActivitySyncData;
		startConnectionTimer();
		connectionProgressDialog.show();
	}

	/**
	 * Nulling after cancel lets the null checks elsewhere tell that no timer runs.
	 */
	private void cancelTimers() {
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void showProgressDialog() {
		// Reached from timer and handler callbacks; the guard keeps getChildFragmentManager from
		// being used while the fragment is detached.
		if (isAdded()) {
			ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager()
					.findFragmentByTag(TAG_SYNC_DIALOG);

			// A dialog already visible under the tag is kept, so repeated calls do not stack
			// dialogs.
			if (progressDialogFragment == null || !progressDialogFragment.isVisible()) {
				progressDialogFragment = ProgressDialogFragment.New(
						getString(R.string.dialog_title_syncing),
						getString(R.string.dialog_message_syncing));
				progressDialogFragment.show(getChildFragmentManager(),
						TAG_SYNC_DIALOG);
			}
		}
	}

	private void showClearDataProgressDialog() {
		ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager()
				.findFragmentByTag(TAG_CLEAR_DATA_PROGRESS_DIALOG);

		if (progressDialogFragment == null || !progressDialogFragment.isVisible()) {
			progressDialogFragment = ProgressDialogFragment.New(
					null,
					getString(R.string.dialog_message_clear_data));
			progressDialogFragment.show(getChildFragmentManager(),
					TAG_CLEAR_DATA_PROGRESS_DIALOG);
		}
	}

	/**
	 * Same key that onStart reads for the 30-minute auto sync interval.
	 */
	private void updateSyncTime() {
		Calendar now = Calendar.getInstance();
		AccessPreferences.commit(getActivity(), "million_last_sync_time", now.getTimeInMillis());
	}

	private void hideProgressDialog() {
		ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager()
				.findFragmentByTag(TAG_SYNC_DIALOG);

		// Dismisses the found dialog whether or not it is visible.
		if (progressDialogFragment != null) {
			progressDialogFragment.dismiss();
		}
	}

	private void hideClearDataProgressDialog() {
		ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager()
				.findFragmentByTag(TAG_CLEAR_DATA_PROGRESS_DIALOG);

		if (progressDialogFragment != null) {
			progressDialogFragment.dismiss();
		}
	}

	private void hideConnectionProgressDialog() {
		if (connectionProgressDialog != null && connectionProgressDialog.isShowing()) {
			connectionProgressDialog.dismiss();
		}
	}

	private void showClearDataConfirmationDialog() {
		Log.d(TAG, "SHOW CLEAR DATA DIALOG");
		ClearDataConfirmationDialogFragment clearDataDialogFragment = ClearDataConfirmationDialogFragment.New(R.string.title_clear_data, R.string.label_clear_data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The DATA_RESET_FINISHED broadcast closes this progress dialog.
				showClearDataProgressDialog();
				homeActivity.clearZalbeFenData();
			}
		});

		clearDataDialogFragment.show(getChildFragmentManager(), TAG_CLEAR_DATA_DIALOG);
	}

	private void showClearDataFinishedDialog() {
		AlertDialogFragment alertDialogFragment = AlertDialogFragment.New(
				null,
				getString(R.string.dialog_message_clear_data_finished),
				new DialogInterface.OnClickListener() {
					// Empty listener: OK only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},
				null
		);
		alertDialogFragment.show(getChildFragmentManager(), TAG_CLEAR_DATA_FINISHED_DIALOG);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The host must be a HomeActivity, or this cast throws.
		homeActivity = (HomeActivity) getActivity();

		// Confugure receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelridex.bt.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.pelridex.bt.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.pelridex.bt.dq_DATA");
		intentFilter.addAction("com.pelridex.bt.ls_DATA");
		intentFilter.addAction("com.pelridex.bt.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("offline_data_recieved_prilabex");
		intentFilter.addAction("action_refresh");
		intentFilter.addAction("million_services_discovered");
		intentFilter.addAction("com.drarilio.bluetooth.le.freerun.ZALBEFEN_SYNC_FINSHED");
		intentFilter.addAction("com.drarilio.bluetooth.le.freerun.GET_FREERUN_SPORTS_DATA_CURVE_GRAPH_OK");
		intentFilter.addAction("com.drarilio.bluetooth.le.freerun.DATA_RESET_REQUIRED");
		intentFilter.addAction("com.drarilio.bluetooth.le.freerun.DATA_RESET_FINISHED");
		intentFilter.addAction("com.drarilio.bluetooth.le.freerun.SET_DEVICE_TIME_FINISHED");
		intentFilter.addAction("com.drarilio.actions.start_sync");

		// Register our receiver
		if (homeActivity != null) {
			// Registered on the activity and unregistered in onStop, so broadcasts reach the
			// receiver only while the fragment is started.
			homeActivity.registerReceiver(bleViddonBroadcastReceiver, intentFilter);
		}


		// Create progress dialog for pedometer connection and reading data, once: a shown one
		// stays the one that the sync's timers and receiver dismiss
		if (connectionProgressDialog == null)
			createConnectionProgressDialog();

		// Initialize timer, unless a sync's timer runs on
		if (timer == null)
			timer = new Timer();

		// init calories count
		currentCalories = 0;

		// If a Million or ZalbeFen pedometer is connected, sync automatically at most every 30 minutes
		GncUtils.GncDeviceType deviceType = GncUtils.getConnectedPedometerType(getActivity());
		if (deviceType == GncUtils.GncDeviceType.MILLION_PEDOMETER
				|| deviceType == GncUtils.GncDeviceType.ZalbeFen2600
				|| deviceType == GncUtils.GncDeviceType.ZalbeFen5200) {
			long prevSyncTime = AccessPreferences.get(getActivity(), "million_last_sync_time", 0L);
			Calendar now = Calendar.getInstance();
			// With no stored time the default 0 always passes. Example: last sync 10:00 skips at
			// 10:29 and fires at 10:30, when 1,800,000 ms have passed.
			if (isAutoSync() && (now.getTimeInMillis() - prevSyncTime) >= 30 * 60 * 1000) {
				sync.performClick();
				// The click has already stamped the time; this writes now again.
				AccessPreferences.commit(getActivity(), "million_last_sync_time", now.getTimeInMillis());
			}
		}
	}

	private void createConnectionProgressDialog() {
		connectionProgressDialog = new ProgressDialog(getActivity());
		// The user cannot cancel it; only the timers and receiver close it.
		connectionProgressDialog.setCancelable(false);
		connectionProgressDialog.setTitle(R.string.title_connecting);
		connectionProgressDialog.setMessage(getString(R.string.label_connecting));
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unregister our receiver
		homeActivity.unregisterReceiver(bleViddonBroadcastReceiver);
	}

	/** A sync's timers run while the app is away and end with the fragment. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the repeating connect tasks from firing once the fragment is gone.
		cancelTimers();
	}

	@Override
	protected double getCalories() {
		// Running total built up by the hourly and offline record handlers below.
		return currentCalories;
	}

	@Override
	protected Integer getDeviceId() {
		String address = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
		// The stored address is split at colons before the id is derived.
		return GncUtils.getDeviceId(address.split(":"));
	}

	protected String getCurrentMeasurementId(long beginDate, long endDate) {
		String address = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
		// Address "X" with times 1000 and 2000 gives "X_1000_2000"; the same slot always maps to
		// the same id, so a resync updates the row instead of adding one.
		return String.format(Locale.getDefault(), "%s_%d_%d", address, beginDate, endDate);
	}

	@SuppressLint("SimpleDateFormat")
	private long getLongTime(final String t) {
		// Parsed in the default time zone; on a parse failure the current time from new Date() is
		// returned instead.
		DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date();
		try {
			d = f.parse(t);
		} catch (ParseException e) {
		}
		return d.getTime();
	}

	private void saveStepsRow(final String id, final String address, final String deviceType, final long beginTime, final long endTime,
					  final double calories, final int distance, final int steps) {
		// Saves with session type Steps.
		saveStepsRow(id, address, deviceType, beginTime, endTime, calories, distance, steps, Session.Type.Steps);
	}

	private void saveStepsRow(final String id, final String address, final String deviceType, final long beginTime, final long endTime,
					  final double calories, final int distance, final int steps, Session.Type sessionType) {
		Steps step = new Steps();
		// Links the row to whichever session was created most recently.
		step.setSession(session);
		step.setId(id);
		step.setDeviceType(deviceType);
		step.setStartTimeMillis(beginTime);
		step.setEndTimeMillis(endTime);
		step.setNumberOfSteps(steps);
		step.setCalories(calories);
		step.setDistanceInMeter(distance);
		// createOrUpdate keys on the id, so a slot already stored is overwritten.
		try {
			((StepsDAO) DatabaseSingleton.getManager().getDAO(Steps.class)).createOrUpdate(step);
		} catch (Exception e) {
			// On a database failure the row is lost and only a toast reports it.
			Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The GP-5562's half hours, which its sync keeps in the pedometer SDK's store (steps, calories
	 * and distance in metres, rows of each type in the same order), become Steps rows.
	 */
	private void saveMillionRecords() {
		HalfHourDAO halfHours = new HalfHourDAO(getActivity());
		// Calories and distances are read at the steps index, so they need at least as many
		// entries as steps.
		List<HalfHourBean> steps = halfHours.getValues(1);
		List<HalfHourBean> calories = halfHours.getValues(2);
		List<HalfHourBean> distances = halfHours.getValues(3);
		for (int i = 0; i < steps.size(); i++) {
			Calendar startTime = Calendar.getInstance();
			// ":00" fills in the seconds that getLongTime's pattern expects.
			startTime.setTimeInMillis(getLongTime(steps.get(i).date + ":00"));
			Calendar endTime = (Calendar) startTime.clone();
			endTime.add(Calendar.MINUTE, 30);
			session = createSession(startTime, endTime, Session.Type.Steps);
			saveStepsRow(getCurrentMeasurementId(startTime.getTimeInMillis(), endTime.getTimeInMillis()),
					AccessPreferences.get(getActivity(), "bracelet.uuid", ""),
					AccessPreferences.get(getActivity(), "bracelet.name", ""),
					startTime.getTimeInMillis(), endTime.getTimeInMillis(), Double.parseDouble(calories.get(i).value),
					Integer.parseInt(distances.get(i).value), Integer.parseInt(steps.get(i).value));
		}
	}

	/**
	 * Called when a sync finishes or reaches its record count.
	 */
	public abstract void showData();

	/**
	 * Dispatches on the action; registered actions not matched below have no effect here.
	 */
	private final BroadcastReceiver bleViddonBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.drarilio.bluetooth.le.freerun.GET_FREERUN_SPORTS_DATA_CURVE_GRAPH_OK")) {
				// Data arrived, so the error-check rounds start over.
				reconnectionCounter = 0;

				hideConnectionProgressDialog();
				// Stops connect retries and the timeout before the records are saved.
				cancelTimers();

				if (intent.hasExtra("com.drarilio.bluetooth.le.EXTRA_DATA")) {
					SportsDataCurveGraphResponse response = intent.getParcelableExtra("com.drarilio.bluetooth.le.EXTRA_DATA");
					if (response != null) {
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(response.getDate());
						processZalbeFenSyncResponse(response);
					}
				}

				// Disconnect pedometer
				homeActivity.disconectZalbeFenIfNeeded();

				// If ZALBEFEN_SYNC_FINSHED arrives within 20 s, its cancelTimers stops this check.
				startSyncErrorCheckTimer();
			} else if (action.equals("com.drarilio.actions.start_sync")) {
				// Replays the button so the whole click path runs, including the timeout and
				// dialog.
				sync.performClick();
			} else if (action.equals("million_services_discovered")) {
				// Services found, so the timeout stops and the syncing dialog replaces the
				// connecting one.
				if (connectTimer != null) {
					connectTimer.cancel();
					connectTimer = null;
				}
				hideConnectionProgressDialog();
				showProgressDialog();
			} else if (action.equals("com.drarilio.bluetooth.le.freerun.DATA_RESET_REQUIRED")) {
				Log.d(TAG, "DATA RESET REQUIRED");

				// Stops the sync completely and asks the user whether to clear the device data.
				reconnectionCounter = 0;
				hideConnectionProgressDialog();
				hideProgressDialog();
				cancelTimers();
				showClearDataConfirmationDialog();
			} else if (action.equals("com.drarilio.bluetooth.le.freerun.DATA_RESET_FINISHED")) {
				hideClearDataProgressDialog();
				showClearDataFinishedDialog();
				// After clearing, the device time is reset; SET_DEVICE_TIME_FINISHED then
				// disconnects.
				homeActivity.resetZalbeFenTime();
			} else if (action.equals("com.drarilio.bluetooth.le.freerun.SET_DEVICE_TIME_FINISHED")) {
				homeActivity.disconnectZalbeFen();
			} else if (action.equals("action_refresh") ||
				action.equals("com.drarilio.bluetooth.le.freerun.ZALBEFEN_SYNC_FINSHED")) {

				// Both actions end a sync; only action_refresh first saves the half-hour records.
				cancelTimers();
				if (action.equals("action_refresh")) {
					saveMillionRecords();
				}

				homeActivity.addMissingGoals();
				hideConnectionProgressDialog();
				hideProgressDialog();
				showData();
			} else if ("com.pelridex.bt.ls_DATA".equals(action)) {
				// Hourly record: both timers stop while it is stored.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (connectTimer != null) {
					connectTimer.cancel();
					connectTimer = null;
				}
				ViddonResponse pelridex = null;
				try {
					pelridex = new ViddonResponse(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Rows already in the record's time range are deleted first, so resyncing an hour
				// does not duplicate it.
				if (pelridex != null) {
					// 删掉原来的
					try {
						((StepsDAO) DatabaseSingleton.getManager().getDAO(Steps.class)).deleteStepsInTimeRange(pelridex.beginDate, pelridex.endDate);
					} catch (Exception e) {
						Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
					}
					// The first hour starts a new session and a new calorie total; the last hour
					// ends that session.
					if (pelridex.isFirstHour()) {
						session = createSession(pelridex.beginDate);
						currentCalories = 0;

					}

					String id = getCurrentMeasurementId(pelridex.beginDate.getTimeInMillis(), pelridex.endDate.getTimeInMillis());
					// Calories add distance / 10 per record, so each row holds the total since the
					// first hour: distances 200 then 300 store 20.0 then 50.0.
					currentCalories = currentCalories + (pelridex.distance / 10.0);
					saveStepsRow(id, AccessPreferences.get(getActivity(), "bracelet.uuid", ""),
							AccessPreferences.get(getActivity(), "bracelet.name", ""),
							pelridex.beginDate.getTimeInMillis(),
							pelridex.endDate.getTimeInMillis(), currentCalories, (int) pelridex.distance, pelridex.steps);
					historyCount++;
					if (pelridex.isLastHour()) {
						endSession(pelridex.endDate.getTimeInMillis());
						homeActivity.addMissingGoals();
						currentCalories = 0;
					}

					// Restarted after every record, so it fires only 20 s after the last one.
					startSyncErrorCheckTimer();

					// 24 records a day for 7 days end the sync.
					if (historyCount == 24 * 7) {
						connectionProgressDialog.dismiss();
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						showData();
					}
				}
			} else if ("offline_data_recieved_prilabex".equals(action)) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (connectTimer != null) {
					connectTimer.cancel();
					connectTimer = null;
				}
				// Offline record: each one gets its own session and calories.
				PrilabexResponse prilabex = new PrilabexResponse(intent);
				session = createSession(prilabex.beginDate);
				currentCalories = 0;
				// Pace count times the loaded stride, over 100: 1000 paces and stride 70 give
				// distance 700 and calories 70.
				double distance = (prilabex.paceCount * new StrideProvider(getActivity()).load().getDouble()) / 100.0;
				currentCalories = distance / 10.0;
				String id = getCurrentMeasurementId(prilabex.beginDate.getTimeInMillis(), prilabex.endDate.getTimeInMillis());
				saveStepsRow(id, AccessPreferences.get(getActivity(), "bracelet.uuid", ""),
						AccessPreferences.get(getActivity(), "bracelet.name", ""),
						prilabex.beginDate.getTimeInMillis(),
						prilabex.endDate.getTimeInMillis(), currentCalories - startCalories, (int) distance, prilabex.paceCount);
				// Shows the not-loaded dialog if 20 s pass with no further record; the next record
				// cancels it at the top of this branch.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								homeActivity.addMissingGoals();
								showNotLoadedDialog();
							}
						});
					}
				}, READ_DATA_ERROR_DELAY);
				historyCount++;
				endSession(prilabex.endDate.getTimeInMillis());
				homeActivity.addMissingGoals();
				// Seven offline records end the sync.
				if (historyCount == 7) {
					hideProgressDialog();
					connectionProgressDialog.dismiss();
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					showData();
				}
			} else if ("com.pelridex.bt.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Services found, so the hourly history is requested; ls_DATA broadcasts carry the
				// replies.
				homeActivity.readHistoryValuePelridex();
			}
		}
	};
}
