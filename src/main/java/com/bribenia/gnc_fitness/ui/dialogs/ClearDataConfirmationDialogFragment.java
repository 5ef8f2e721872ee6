package com.bribenia.gnc_fitness.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Confirmation dialog showing only an OK button; cancelling comes from back or an outside touch,
 * since no negative button is added.
 */
public class ClearDataConfirmationDialogFragment extends DialogFragment
{
	private DialogInterface.OnClickListener okListener;

    /**
     * Both ids must be valid string resources, because setTitle and setMessage take them as
     * resource ids. They are kept in the arguments, which Android gives back when it recreates
     * the dialog, such as after a rotation.
     */
    public static ClearDataConfirmationDialogFragment New(int titleResourceId, int labelResourceId,
			DialogInterface.OnClickListener okListener)
	{
		ClearDataConfirmationDialogFragment result = new ClearDataConfirmationDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("titleResourceId", titleResourceId);
		arguments.putInt("labelResourceId", labelResourceId);
		result.setArguments(arguments);
		result.okListener = okListener;
		return result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		return builder.
                setTitle(getArguments().getInt("titleResourceId")).
                setMessage(getArguments().getInt("labelResourceId")).
                setPositiveButton(android.R.string.ok, this.okListener).
                create();
	}
}
