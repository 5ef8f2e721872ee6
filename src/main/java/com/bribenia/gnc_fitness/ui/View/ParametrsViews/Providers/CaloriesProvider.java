/*
 * Reads and writes an Integer under the "calories" key. Its load passes 0 as the default to
 * AccessPreferences.get, and saving goes through ParametrProvider.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class CaloriesProvider extends ParametrProvider<Integer> {

    public CaloriesProvider(Context context) {
        super(context);
    }

    public Integer load() {
        return AccessPreferences.get(context, getKey(), 0);
    }

    public String getKey() {
        return "calories";
    }
}
