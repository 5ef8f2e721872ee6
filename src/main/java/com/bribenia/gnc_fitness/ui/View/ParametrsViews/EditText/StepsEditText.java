/*
 * Edit text for an Integer step count backed by StepsProvider. Each constructor installs the
 * provider immediately after the base view constructor.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StepsProvider;

public class StepsEditText extends EditTextParametrBase<Integer> {

    public StepsEditText(Context context) {
        super(context);
        initProvider();
    }

    public StepsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProvider();
    }

    public StepsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProvider();
    }

    /**
     * StepsProvider reads and writes the "steps" key, with the same Integer type that this view is
     * declared with.
     */
    private void initProvider() {
        setProvider(new StepsProvider(context));
    }
}
