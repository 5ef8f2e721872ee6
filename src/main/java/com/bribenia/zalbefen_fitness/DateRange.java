package com.bribenia.zalbefen_fitness;

import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase.DateMode;

import java.util.Calendar;

/**
 * A period [beginDate, endDate) around a date, by the date picker's mode: the whole day, month or
 * year (getRange), or one bar of that mode's chart, an hour, a day or a month (getStepRange).
 */
public class DateRange {
    public Calendar beginDate;
    public Calendar endDate;
    private final DateMode mode;

    /** The range of the date alone, until getRange or getStepRange widens it. */
    public DateRange(DateMode mode, Calendar date) {
        this.mode = mode;
        beginDate = (Calendar) date.clone();
        endDate = (Calendar) date.clone();
    }

    private DateRange(DateMode mode, Calendar begin, int field) {
        this(mode, begin);
        endDate.add(field, 1);
    }

    /** The day, month or year that holds the date. */
    public DateRange getRange() {
        switch (mode) {
            case Month:
                return new DateRange(mode, Converter.getBeginOfMonth(beginDate), Calendar.MONTH);
            case Year:
                return new DateRange(mode, Converter.getBeginOfYear(beginDate), Calendar.YEAR);
            default:
                return new DateRange(mode, Converter.getBeginOfDay(beginDate), Calendar.DAY_OF_MONTH);
        }
    }

    /** The hour of a day, the day of a month or the month of a year that holds the date. */
    public DateRange getStepRange() {
        switch (mode) {
            case Month:
                return new DateRange(mode, Converter.getBeginOfDay(beginDate), Calendar.DAY_OF_MONTH);
            case Year:
                return new DateRange(mode, Converter.getBeginOfMonth(beginDate), Calendar.MONTH);
            default:
                Calendar hour = (Calendar) beginDate.clone();
                hour.set(Calendar.MINUTE, 0);
                hour.set(Calendar.SECOND, 0);
                hour.set(Calendar.MILLISECOND, 0);
                return new DateRange(mode, hour, Calendar.HOUR_OF_DAY);
        }
    }
}
