/*
 * Converts at the view's edge: the value is stored in kilometres but shown and typed in miles,
 * with " mi" added while the field is not focused.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class DistanceUSBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<Float> {

    public DistanceUSBehaviour(EditTextParametrBase<Float> editText) {
        super(editText);
    }

    /**
     * Typed in miles; stored in kilometres, as the goal screens read it.
     */
    public Float convertFromUI(final String val) {
        // Example: typing "5" stores 8.04672 km.
        return Converter.kmFromMiles((float) new TFloat(val).getDouble());
    }

    public void showOnFocus(final boolean hasFocus, final Float num) {
        // Example: 8.04672 km shows as 5 miles formatted with 2. The field saves only when its
        // text changed, so focusing and leaving does not write back a rounded value.
        String miles = new TFloat(Converter.milesFromKm(num), 2).getString();
        editTextParametrBase.setText(hasFocus ? miles : miles + " mi");
    }

    /**
     * A click does nothing; editing happens through focus alone.
     */
    public void onClick(final Float num) {
    }

    public void showFromLoad(final Float num) {
        editTextParametrBase.setText(new TFloat(Converter.milesFromKm(num), 2).getString() + " mi");
    }
}
