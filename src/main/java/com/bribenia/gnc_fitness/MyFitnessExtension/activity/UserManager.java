/*
 * Offers a list of user-account actions and logs their results in a scrolling text view. A tap
 * maps the row position to an Action and calls the matching private method. Most of these start
 * one asynchronous call through the user info manager and keep it in mRequest, which blocks
 * further requests until a callback clears it. getUserInfo must succeed first: its callback stores
 * the MmdkUserInfo that the update and picture actions read, and that object survives recreation
 * through the saved-instance bundle. Every callback sends failures to receivedMmdkError, and
 * onDestroy cancels a request still pending.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.data.Sex;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.user.MmdkUserInfo;
import com.velvadex.mmdk.user.MmdkUserInfoManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class UserManager  extends DataScrollActions {

    private ListAdapter mListAdapter;
    private MmdkUserInfoManager mUserManager;
    /**
     * Single in-flight request. Each starter refuses to start while it is non-null, and each
     * callback sets it back to null.
     */
    private MmdkRequest mRequest;
    /**
     * User info from the last successful getUserInfo. updateUserInfo edits this same object before
     * sending it.
     */
    private MmdkUserInfo mUserInfo;

    private static final String USERINFO_KEY = "userInfo";
    /**
     * Instance array, not a constant despite its name. It is filled in onCreate and handed to
     * createArrayAdapter to build the rows.
     */
    private Action[] LIST = null;

    public static void show(int requestCode, Activity caller){
        caller.startActivityForResult(createIntent(caller), requestCode);
    }
    private static Intent createIntent(Activity caller){
        return new Intent(caller, UserManager.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LIST = new Action[] {
                Action.USERMANAGER_CREATE_USER,
                Action.USERMANAGER_GET_USERINFO,
                Action.USERMANAGER_UPDATE_USERINFO,
                Action.USERMANAGER_GET_USER_PROFILE_PICTURE,
                Action.USERMANAGER_UPDATE_USER_PROFILE_PICTURE};
        setEventView(false);

        if (savedInstanceState != null)
        {
            // Restoring the saved info lets the update and picture actions work after recreation
            // without another getUserInfo call.
            mUserInfo = (MmdkUserInfo) savedInstanceState.getSerializable(USERINFO_KEY);
        }
        mListAdapter = createArrayAdapter(LIST);
        setListView(mListAdapter, new MyOnItemClickListener());
        mUserManager = Mmdk.getFactory().getUserManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an unanswered request is cancelled, since every callback nulls mRequest when it
        // runs.
        if  ( mRequest != null )
        {
            mRequest.cancel();
            appendData("Cancel getUserInfo request");
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mUserInfo != null)
        {
            outState.putSerializable(USERINFO_KEY, mUserInfo);
        }
    }

    /**
     * Sends no request; it only writes two notice lines to the log.
     */
    private void createUser(){
        appendData("Create User Unavailable");
        appendData("Please see com.velvadex.example.activity.UserManager createUser() for example code");
    }
    private void getUserInfo() {
        // One request at a time: a pending one is reported instead of starting another.
        if ( mRequest != null )
        {
            appendData("Another request is in process");
        }
        else
        {
            appendData("Start getUserInfo request for SELF");
            // No user id is passed, so the request fetches the current user's own info, as the log
            // line says.
            mRequest = mUserManager.getUserInfo(new MyUserInfoCallback());
        }
    }
    private void getUserProfilePicture() {
        if ( mRequest != null )
        {
            appendData("Another request is in process");
        }
        else if ( mUserInfo == null )
        {
            appendData("No user info in memory to update");
        }
        else
        {
            appendData("Request User Profile Picture");
            mRequest = mUserManager.getProfilePicture(mUserInfo.getUserId(), new MyProfilePictureCallback());
        }
    }
    private void updateUserProfilePicture() {
        if ( mRequest != null )
        {
            appendData("Another request is in process");
        }
        else if ( mUserInfo == null )
        {
            appendData("No user info in memory to update");
        }
        else
        {
            try {
                appendData("Update User Profile Picture");

                // Get a bitmap from an asset.
                InputStream is = getAssets().open("avatar.jpg");
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                // update the user profile picture
                mUserManager.updateProfilePicture(mUserInfo.getUserId(), bitmap, new MySaveUserInfoCallback());
            } catch (IOException e) {
                appendData("IOException while reading bitmap: " + e.getMessage());
            }
        }
    }
    private void updateUserInfo() {
        if ( mRequest != null )
        {
            appendData("Another request is in process");
        }
        else if ( mUserInfo == null )
        {
            appendData("No user info in memory to update");
        }
        else
        {
            // Calendar.set(year, month, day) changes only the date fields, so the stored birthdate
            // keeps the current time of day from getInstance.
            Calendar cal = Calendar.getInstance();
            cal.set(1972, Calendar.JULY, 4);
            mUserInfo.setBirthdate(cal.getTime());

            // Each call toggles sex: MALE becomes FEMALE, while FEMALE or any other value,
            // including null, becomes MALE.
            if ( mUserInfo.getSex() == Sex.MALE)
            {
                appendData("Updated mUserInfo, set sex to Female and set birthdate");
                mUserInfo.setSex(Sex.FEMALE);
            }
            else
            {
                appendData("Updated mUserInfo, set sex to Male");
                mUserInfo.setSex(Sex.MALE);
            }

            appendData("Start updateUserInfo request");
            // The edited object itself is sent, so mUserInfo already holds the new values whatever
            // the server answers.
            mRequest = mUserManager.updateUserInfo(mUserInfo, new MySaveUserInfoCallback());
        }
    }
    /**
     * Shared error printer. Without an exception only the error type is logged; otherwise the type
     * is followed by the exception message on the same line.
     */
    private void receivedMmdkError(MmdkError error)
    {
        if ( error.getException() == null )
            appendData("Failed: " + error.getErrorType().toString());
        else
        {
            MmdkErrorType type = error.getErrorType();
            Exception except = error.getException();
            appendData("Failed: " + type.toString() + " " + except.getMessage());
        }

    }
    private class MyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter holds the labels; the action is the one at the same position.
            Action action = mActions[position];

            // An Action not matched in this chain is ignored and logs nothing.
            if (action == Action.USERMANAGER_GET_USERINFO) {
                getUserInfo();
            } else if (action == Action.USERMANAGER_UPDATE_USERINFO) {
                updateUserInfo();
            } else if (action == Action.USERMANAGER_GET_USER_PROFILE_PICTURE) {
                getUserProfilePicture();
            } else if (action == Action.USERMANAGER_UPDATE_USER_PROFILE_PICTURE) {
                updateUserProfilePicture();
            } else if (action == Action.USERMANAGER_CREATE_USER) {
                createUser();
            }
        }
    }
    private class MyUserInfoCallback implements MmdkUserInfoManager.MmdkUserInfoCallback {

        @Override
        public void onCallback(MmdkUserInfo data, MmdkError error) {
            // Cleared before anything else, so a new request may start as soon as this one has
            // answered.
            mRequest = null;
            appendData("MyUserInfoCallback: onCallback");
            if ( data != null )
            {
                // Replaces any earlier user info; the update and picture actions then use this
                // object and its user id.
                mUserInfo = data;
                appendData(mUserInfo.getUserName() + " " + mUserInfo.getUserId());
                appendData("\t" + mUserInfo.getEmail());
                appendData("\t" + mUserInfo.getUserFirstName() + " " + mUserInfo.getUserLastName());
                // Birthdate, sex, height and weight that the profile lacks show as null.
                appendData("\t" + mUserInfo.getBirthdate());
                appendData("\t" + mUserInfo.getSex());
                appendData("\t" + mUserInfo.getHeight() + " m");
                appendData("\t" + mUserInfo.getWeight() + " kg");
            }
            else
            {
                receivedMmdkError(error);
            }
        }
    }

    private class MySaveUserInfoCallback implements MmdkUserInfoManager.MmdkUserUpdateCallback{

        @Override
        public void onCallback(Boolean data, MmdkError error) {
            mRequest = null;
            appendData("MySaveUserInfoCallback: onCallback");
            // A null Boolean means the call failed and error explains why. A non-null value logs
            // success for true and "Update failed" for false.
            if ( data != null )
            {
                if ( data.booleanValue())
                    appendData("Update was successful");
                else
                    appendData("Update failed");
            }
            else
            {
                receivedMmdkError(error);
            }
        }
    }

    private class MyProfilePictureCallback implements MmdkUserInfoManager.MmdkProfilePictureCallback {

        @Override
        public void onCallback(Bitmap data, MmdkError error) {
            mRequest = null;
            appendData("MyProfilePictureCallback: onCallback");
            // A returned bitmap is neither shown nor stored; only a null result logs anything
            // beyond the header line.
            if ( data == null )
                receivedMmdkError(error);
        }
    }
}
