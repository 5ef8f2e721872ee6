/*
 * Base for the parameter providers. Subclasses supply a preferences key and a typed load, while
 * save writes any value under that key with AccessPreferences.commit.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IParametrProcessor;

public abstract class ParametrProvider<T> implements IParametrProcessor<T> {
    /**
     * Context passed to every AccessPreferences call.
     */
    protected Context context;

    public ParametrProvider(Context context) {
        this.context = context;
    }

    public void save(T v) {
        AccessPreferences.commit(context, getKey(), v);
    }

    public abstract String getKey();

    public abstract T load();
}
