package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

/**
 * Saves and loads one parameter under its key.
 */
public interface IParametrProcessor<T> {
    void save(T v);

    String getKey();

    /**
     * Fields call this each time a behaviour is bound, and EditText fields also call it on load().
     */
    T load();
}
