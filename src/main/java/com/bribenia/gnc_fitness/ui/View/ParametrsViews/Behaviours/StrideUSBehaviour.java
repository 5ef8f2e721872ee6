package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class StrideUSBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<TFloat> {

    public StrideUSBehaviour(EditTextParametrBase<TFloat> editText) {
        super(editText);
    }

    /**
     * Typed in inches; stored in centimetres.
     */
    public TFloat convertFromUI(final String val) {
        return Converter.CmFromInches(new TFloat(val));
    }

    public void showOnFocus(final boolean hasFocus, final TFloat num) {
        String inches = Converter.InchesFromCm(num).getString();
        editTextParametrBase.setText(hasFocus ? inches : inches + " in");
    }

    public void onClick(final TFloat num) {
    }

    public void showFromLoad(final TFloat num) {
        editTextParametrBase.setText(Converter.InchesFromCm(num).getString() + " in");
    }
}
