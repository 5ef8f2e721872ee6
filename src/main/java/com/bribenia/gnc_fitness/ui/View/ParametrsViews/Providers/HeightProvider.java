/*
 * Keeps height as a TFloat under the "height" key. Load defaults to Settings.default_height_cm cut
 * to an int before wrapping. StrideProvider reads this same key directly when deriving a stride.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.Settings;

public class HeightProvider extends ParametrProvider<TFloat> {

    public HeightProvider(Context context) {
        super(context);
    }

    public TFloat load() {
        return AccessPreferences.get(context, getKey(), new TFloat(Settings.default_height_cm.intValue()));
    }

    public String getKey() {
        return "height";
    }
}
