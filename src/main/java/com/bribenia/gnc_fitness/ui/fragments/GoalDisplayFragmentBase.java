/*
 * Shows progress toward daily goals for steps, calories, distance and sleep, plus an activity
 * level averaged from three of them, for the period from startDate to endDate. onCreateView
 * inflates the layout, and initControls zeroes every view. onResume reloads the unit setting and
 * calls showGoalProgress, as does onPeriodChange once the fragment is attached. showGoalProgress
 * loads the goals, reads steps and sleep for the period from the session DAO, and derives distance
 * from stride length and calories from weight. It then pushes each value through the set methods
 * into displayValue or displayFormattedValue.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.CaloriesProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.DistanceProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.SleepTimeProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StepsProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils;

import java.sql.SQLException;
import java.util.Calendar;

public abstract class GoalDisplayFragmentBase extends SessionRecordingFragment implements IPeriodDateListener {

    private ProgressBar progressActivityLevel, progressCalories, progressDistance, progressSteps;
    private TextView tvCurrentActivityLevel, tvCurrentCalories, tvCurrentDistance, tvCurrentSteps;
    private TextView tvGoalCalories, tvGoalDistance, tvGoalSteps;
    protected TextView tvCurrentSleepTime, tvGoalSleepTime;
    protected ProgressBar progressSleepTime;
    /**
     * Goal values are filled by loadDailyGoal and stay at 0 until it first runs.
     */
    private int goalSteps, goalCalories;
    private float goalDistance;
    /**
     * goalSleepTimeMins and currentSleepTimeMins are in whole minutes. currentSteps is set by
     * setSteps.
     */
    protected long goalSleepTimeMins,currentSleepTimeMins, currentSteps;
    /**
     * Compared case-insensitively with "US" to choose miles. It is replaced from
     * unitMeasureProvider on each resume.
     */
    private String unit = "US";
    SessionDAO sessionDao;
    /**
     * Distance unit suffix that setDistance rewrites before each use.
     */
    String unit_output = "mi.";
    protected double currentCalories;
    /**
     * Defaults to the bounds of today until onPeriodChange replaces them.
     */
    Calendar startDate = Converter.getBeginOfDay(Calendar.getInstance());
    Calendar endDate = Converter.getEndOfDay(Calendar.getInstance());
    protected  UnitMeasureProvider unitMeasureProvider;
    /**
     * The DAO is fetched at construction. If the lookup throws, sessionDao stays null.
     */
    public GoalDisplayFragmentBase() {
        super();
        try {
            sessionDao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daily_activity, null);
        unitMeasureProvider = new UnitMeasureProvider(getActivity());
        initControls(view);
        return view;
    }


    /**
     * The unit is loaded before showGoalProgress so that setDistance formats in the current
     * setting.
     */
    @Override
    public void onResume() {
        super.onResume();
        unit = unitMeasureProvider.load();
        showGoalProgress();
    }


    /**
     * Today's goals come from the live preference providers, while any other day uses the goals
     * stored for that day through GoalDAO. If that lookup throws, the previously loaded goals
     * remain.
     */
    protected void loadDailyGoal() {
        if (Converter.getBeginOfDay(startDate).getTimeInMillis() == Converter.getBeginOfDay(Calendar.getInstance()).getTimeInMillis()) {
            goalCalories = new CaloriesProvider(getActivity()).load();
            goalDistance = new DistanceProvider(getActivity()).load();
            // The provider value is divided down to minutes, for example 28,800,000 / 1000 / 60 =
            // 480 minutes. The stored Goals sleep time is used without conversion.
            goalSleepTimeMins = (new SleepTimeProvider(getActivity()).load() / 1000) / 60;
            goalSteps = new StepsProvider(getActivity()).load();
        } else {
            try {
                GoalDAO goalsDao = (GoalDAO) DatabaseSingleton.getDAO(Goals.class);
                Goals goals = goalsDao.getGoalsForDay(getActivity(), startDate);
                goalCalories = goals.getCalories();
                goalDistance = goals.getDistance();
                goalSleepTimeMins = goals.getSleepTime();
                goalSteps = goals.getSteps();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The percent is current × 100 / goal in float, truncated to int and raised to 0 if negative;
     * values above 100 are not capped. For example, 4500 of 10000 gives 45. A zero goal gives
     * Infinity, which casts to Integer.MAX_VALUE, or NaN when current is also 0, which casts to 0.
     * The goal label receives the percent and the goal's int value with a suffix.
     */
    protected <T extends Number> void displayValue(TextView currentValueTextView, TextView goalValueTextView,
                                                   String currentValueFormatString, String goalValueFormatString, ProgressBar progressBar,
                                                   T currentValue, T goalValue) {
        if (currentValueTextView != null) {
            currentValueTextView.setText(String.format(currentValueFormatString, currentValue));
        }
        int progress = (int) (currentValue.floatValue() * 100.0 / goalValue.floatValue());
        progress = getValidPercent(progress);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (goalValueTextView != null) {
            goalValueTextView.setText(String.format(goalValueFormatString, progress, GncUtils.numberWithSuffix(goalValue.intValue())));
        }
    }

    /**
     * Same percent rule as displayValue, but the goal is shown through doubleWithSuffix, so
     * fractional goals such as distances keep their decimals.
     */
    protected void displayFormattedValue(TextView currentValueTextView, TextView goalValueTextView,
                                                   String currentValueFormatString, String goalValueFormatString, ProgressBar progressBar,
                                                   Double currentValue, Double goalValue) {
        if (currentValueTextView != null) {
            currentValueTextView.setText(String.format(currentValueFormatString, currentValue));
        }
        int progress = (int) (currentValue.floatValue() * 100.0 / goalValue.floatValue());
        progress = getValidPercent(progress);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (goalValueTextView != null) {
            goalValueTextView.setText(String.format(goalValueFormatString, progress, GncUtils.doubleWithSuffix(goalValue.doubleValue())));
        }
    }

    /**
     * Uses a goal of 100, so the bar and label show the given percent directly.
     */
    protected void setActivityLevel(int activityLevelPercent) {
        displayValue(tvCurrentActivityLevel, null, "%s%%", null, progressActivityLevel, activityLevelPercent, 100);
    }

    protected void setSteps(long stepsCount) {
        currentSteps = stepsCount;
        // The current-value format string is the count's own digits, so String.format returns it
        // unchanged.
        displayValue(tvCurrentSteps, tvGoalSteps, String.valueOf(stepsCount),
                "%s%% "+getResources().getString(R.string.of_goal)+" (%s)", progressSteps, stepsCount, goalSteps);
    }

    /**
     * Truncates to one decimal before storing and showing, for example 43.68 becomes 43.6.
     */
    protected void setCalories(double caloriesCount) {
        System.out.println("Calories before cut: "+caloriesCount);
        double _caloriesCount = cutAllNoNeededDigits(caloriesCount, "Calories");
        currentCalories = _caloriesCount;
        System.out.println("Calories: "+_caloriesCount);
        System.out.println("currentCalories: "+currentCalories);
        displayValue(tvCurrentCalories, tvGoalCalories, "%1.1f ",
                "%s%% "+getResources().getString(R.string.of_goal)+" (%s)", progressCalories, _caloriesCount, goalCalories);
    }

    /**
     * Takes metres. In US mode both the current distance and the goal, which is treated as
     * kilometres, are converted to miles; otherwise they stay in kilometres. For example, 2500 m
     * shows as 2.5 km. The current value is truncated to two decimals.
     */
    protected void setDistance(float distanceInMeters) {

        float distance;
        double _goalDistance;
        if (unit.equalsIgnoreCase("US")) {
            unit_output = "mi.";
            distance = (float) cutAllNoNeededDigits(Converter.milesFromKm(distanceInMeters / 1000.0f), "Distance");
            _goalDistance = Converter.milesFromKm(goalDistance);
        }
        else {
            unit_output = "km";
            distance = (float) cutAllNoNeededDigits(distanceInMeters / 1000.0f, "Distance");
            _goalDistance = goalDistance;
        }
        displayFormattedValue(tvCurrentDistance, tvGoalDistance, "%1.2f "+unit_output,
                "%s%% "+getResources().getString(R.string.of_goal)+" (%s "+unit_output+")", progressDistance, (double)distance, _goalDistance);
    }


    /**
     * Truncates toward zero rather than rounding: scale 10 for "Calories" and 100 for any other
     * type. For example, 2.789 → 278 → 2.78.
     */
    protected double cutAllNoNeededDigits(double value, String type) {
        int scale = 100;
        if (type.equals("Calories"))
            scale = 10;
        int scaledValue = (int)(scale*value);
        return (double)scaledValue/scale;
    }

    /**
     * Milliseconds are reduced to whole minutes. For example, 27,000,000 ms is 450 minutes and is
     * shown as "7h 30m".
     */
    protected void setSleepTime(long sleepTimeMillis) {
        currentSleepTimeMins = sleepTimeMillis / 1000 / 60;
        int goalMin = (int) goalSleepTimeMins;
        // Long division happens before the float conversion, so the percent is already truncated.
        // For example, 450 × 100 / 480 = 93. A zero goal yields 0.
        float progress = goalSleepTimeMins == 0 ? 0 : (currentSleepTimeMins * 100) / goalSleepTimeMins;
        if (tvCurrentSleepTime != null) {
            tvCurrentSleepTime.setText(String.format( "%sh %sm", (currentSleepTimeMins / 60), (currentSleepTimeMins % 60)));
        }
        if (tvGoalSleepTime != null) {
            tvGoalSleepTime.setText(String.format("%s%% "+getResources().getString(R.string.of_goal)+" (%sh %sm)",
                    getValidPercent((int) progress), goalMin / 60, goalMin % 60));
        }
        // Both text views are passed as null, so only the sleep bar is updated here; the labels
        // above are already set.
        displayValue(null, null, null, null, progressSleepTime, currentSleepTimeMins, goalSleepTimeMins);
    }

    /**
     * Shows zeros against whatever goals are loaded at that moment, which are 0 before the first
     * load.
     */
    protected void resetAllValues() {
        setActivityLevel(0);
        setSteps(0);
        setCalories(0);
        setDistance(0);
        setSleepTime(0);
    }

    /**
     * Goals are loaded first so that each set method compares against them. Any
     * NullPointerException stops the remaining updates and is only logged, while a database error
     * also shows a toast.
     */
    protected void showGoalProgress() {
        loadDailyGoal();
        try {
            // The stored stride length is read as a float and truncated to whole centimetres.
            int strideLengthInCm = Float.valueOf(AccessPreferences.get(getActivity(), "stride_length", 0f)).intValue();
            long steps = sessionDao.getStepsInPeriod(startDate, endDate);
            setSteps(steps);
            // Stride in centimetres × steps / 100 gives metres, truncated to long. For example, 70
            // cm × 1000 steps = 700 m.
            long distance = Double.valueOf((strideLengthInCm * steps) / 100.0).longValue();
            setDistance(distance);
            double weight = AccessPreferences.get(getActivity(), "weight", 0f);
            double numberOfSteps = steps;
            double strideLength = strideLengthInCm / 100.0;
            int _weight = (int) weight;
            // Weight is truncated to int. For example, weight 80, 1000 steps and a 0.7 m stride
            // give 80 × 1000 × 0.7 × 0.78 / 1000 = 43.68.
            double _caloriesCount = ((_weight * numberOfSteps * strideLength * 0.78) / 1000.0);
            setCalories(_caloriesCount);
            long sleepTimeMillis = sessionDao.getDurationSleepInPeriodMillis(getActivity(), startDate, endDate);
            setSleepTime(sleepTimeMillis);
            // Reads the three bars after they were just set. For example, 45, 60 and 30 average to
            // 135 / 3 = 45 by integer division.
            if (progressCalories != null && progressDistance != null && progressSteps != null) {
                int activity_level_percent = progressCalories.getProgress() + progressDistance.getProgress() + progressSteps.getProgress();
                setActivityLevel(activity_level_percent / 3);
            }
        } catch (SQLException e) {
            Toast.makeText(getActivity(), "Database error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Any view may be missing from the layout, since the display methods check each one for null.
     * resetAllValues then shows zeros until real data is loaded.
     */
    protected void initControls(View view) {
        progressActivityLevel = (ProgressBar) view.findViewById(R.id.activityLevelProgress);
        progressCalories = (ProgressBar) view.findViewById(R.id.caloriesProgress);
        progressDistance = (ProgressBar) view.findViewById(R.id.distanceProgress);
        progressSleepTime = (ProgressBar) view.findViewById(R.id.sleep_progress_bar);
        progressSteps = (ProgressBar) view.findViewById(R.id.stepsProgress);

        tvCurrentActivityLevel = (TextView) view.findViewById(R.id.activityLevelValue);
        tvCurrentCalories = (TextView) view.findViewById(R.id.caloriesValue);
        tvGoalCalories = (TextView) view.findViewById(R.id.caloriesPercentOfGoal);
        tvCurrentDistance = (TextView) view.findViewById(R.id.distanceValue);
        tvGoalDistance = (TextView) view.findViewById(R.id.distancePercentOfValue);
        tvCurrentSleepTime = (TextView) view.findViewById(R.id.sleepTimeValue);
        tvGoalSleepTime = (TextView) view.findViewById(R.id.sleepTimePercentOfGoal);
        tvCurrentSteps = (TextView) view.findViewById(R.id.stepsValue);
        tvGoalSteps = (TextView) view.findViewById(R.id.stepsPercentOfGoal);
        resetAllValues();
    }

    /**
     * The dates are copies made by notifyPeriodListener.
     */
    @Override
    public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {
        startDate = begin;
        endDate = end;
        // The goals, which need the activity, and the display are refreshed only once the fragment
        // is attached.
        if (isAdded())
            showGoalProgress();
    }

    /**
     * Only Day periods are accepted from the date picker.
     */
    @Override
    public boolean supportsMode(DatePickerFragmentBase.DateMode dateMode) {
        return dateMode == DatePickerFragmentBase.DateMode.Day;
    }

    @Override
    public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
        return DatePickerFragmentBase.DateMode.Day;
    }

    /**
     * Clamps only from below; percentages over 100 pass through unchanged.
     */
    private int getValidPercent(int progress) {
        return progress < 0 ? 0 : progress;
    }
}
