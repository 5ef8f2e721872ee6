/*
 * Logs the user in to the Mmdk service and, once logged in, opens WorkoutManager and finishes. If
 * a session already exists, onCreate goes straight to that step; otherwise it starts the login
 * with REQUEST_OAUTH and the reply arrives in onActivityResult. A successful reply continues the
 * same way, result code 2 shows an error dialog, and any other result just finishes. Static
 * helpers write debug and error messages under one log tag.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bribenia.zalbefen_fitness.R;
import com.velvadex.mmdk.Mmdk;

public class ShareActivity extends Activity
{
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_OAUTH = 1;
    private final int REQUEST_LOADWINDOW = 1;
    private static final String LOG_TAG = "mmdk-example";


    public ShareActivity()
    {

    }


    /**
     * Starts this activity without expecting a result.
     */
    public static void show(Activity caller)
    {
        caller.startActivity(createIntent(caller));
    }


    private static Intent createIntent(Context c)
    {
        return new Intent(c, ShareActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!Mmdk.isUserLoggedIn())
        {
            // When loginUser returns false, the error dialog is shown at once instead of waiting
            // for a result.
            if (!Mmdk.loginUser(REQUEST_OAUTH, this))
            {
                userLoginError(getString(R.string.login_error_fail));
            }
        }
        else
        {
            userLoggedIn();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        switch (requestCode)
        {
            case REQUEST_OAUTH:
                if (resultCode == RESULT_OK)
                {
                    userLoggedIn();
                }
                else if (resultCode == 2)
                {
                    // The code defaults to 0 when the extra is missing, and it is formatted into
                    // the error message.
                    int code = data.getIntExtra("errorCode", 0);
                    userLoginError(getString(R.string.login_error_msg, code));
                }
                else
                {
                    // Any other result, such as a cancelled login, closes the screen with no
                    // message.
                    finish();
                }
                break;
        }
    }


    private void userLoginError(String msg)
    {

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog's only button finishes the activity, so a login error ends the share
                // flow.
                finish();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.login_error)
            .setMessage(msg)
            .setNeutralButton(R.string.ok, clickListener)
            .create();
        dialog.show();
    }


    private void userLoggedIn()
    {

        // WorkoutManager is started for a result, but this activity finishes right away and does
        // not wait for that result.
        WorkoutManager.show(REQUEST_LOADWINDOW,ShareActivity.this);
        finish();
    }


    public static void log(String msg)
    {
        Log.d(LOG_TAG, msg);
    }


    /**
     * All exception overloads log at error level; the throwable-only form logs an empty message
     * together with the stack trace.
     */
    public static void exception(String msg)
    {
        Log.e(LOG_TAG, msg);
    }


    public static void exception(Throwable tr)
    {
        Log.e(LOG_TAG, "", tr);
    }


    public static void exception(String msg, Throwable tr)
    {
        Log.e(LOG_TAG, msg, tr);
    }
}
