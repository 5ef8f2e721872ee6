package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * The height in inches, as the stride is shown.
 */
public class HeightUSBehaviour extends HeightBehaviourBase {

    public HeightUSBehaviour(EditTextParametrBase<TFloat> height, EditTextParametrBase<TFloat> stride) {
        super(new StrideUSBehaviour(height), stride);
    }
}
