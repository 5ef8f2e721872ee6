/*
 * Maps a date mode and a chart-specific button selector to a label pattern.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;

import java.text.SimpleDateFormat;

public interface IFormatFactory {
    SimpleDateFormat getFormatter(DatePickerFragmentBase.DateMode dateMode, Object button_selector);
}
