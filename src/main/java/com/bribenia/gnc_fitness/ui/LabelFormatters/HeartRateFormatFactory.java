/*
 * Picks the label formatter for the heart-rate chart from the selected button and the date mode;
 * it shares CaloriesFormatter with the daily-activity chart. Each call builds a new formatter,
 * which reads the unit setting, then asks it for the day, month or year pattern.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartHeartRateFragment;

import java.text.SimpleDateFormat;

public class HeartRateFormatFactory implements IFormatFactory {
    private Context context;

    public HeartRateFormatFactory(Context context) {
        this.context = context;
    }

    @Override
    public SimpleDateFormat getFormatter(DatePickerFragmentBase.DateMode dateMode, Object button_selector) {

        // The selector must be a ChartHeartRateFragment.buttons_state. Another type throws
        // ClassCastException, and null throws NullPointerException at the switch.
        ChartHeartRateFragment.buttons_state selectedButton = (ChartHeartRateFragment.buttons_state) button_selector;
        BaseFormatterFactory baseFormatterFactory = null;
        switch (selectedButton) {
            case heart_rate:
                baseFormatterFactory = new HeartRateFormatter(context);
                break;
            case calories:
                baseFormatterFactory = new CaloriesFormatter(context);
                break;
            case workout:
                baseFormatterFactory = new WorkoutFormatter(context);
                break;
        }
        SimpleDateFormat simpleDateFormat = null;
        // Any button value without a case here leaves no formatter, so the result is null.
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
