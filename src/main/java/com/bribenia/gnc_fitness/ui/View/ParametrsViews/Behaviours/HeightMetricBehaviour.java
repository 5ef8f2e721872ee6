package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * The height in centimetres, as the stride is shown.
 */
public class HeightMetricBehaviour extends HeightBehaviourBase {

    public HeightMetricBehaviour(EditTextParametrBase<TFloat> height, EditTextParametrBase<TFloat> stride) {
        super(new StrideMetricBehaviour(height), stride);
    }
}
