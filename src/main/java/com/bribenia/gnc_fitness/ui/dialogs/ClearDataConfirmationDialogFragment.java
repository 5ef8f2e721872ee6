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
    private int labelResourceId;
    private int titleResourceId;

    /**
     * Both ids must be valid string resources, because setTitle and setMessage take them as
     * resource ids.
     */
    public static ClearDataConfirmationDialogFragment New(int titleResourceId, int labelResourceId,
			DialogInterface.OnClickListener okListener)
	{
		ClearDataConfirmationDialogFragment result = new ClearDataConfirmationDialogFragment();
		result.titleResourceId = titleResourceId;
        result.labelResourceId = labelResourceId;
		result.okListener = okListener;
		return result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		return builder.
                setTitle(this.titleResourceId).
                setMessage(this.labelResourceId).
                setPositiveButton(android.R.string.ok, this.okListener).
                create();
	}
}
