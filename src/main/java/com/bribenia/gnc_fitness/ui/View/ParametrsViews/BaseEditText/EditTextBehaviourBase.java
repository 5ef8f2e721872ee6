package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

/**
 * Base of the edit field behaviours: holds the field they show their value in.
 */
public abstract class EditTextBehaviourBase {
    /**
     * Subclasses call setText on this field to show a value.
     */
    protected EditTextParametrBase<?> editTextParametrBase;

    public EditTextBehaviourBase(EditTextParametrBase<?> editTextParametrBase) {
        this.editTextParametrBase = editTextParametrBase;
    }
}
