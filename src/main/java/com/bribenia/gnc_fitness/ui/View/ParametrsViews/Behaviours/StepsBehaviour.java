package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class StepsBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<Integer> {

    public StepsBehaviour(EditTextParametrBase<Integer> editText) {
        super(editText);
    }

    /**
     * A whole number shown in plain digits; text that does not parse gives 0, as TFloat does.
     */
    public Integer convertFromUI(final String val) {
        return (int) new TFloat(val).getLong();
    }

    public void showOnFocus(final boolean hasFocus, final Integer num) {
        editTextParametrBase.setText(String.valueOf(num));
    }

    public void onClick(final Integer num) {
    }

    public void showFromLoad(final Integer num) {
        editTextParametrBase.setText(String.valueOf(num));
    }
}
