/*
 * Converts between the TFloat weight the parameter holds and the pounds shown in the edit text,
 * using Converter in both directions. It adds a " lbs" suffix whenever the field is not focused.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class WeightUSBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<TFloat> {

    public WeightUSBehaviour(EditTextParametrBase<?> editTextParametrBase) {
        super(editTextParametrBase);
    }

    /**
     * Typed text is parsed as pounds and run through Converter.KgFromLbs, the inverse of the
     * LbsFromKg step used for every display path below.
     */
    public TFloat convertFromUI(final String val) {
        return Converter.KgFromLbs(new TFloat(val));
    }

    /**
     * Focused text drops the suffix so only the number is edited.
     */
    public void showOnFocus(final boolean hasFocus, final TFloat num) {
        if (hasFocus) {
            editTextParametrBase.setText(Converter.LbsFromKg(num).getString());
        } else {
            editTextParametrBase.setText(Converter.LbsFromKg(num).getString() + " lbs");
        }
    }

    public void onClick(final TFloat num) {}

    public void showFromLoad(final TFloat num) {
        editTextParametrBase.setText(Converter.LbsFromKg(num).getString() + " lbs");
    }
}
