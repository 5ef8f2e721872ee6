/*
 * Drives a date navigator for day, month or year periods. It keeps the shown date in calendar,
 * turns it into a period for the current DateMode, shows it in a label and passes the period to
 * currentFragmentPeriodListener. The previous and next buttons move by workout day in Day mode,
 * using raw SQLite queries over session start times, and by one month or year in the other modes.
 * In every mode the move is gated on the day-based query result. onCreate must run before
 * initDateControls, which wires the buttons; update and the navigation methods then use the label
 * and buttons it found.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.R;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Фрагмент базового функционала выбора даты
 */
public  class DatePickerFragmentBase extends Fragment {

    /**
     * Collapses each session start to its local calendar day, then picks the latest such day
     * strictly before the bound passed in as epoch milliseconds. The bound is divided by 1000
     * because SQLite 'unixepoch' expects seconds.
     */
    private static final String QUERY_PREV_WORKOUT_DAY = "SELECT DISTINCT datetime(strftime('%Y-%m-%d', startTimeMillis / 1000, 'unixepoch', 'localtime')) as `date` " +
            "FROM `session` " +
            "WHERE `date` <  datetime(? / 1000, 'unixepoch', 'localtime') " +
            "ORDER BY `date` DESC " +
            "LIMIT 1";

    /**
     * Mirror of the previous-day query: the earliest local session day strictly after the bound,
     * taken in ascending order. The caller passes the end of the current day as the bound, so the
     * current day itself is never returned. The `date` values are compared as "yyyy-MM-dd
     * HH:mm:ss" text, which sorts in date order.
     */
    private static final String QUERY_NEXT_WORKOUT_DAY = "SELECT DISTINCT datetime(strftime('%Y-%m-%d', startTimeMillis / 1000, 'unixepoch', 'localtime')) as `date` " +
            "FROM `session` " +
            "WHERE `date` >  datetime(? / 1000, 'unixepoch', 'localtime') " +
            "ORDER BY `date` ASC  " +
            "LIMIT 1";

    /**
     * Label for the shown date. It may be null if the layout lacks it, but update writes to it
     * without a check.
     */
    protected TextView currentDateTextView;
    /**
     * Starts in Day mode. Only onDateModeChanged changes it, and that change always triggers
     * update.
     */
    protected DateMode dateMode = DateMode.Day;

