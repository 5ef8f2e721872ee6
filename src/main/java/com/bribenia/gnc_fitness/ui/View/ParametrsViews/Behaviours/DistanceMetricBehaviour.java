/*
 * Shows and reads a distance in kilometres. Unfocused text carries a " km" suffix, while focused
 * text is the bare number formatted by TFloat with 2 so it can be edited.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class DistanceMetricBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<Float> {

    public DistanceMetricBehaviour(EditTextParametrBase<Float> editText) {
        super(editText);
    }

    /**
     * Typed and stored in kilometres.
     */
    public Float convertFromUI(final String val) {
        return (float) new TFloat(val).getDouble();
    }

    public void showOnFocus(final boolean hasFocus, final Float num) {
        // The suffix is dropped on focus, so convertFromUI only ever parses a number the user
        // edited.
        editTextParametrBase.setText(hasFocus ? new TFloat(num, 2).getString() : new TFloat(num, 2).getString() + " km");
    }

    /**
     * A click does nothing; editing happens through focus alone.
     */
    public void onClick(final Float num) {
    }

    public void showFromLoad(final Float num) {
        editTextParametrBase.setText(new TFloat(num, 2).getString() + " km");
    }
}
