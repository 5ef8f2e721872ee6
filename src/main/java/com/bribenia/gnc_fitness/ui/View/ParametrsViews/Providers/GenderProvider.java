/*
 * Stores gender as a string under the "gender" key.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.R;

public class GenderProvider extends ParametrProvider<String> {

    String[] values = null;

    public GenderProvider(Context context) {
        super(context);
        // Read once at construction so that load can use element 0 as its default, which means the
        // genders array needs at least one entry.
        values = context.getResources().getStringArray(R.array.genders);
    }

    public String load() {
        return AccessPreferences.get(context, getKey(), values[0]);
    }

    public String getKey() {
        return "gender";
    }
}
