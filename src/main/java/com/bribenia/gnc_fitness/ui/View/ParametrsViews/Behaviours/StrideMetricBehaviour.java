package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class StrideMetricBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<TFloat> {

    public StrideMetricBehaviour(EditTextParametrBase<TFloat> editText) {
        super(editText);
    }

    /**
     * Typed and stored in centimetres.
     */
    public TFloat convertFromUI(final String val) {
        return new TFloat(val);
    }

    public void showOnFocus(final boolean hasFocus, final TFloat num) {
        editTextParametrBase.setText(hasFocus ? num.getString() : num.getString() + " cm");
    }

    public void onClick(final TFloat num) {
    }

    public void showFromLoad(final TFloat num) {
        editTextParametrBase.setText(num.getString() + " cm");
    }
}
