package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

/**
 * How a picked parameter is shown and what a click on it opens.
 */
public interface ITextViewBehaviorProcessor<T> {
    /**
     * A new value is handed back through TextViewParametrBase.setValue, which saves it and shows
     * it.
     */
    void onClick(T value);

    void showFromLoad(T value);
}
