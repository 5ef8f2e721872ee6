package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class NameBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<String> {

    public NameBehaviour(EditTextParametrBase<String> editText) {
        super(editText);
    }

    /**
     * The name is kept as typed.
     */
    public String convertFromUI(final String val) {
        return val;
    }

    public void showOnFocus(final boolean hasFocus, final String name) {
        editTextParametrBase.setText(name);
    }

    public void onClick(final String name) {
    }

    public void showFromLoad(final String name) {
        editTextParametrBase.setText(name);
    }
}
