/*
 * Stores a Long birthday under the "birthday" preferences key through the shared ParametrProvider
 * save, with a fixed timestamp as the load default.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class BirthdayProvider extends ParametrProvider<Long> {

    public BirthdayProvider(Context context) {
        super(context);
    }

    public Long load() {
        return AccessPreferences.get(context, getKey(), 315597600000l);//1 Jan 1980 18:00:00 GMT
    }

    public String getKey() {
        return "birthday";
    }
}
