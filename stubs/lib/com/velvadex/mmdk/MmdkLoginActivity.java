package com.velvadex.mmdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the fitness cloud's sign-in screen, a sign-in service that is not rebuilt: it
 * grants the user a new token at once and returns RESULT_OK.
 */
public class MmdkLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mmdk.setUserToken(UUID.randomUUID().toString());
        setResult(RESULT_OK);
        finish();
    }
}
