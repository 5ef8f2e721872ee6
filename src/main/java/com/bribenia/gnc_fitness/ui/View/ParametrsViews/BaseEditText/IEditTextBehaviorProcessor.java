package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

/**
 * How an edit field shows its stored value and reads back what was typed (units, suffixes).
 */
public interface IEditTextBehaviorProcessor<T> {
    T convertFromUI(String val);

    /**
     * This is called with true on focus for the editable text, and with false on leaving for the
     * display text.
     */
    void showOnFocus(boolean hasFocus, T num);

    void onClick(T num);

    void showFromLoad(T num);
}
