/*
 * Keeps weight as a TFloat under the "weight" key, loading with a zero TFloat default and saving
 * through the inherited ParametrProvider.save.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class WeightProvider extends ParametrProvider<TFloat> {

    public WeightProvider(Context context) {
        super(context);
    }

    public TFloat load() {
        return AccessPreferences.get(context, getKey(), new TFloat(0.0));
    }

    public String getKey() {
        return "weight";
    }
}
