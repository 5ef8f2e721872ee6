package com.bribenia.gnc_fitness.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bribenia.zalbefen_fitness.R;

/**
 * Asks what to do with a workout that is being left: save it, discard it or stay.
 */
public class WorkoutCancellationDialogFragment extends DialogFragment
{
	protected DialogInterface.OnClickListener saveListener, discardListener, cancelListener;
	protected String title, message;

	public static final WorkoutCancellationDialogFragment New(String title,
			String message,
			DialogInterface.OnClickListener saveListener,
			DialogInterface.OnClickListener discardListener,
			DialogInterface.OnClickListener cancelListener)
	{
		WorkoutCancellationDialogFragment result = new WorkoutCancellationDialogFragment();
		result.saveListener = saveListener;
		result.discardListener = discardListener;
		result.cancelListener = cancelListener;
		result.title = title;
		result.message = message;
		return result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.btn_save_workout, saveListener)
				.setNegativeButton(R.string.btn_discard_workout, discardListener)
				.setNeutralButton(android.R.string.cancel, cancelListener)
				.create();
	}
}
