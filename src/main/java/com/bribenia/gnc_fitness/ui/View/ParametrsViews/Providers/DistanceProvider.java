/*
 * Keeps a Float distance under the "distance" key, loading with a default of 0.0f and saving
 * through the inherited ParametrProvider.save.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class DistanceProvider extends ParametrProvider<Float> {

    public DistanceProvider(Context context) {
        super(context);
    }

    public Float load() {
        return AccessPreferences.get(context, getKey(), 0.0f);
    }

    public String getKey() {
        return "distance";
    }
}
