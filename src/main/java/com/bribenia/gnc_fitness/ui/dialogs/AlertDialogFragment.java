/*
 * Builds an alert dialog from a title, a message and up to two click listeners. New stores all
 * four in fields, and onCreateDialog reads them when the dialog is built, leaving out any title or
 * button whose value is null.
 */
package com.bribenia.gnc_fitness.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment
{
	protected DialogInterface.OnClickListener okListener, cancelListener;
	protected String title, message;

	public static final AlertDialogFragment New(String title,
			String message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener)
	{
		AlertDialogFragment result = new AlertDialogFragment();
		result.okListener = okListener;
		result.cancelListener = cancelListener;
		result.title = title;
		result.message = message;
		return result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(this.message);
		// A null title leaves the dialog without a title, while the message is always passed to
		// the builder, even when it is null.
		if (title != null)
			builder.setTitle(this.title);

		// Each button is added only when its listener was given, so passing null for both
		// listeners gives a dialog with no buttons.
		if (this.okListener != null)
			builder.setPositiveButton(android.R.string.ok, this.okListener);

		if (this.cancelListener != null)
			builder.setNegativeButton(android.R.string.cancel, this.cancelListener);

		return builder.create();
	}
}
