/*
 * Checks where start-up leads under Robolectric: with no preferences the splash opens the wizard's
 * welcome screen, and with wizard_complete set it opens Home. A splash paused during its delay
 * starts nothing and finishes.
 */
package com.bribenia.zalbefen_fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.bribenia.zalbefen_fitness.ui.activity.SplashActivity;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.WizardWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensTheWizard() {
        AppHost host = new AppHost();
        // launch returns the splash itself; settle(600) runs the looper past its delay.
        assertTrue(host.launch() instanceof SplashActivity);
        assertTrue(host.settle(600) instanceof WizardWelcomeActivity);
        assertTrue(host.screenText().contains("Welcome"));
    }

    @Test
    public void completedWizardOpensHome() {
        AccessPreferences.commit(RuntimeEnvironment.getApplication(), "wizard_complete", true);
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.settle(600) instanceof HomeActivity);
    }

    @Test
    public void splashPausedDuringItsDelayOpensNothing() {
        // setup() takes the splash through create, start and resume, so the pause lands inside the
        // delay.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause();
        // Idles the main looper for 600 ms so any delayed start would have run by now.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Activity activity = splash.get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
