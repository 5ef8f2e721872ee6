/*
 * Keeps a Long sleep time under the "sleep_time" key, passing a fixed constant as the load default
 * and saving through ParametrProvider.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class SleepTimeProvider extends ParametrProvider<Long> {

    public SleepTimeProvider(Context context) {
        super(context);
    }

    public Long load() {
        return AccessPreferences.get(context, getKey(), 28800000l);
    }

    public String getKey() {
        return "sleep_time";
    }
}
