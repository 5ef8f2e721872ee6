/*
 * Shows a progress dialog with an optional title and a message, both given to New and read back in
 * onCreateDialog.
 */
package com.bribenia.gnc_fitness.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment
{
	private String message;
	private String title;

	public static final ProgressDialogFragment New(String title, String message)
	{
		ProgressDialogFragment result = new ProgressDialogFragment();
		result.title = title;
		result.message = message;
		// Cancelling is turned off here on the fragment and again on the dialog it builds, so back
		// presses and outside taps do not close it and the code that shows it must dismiss it.
		result.setCancelable(false);

		return result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ProgressDialog readDialog = new ProgressDialog(getActivity());
		readDialog.setCancelable(false);
		if (this.title != null)
			readDialog.setTitle(this.title);
		readDialog.setMessage(this.message);

		return readDialog;
	}
}
