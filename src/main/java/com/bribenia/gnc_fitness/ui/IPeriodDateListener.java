package com.bribenia.gnc_fitness.ui;

import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;

import java.util.Calendar;

/**
 * Listener for period changes and the date modes it supports.
 */
public interface IPeriodDateListener {
    /**
     * Called with the new range and the mode that produced it.
     */
    void onPeriodChange(Calendar from, Calendar to, DatePickerFragmentBase.DateMode dateMode);

    /**
     * Lets callers skip modes that this listener cannot show.
     */
    boolean supportsMode(DatePickerFragmentBase.DateMode dateMode);

    /**
     * Gives callers a starting mode when the current one is not supported.
     */
    DatePickerFragmentBase.DateMode getFirstSupportedMode();
}
