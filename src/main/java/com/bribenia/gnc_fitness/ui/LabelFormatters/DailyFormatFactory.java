/*
 * Picks the label formatter for the daily-activity chart. The selected button names the metric and
 * the date mode names the time span. Each call builds a fresh metric formatter, which reads the
 * unit setting, then asks it for the day, month or year pattern.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartDailyActivityFragment;

import java.text.SimpleDateFormat;

public class DailyFormatFactory implements IFormatFactory {
    private Context context;

    public DailyFormatFactory(Context context) {
        this.context = context;
    }

    @Override
    public SimpleDateFormat getFormatter(DatePickerFragmentBase.DateMode dateMode, Object button_selector) {

        // The selector must be a ChartDailyActivityFragment.buttons_state. Any other type throws
        // ClassCastException, and null throws NullPointerException at the switch.
        ChartDailyActivityFragment.buttons_state selectedButton = (ChartDailyActivityFragment.buttons_state) button_selector;
        BaseFormatterFactory baseFormatterFactory = null;
        switch (selectedButton) {
            case activity_level:
                baseFormatterFactory = new ActivityFormatter(context);
                break;
            case steps:
                baseFormatterFactory = new StepsFormatter(context);
                break;
            case calories:
                baseFormatterFactory = new CaloriesFormatter(context);
                break;
            case distance:
                baseFormatterFactory = new DistanceFormatter(context);
                break;
        }
        SimpleDateFormat simpleDateFormat = null;
        // A button value outside the four handled cases leaves no formatter, so the method returns
        // null.
        if (baseFormatterFactory != null) {
            switch (dateMode) {
                case Day:
                    simpleDateFormat = baseFormatterFactory.getDayFormat();
                    break;
                case Month:
                    simpleDateFormat = baseFormatterFactory.getMonthFormat();
                    break;
                case Year:
                    simpleDateFormat = baseFormatterFactory.getYearFormat();
                    break;
            }
        }
        return simpleDateFormat;
    }
}
