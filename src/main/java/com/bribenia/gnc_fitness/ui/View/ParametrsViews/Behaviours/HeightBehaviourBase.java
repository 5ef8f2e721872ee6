package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StrideProvider;

/**
 * The height, typed and shown in the unit of the stride behaviour given, stored in centimetres.
 * A typed height makes the stride derive again from it: the stored stride is cleared, so
 * StrideProvider derives and saves a new one, and the stride field shows it.
 */
public abstract class HeightBehaviourBase implements IEditTextBehaviorProcessor<TFloat> {

    private final IEditTextBehaviorProcessor<TFloat> unit;
    private final EditTextParametrBase<TFloat> stride;
    private boolean heightTyped;

    protected HeightBehaviourBase(IEditTextBehaviorProcessor<TFloat> unit, EditTextParametrBase<TFloat> stride) {
        this.unit = unit;
        this.stride = stride;
    }

    public TFloat convertFromUI(final String val) {
        heightTyped = true;
        return unit.convertFromUI(val);
    }

    public void showOnFocus(final boolean hasFocus, final TFloat num) {
        unit.showOnFocus(hasFocus, num);
        if (!hasFocus && heightTyped) {
            heightTyped = false;
            new StrideProvider(stride.getContext()).save(new TFloat(0));
            stride.load();
        }
    }

    public void onClick(final TFloat num) {
    }

    public void showFromLoad(final TFloat num) {
        unit.showFromLoad(num);
    }
}
