package com.bribenia.zalbefen_fitness;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Up navigation as Android's activity manager does it (Robolectric's does nothing): the parent
 * comes back to the top and the activities above it finish. AppHost follows the start.
 */
@Implements(Activity.class)
public class ShadowUpActivity extends ShadowActivity {

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        // CLEAR_TOP makes AppHost reuse the parent and destroy every activity above it. This one
        // also finishes.
        realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        realActivity.finish();
        return true;
    }
}
