/*
 * Shows and parses a TFloat weight in a parameter edit text with no unit conversion. It adds a "
 * kg" suffix to the text except while the field has focus.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class WeightMetricBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<TFloat> {

    public WeightMetricBehaviour(EditTextParametrBase editText) {
        super(editText);
    }

    public TFloat convertFromUI(final String val) {
        return new TFloat(val);
    }

    /**
     * While focused, only the bare number is shown so the user edits digits alone. On losing focus
     * the same number gets the " kg" suffix, matching what showFromLoad writes.
     */
    public void showOnFocus(final boolean hasFocus, final TFloat num) {
        editTextParametrBase.setText(hasFocus ? num.getString() : num.getString() + " kg");
    }

    public void onClick(final TFloat num) {
    }

    public void showFromLoad(final TFloat num) {
        editTextParametrBase.setText(num.getString() + " kg");
    }
}
