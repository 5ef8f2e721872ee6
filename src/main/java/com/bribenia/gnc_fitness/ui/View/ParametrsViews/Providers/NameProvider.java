/*
 * Keeps the personal name string under the "personal_name" key, loading through
 * AccessPreferences.get and saving through the inherited ParametrProvider.save.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class NameProvider extends ParametrProvider<String> {

    public NameProvider(Context context) {
        super(context);
    }

    public String load() {
        return AccessPreferences.get(context, getKey(), "");
    }

    public String getKey() {
        return "personal_name";
    }
}
