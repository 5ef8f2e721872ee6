package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * The calories goal: a whole number of kcal, typed and shown like the steps goal.
 */
public class CaloriesBehavior extends StepsBehaviour {

    /**
     * This class overrides nothing, so any change to StepsBehaviour changes the calories field
     * too.
     */
    public CaloriesBehavior(EditTextParametrBase<Integer> editText) {
        super(editText);
    }
}
