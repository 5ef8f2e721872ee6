/*
 * Static helpers for input screens: one hides the soft keyboard for a view's window, and the other
 * moves focus to a given view.
 */
package com.bribenia.gnc_fitness.wizard;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class FragmentActivityWithKeyBoard extends FragmentActivity {

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown, and the view only supplies the window
        // token.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    public static void clearFocuses(View mainView) {
        // A null view is ignored.
        if (mainView != null)
            mainView.requestFocus();

    }
}
