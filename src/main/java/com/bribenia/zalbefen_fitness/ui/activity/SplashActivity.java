/*
 * Starts the app: it begins the crash-reporting session, initialises the shared database, loads
 * the stored pedometer UUID, optionally starts a test timer service, and then shows the splash
 * layout. Each resume schedules a task to run 500 ms later. If the wizard is complete, that task
 * opens HomeActivity, otherwise the welcome wizard, and it finishes the splash either way. A pause
 * sets a flag that the task checks, so leaving the splash early suppresses the launch but still
 * finishes it.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bugsense.trace.BugSenseHandler;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.Settings;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.WizardWelcomeActivity;
import com.zalbefen.bledevice.GncUtils;
import com.zalbefen.bledevice.TestTimerService;

/**
 * Base splash activity.
 */
public class SplashActivity extends Activity {

    private SplashActivity context;
    /**
     * Cleared on resume and set on pause; the delayed task reads it on the main thread.
     */
    private boolean isLaunchCancelled;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this, Settings.BugSenseKey);
        DatabaseSingleton.init(this);
        // The steps, distance and time totals count the sessions of this pedometer.
        GncUtils.pedometerUUID = AccessPreferences.get(this, "bracelet.uuid", "");
        setContentView(R.layout.splash_layout);
        context = this;
        if (Settings.startTestService)
            startService(new Intent(this, TestTimerService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLaunchCancelled = false;
        // For showing splashview.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLaunchCancelled) {
                    boolean isWizardComplete = AccessPreferences
                            .get(context, "wizard_complete", false);
                    Intent intent = new Intent(SplashActivity.this,
                            isWizardComplete ? HomeActivity.class : WizardWelcomeActivity.class);
                    startActivity(intent);
                }
                // The splash finishes even when the launch was cancelled.
                finish();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isLaunchCancelled = true;
    }
}
