/*
 * Shows the goal-setting layout for editing goals outside the wizard and hides the layout's next
 * button and one text view. Each goal field gets an input behaviour: steps, calories, sleep time
 * and distance, with distance in US or metric units depending on the stored unit preference. Goals
 * are written when the user leaves by back or by any options-menu item. Both paths call
 * updateGoals before handing control to the base class, and updateGoals creates or updates a Goals
 * record through the goal DAO.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.CaloriesBehavior;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.DistanceMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.DistanceUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.SleepTimeBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StepsBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.CaloriesEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.DistanceEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.StepsEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.SleepTimeTextView;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.BackBehaviorBaseActivity;

import java.util.Calendar;

/**
 * Class which provide set goal view functionality. User can view and edit goals,
 * which are saved on leaving the screen.
 */
public class GoalsOptionFragmentActivity
        extends BackBehaviorBaseActivity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_set_goals_layout);
        // The layout is shared with the wizard; the next button is hidden because saving happens
        // on leaving rather than on a next step.
        findViewById(R.id.nextButton).setVisibility(View.GONE);
        findViewById(R.id.textView1).setVisibility(View.GONE);
        StepsEditText steps = (StepsEditText) findViewById(R.id.steps);
        steps.setEditTextBehaviorProcessor(new StepsBehaviour(steps));
        CaloriesEditText calories = (CaloriesEditText) findViewById(R.id.calories);
        calories.setEditTextBehaviorProcessor(new CaloriesBehavior(calories));
        SleepTimeTextView sleepTime = (SleepTimeTextView) findViewById(R.id.sleepTime);
        sleepTime.setTextViewBehaviorProcessor(new SleepTimeBehaviour(sleepTime));
        DistanceEditText distance = (DistanceEditText) findViewById(R.id.distance);
        // A missing preference counts as "US"; any value other than "US" or its label
        // (case-insensitive) selects metric distance.
        String unit = AccessPreferences.get(this, "measure_unit", "US");
        distance.setEditTextBehaviorProcessor(
                unit.equalsIgnoreCase("US") || unit.equalsIgnoreCase(getString(R.string.unit_us)) ? new DistanceUSBehaviour(distance) :
                        new DistanceMetricBehaviour(distance));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any menu item saves first, before the base class handles it, so the save runs even if
        // that handling closes the screen.
        updateGoals();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Saving before the base back handling means the goal is stored whatever that handling
        // does next.
        updateGoals();
        super.onBackPressed();
    }

    /**
     * Update goal status using Goals DAO object.
     */
    protected void updateGoals() {
        try {
            // The DAO is fetched from the shared database manager on every call. Any exception
            // from the lookup or the write is printed and not rethrown, so leaving the screen goes
            // ahead even when saving fails.
            GoalDAO dao = (GoalDAO) DatabaseSingleton.getManager().getDAO(Goals.class);
            dao.createOrUpdateGoal(new Goals(this, Calendar.getInstance()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
