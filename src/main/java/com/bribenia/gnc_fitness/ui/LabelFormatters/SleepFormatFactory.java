/*
 * Returns the sleep chart's label pattern for a date mode. It always uses SleepFormatter and
 * ignores the button selector. A new SleepFormatter, and so a fresh read of the unit setting, is
 * made on each call.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;

import java.text.SimpleDateFormat;

public class SleepFormatFactory implements IFormatFactory {
    private Context context;

    public SleepFormatFactory(Context context) {
        this.context = context;
    }

    @Override
    public SimpleDateFormat getFormatter(DatePickerFragmentBase.DateMode dateMode, Object button_selector) {
        BaseFormatterFactory baseFormatterFactory = new SleepFormatter(context);
        SimpleDateFormat simpleDateFormat = null;
        switch (dateMode) {
            case Day:
                simpleDateFormat = baseFormatterFactory.getDayFormat();
                break;
            case Month:
                simpleDateFormat = baseFormatterFactory.getMonthFormat();
                break;
            // SleepFormatter has no year pattern, so Year mode returns null.
            case Year:
                simpleDateFormat = baseFormatterFactory.getYearFormat();
                break;
        }
        return simpleDateFormat;
    }
}