    private SimpleDateFormat dayFormatter;
    /**
     * The date the user is viewing. onCreate truncates it to the start of today, and each
     * navigation replaces it with the new periodBegin.
     */
    protected Calendar calendar = Calendar.getInstance();
    private Button previous, next;
    /**
     * Recomputed by update and by the navigation methods. In Day mode, navigation sets periodEnd
     * to the end of the day, while update sets it to the next day.
     */
    private Calendar periodBegin, periodEnd;
    /**
     * Receives each period change. When it is null, notifyPeriodListener does nothing.
     */
    protected IPeriodDateListener currentFragmentPeriodListener;
    /**
     * Stays null if the DAO lookup in onCreate throws.
     */
    private SessionDAO sessionDAO;
    private SimpleDateFormat monthFormatter;
    private SimpleDateFormat yearFormatter;
    /**
     * Parses the text SQLite's datetime() returns, e.g. "2020-03-05 00:00:00", in the device time
     * zone, in which the queries build the value.
     */
    private final SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    /**
     * The formatters need string resources, so they are built here rather than in field
     * initialisers. calendar is then reset to midnight so that day comparisons start from a day
     * boundary.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dayFormatter = new SimpleDateFormat(getString(R.string.format_full_date), Locale.getDefault());
        monthFormatter = new SimpleDateFormat(getString(R.string.format_month_of_year), Locale.getDefault());
        yearFormatter = new SimpleDateFormat(getString(R.string.format_year), Locale.getDefault());
        try {
            sessionDAO = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        calendar = Converter.getBeginOfDay(Calendar.getInstance());
    }

    /**
     * Each of the label and the two buttons is optional in the given view. The label is filled at
     * once with calendar in the format of the current mode. The buttons forward clicks to
     * OnPreviousDate and OnNextDate.
     */
    protected void initDateControls(View convertView) {
        currentDateTextView = (TextView) convertView.findViewById(R.id.currentDate);
        if (currentDateTextView != null) {
            SimpleDateFormat dateFormat = getDateFormat(dateMode);
            currentDateTextView.setText(dateFormat.format(calendar.getTime()));
        }
        previous = (Button) convertView.findViewById(R.id.btnPrevious);
        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnPreviousDate();
                }
            });
        }
        next = (Button) convertView.findViewById(R.id.btnNext);
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnNextDate();
                }
            });
        }
    }

    protected void onDateModeChanged(DateMode dateMode) {
        this.dateMode = dateMode;
        update();
    }

    /**
     * Compares only day of month, month and year in the default time zone, so any time on the same
     * date counts. For example, 23:59 today returns true, and 00:00 tomorrow returns false.
     */
    protected boolean isToday(Calendar calendar) {
        final Calendar today = Calendar.getInstance();
        return calendar.get(Calendar.DATE) == today.get(Calendar.DATE) &&
                calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR);
    }

    /**
     * Recomputes the half-open period [periodBegin, periodEnd) for the current mode, refreshes the
     * label, tells the listener, and then decides whether "next" may be shown.
     */
    protected void update() {
        // The period is derived from calendar and not from the old period, so switching mode keeps
        // the same shown date. For example, a day in March becomes the whole of March in Month
        // mode.
        switch (dateMode) {
            case Day:
                periodBegin = Converter.getBeginOfDay(calendar);
                periodEnd = Converter.getNextDay(periodBegin);
                break;
            case Month:
                periodBegin = Converter.getBeginOfMonth(calendar);
                periodEnd = Converter.getNextMonth(periodBegin);
                break;
            case Year:
                periodBegin = Converter.getBeginOfYear(calendar);
                periodEnd = Converter.getNextYear(periodBegin);
                break;
        }
        SimpleDateFormat dateFormat = getDateFormat(dateMode);
        // The label shows calendar, not periodBegin, so in Month or Year mode it still formats the
        // shown date with the coarser pattern.
        currentDateTextView.setText(dateFormat.format(calendar.getTime()));
        notifyPeriodListener(periodBegin, periodEnd);
        checkLimitToGoNext();
    }

    /**
     * Maps a mode to its formatter and falls back to the day format for any other value.
     */
    private SimpleDateFormat getDateFormat(DateMode dateMode) {
        SimpleDateFormat dateFormat;
        switch (dateMode) {
            case Day:
                dateFormat = dayFormatter;
                break;
            case Month:
                dateFormat = monthFormatter;
                break;
            case Year:
                dateFormat = yearFormatter;
                break;
            default:
                dateFormat = dayFormatter;
                break;
        }
        return dateFormat;
    }

    /**
     * Asks for the next workout day after the end of the shown day. With no later session, the
     * query method returns the end of the shown day, and on a query error it returns its start;
     * either way canNavigate comes out false.
     */
    protected void OnNextDate() {
        long nextSessionDateMillis = getNextWorkoutDayMillis();
        // Navigation is allowed only when that day begins after the current day ends.
        boolean canNavigate = Converter.getEndOfDay(calendar).getTimeInMillis() < nextSessionDateMillis;
        if (!canNavigate) {
            // Fallback for a past day with no later sessions. For example, when viewing yesterday,
            // the result is yesterday's end, which is before today's midnight, so the target
            // becomes today.
            if (nextSessionDateMillis < Converter.getBeginOfDay(Calendar.getInstance()).getTimeInMillis()) {
                nextSessionDateMillis = Converter.getBeginOfDay(Calendar.getInstance()).getTimeInMillis();
                canNavigate = true;
            }
        }
        if (canNavigate) {
            // Day mode jumps straight to the found day. Month and Year mode step one unit from
            // calendar regardless of which day was found.
            switch (dateMode) {
                case Day:
                    periodBegin = Calendar.getInstance();
                    periodBegin.setTimeInMillis(nextSessionDateMillis);
                    periodBegin = Converter.getBeginOfDay(periodBegin);
                    periodEnd = Converter.getEndOfDay(periodBegin);
                    break;
                case Month:
                    periodBegin = Converter.getNextMonth(calendar);
                    periodEnd = Converter.getNextMonth(periodBegin);
                    break;
                case Year:
                    periodBegin = Converter.getNextYear(calendar);
                    periodEnd = Converter.getNextYear(periodBegin);
                    break;
            }
            // Runs on the new period before calendar is replaced. update repeats this check, and
            // the following lines overwrite the next button's visibility again, so the last
            // setting wins.
            checkLimitToGoNext();
            calendar = periodBegin;
            update();
            // Queried after calendar moves, so it asks whether any workout day exists beyond the
            // new day.
            boolean canNavigateFurther = Converter.getEndOfDay(calendar).getTimeInMillis() < getNextWorkoutDayMillis();
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(canNavigateFurther ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Hides next when one unit after the period start is later than now, that is, when the period
     * holds the current moment. For example, viewing today at 00:00 in Day mode gives tomorrow at
     * 00:00, which is after now, so next is hidden. Viewing yesterday gives today at 00:00, which
     * is before now, so next stays visible.
     */
    private void checkLimitToGoNext() {
        // Takes the earlier limit, because the Day branches set periodEnd to the end of the day and
        // not to the next day.
        Calendar minLimit = periodBegin.after(periodEnd) ? periodEnd : periodBegin;
        boolean isLimit = false;
        switch (dateMode) {
            case Day:
                isLimit = Converter.getNextDay(minLimit).after(Calendar.getInstance());
                break;
            case Month:
                isLimit = Converter.getNextMonth(minLimit).after(Calendar.getInstance());
                break;
            case Year:
                isLimit = Converter.getNextYear(minLimit).after(Calendar.getInstance());
                break;
        }
        next.setVisibility(isLimit ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns midnight of the latest earlier session day, or the start of the shown day when there
     * is none or a query or parse error occurs. That value equals the start of the day, so
     * OnPreviousDate's strict comparison then blocks the move.
     */
    protected long getPrevWorkoutDayMillis() {
        long resultMillis = Converter.getBeginOfDay(calendar).getTimeInMillis();
        try {
            GenericRawResults<String> prevDateResult = this.sessionDAO.queryRaw(QUERY_PREV_WORKOUT_DAY, new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) {
                    // The row mapper keeps only the first column, the computed `date`.
                    // getFirstResult yields null when there are no rows.
                    return resultColumns != null && resultColumns[0] != null ? resultColumns[0] : null;
                }
            }, String.valueOf(resultMillis));
            String result = prevDateResult.getFirstResult();
            if (result != null) {
                // The date is parsed in the device time zone, which matches the 'localtime' the
                // query applies, so the result is local midnight.
                resultMillis = sqlDateFormat.parse(result).getTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultMillis;
    }

    /**
     * The bound is the end of the shown day, and that same value is returned when no later session
     * exists. Errors instead return the start of the shown day, which is also not past the day's
     * end, so OnNextDate treats both cases as having no later day.
     */
    protected long getNextWorkoutDayMillis() {
        long resultMillis = Converter.getEndOfDay(calendar).getTimeInMillis();
        try {
            GenericRawResults<String> nextDateResult = this.sessionDAO.queryRaw(QUERY_NEXT_WORKOUT_DAY, new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) {
                    return resultColumns != null && resultColumns[0] != null ? resultColumns[0] : null;
                }
            }, String.valueOf(resultMillis));
            String result = nextDateResult.getFirstResult();
            if (result != null) {
                resultMillis = sqlDateFormat.parse(result).getTime();
            }
        } catch (SQLException e) {
            resultMillis = Converter.getBeginOfDay(calendar).getTimeInMillis();
            e.printStackTrace();
        } catch (ParseException e) {
            resultMillis = Converter.getBeginOfDay(calendar).getTimeInMillis();
            e.printStackTrace();
        }
        return resultMillis;
    }

    /**
     * Moves only when an earlier workout day exists. Day mode lands on that day, and Month or Year
     * mode steps back one unit from calendar.
     */
    protected void OnPreviousDate() {
        long prevSessionDateMillis = getPrevWorkoutDayMillis();
        boolean canNavigate = Converter.getBeginOfDay(calendar).getTimeInMillis() > prevSessionDateMillis;

        if (canNavigate) {
            switch (dateMode) {
                case Day:
                    periodBegin = Calendar.getInstance();
                    periodBegin.setTimeInMillis(prevSessionDateMillis);
                    periodBegin = Converter.getBeginOfDay(periodBegin);
                    periodEnd = Converter.getEndOfDay(periodBegin);
                    break;
                case Month:
                    periodBegin = Converter.getPreviousMonth(calendar);
                    periodEnd = Converter.getNextMonth(periodBegin);
                    break;
                case Year:
                    periodBegin = Converter.getPreviousYear(calendar);
                    periodEnd = Converter.getNextYear(periodBegin);
                    break;
            }
            // calendar is replaced before the second query, so canNavigateFurther looks for a
            // workout day before the new day. The previous button is set before update, and update
            // only touches the next button.
            calendar = periodBegin;
            boolean canNavigateFurther = getPrevWorkoutDayMillis() < Converter.getBeginOfDay(calendar).getTimeInMillis();
            previous.setVisibility(canNavigateFurther ? View.VISIBLE : View.INVISIBLE);
            update();
        }
    }

    /**
     * @param begin дата начала периода в любой последовательности
     * @param end   дата конца периода в любой последовательности
     */
    protected void notifyPeriodListener(Calendar begin, Calendar end) {
        // The listener receives copies, so changes it makes to them leave periodBegin and
        // periodEnd untouched. The arguments are swapped when needed so the earlier date always
        // comes first.
        Calendar _begin = (Calendar) begin.clone();
        Calendar _end = (Calendar) end.clone();
        if (currentFragmentPeriodListener != null)
            if (begin.before(end))
                currentFragmentPeriodListener.onPeriodChange(_begin, _end, dateMode);
            else
                currentFragmentPeriodListener.onPeriodChange(_end, _begin, dateMode);
    }

    /**
     * The three period sizes that every switch in the class handles.
     */
    public enum DateMode {
        Day, Month, Year
    }

}
