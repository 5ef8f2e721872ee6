/*
 * Edit text for a TFloat stride length backed by StrideProvider. Each of the three constructors
 * calls initProvider after super.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StrideProvider;

public class StrideEditText extends EditTextParametrBase<TFloat> {

    public StrideEditText(Context context) {
        super(context);
        initProvider();
    }

    /**
     * Declared between the constructors but used by all of them. Loading through StrideProvider
     * can derive and save a stride from stored height and gender when none is stored.
     */
    private void initProvider(){
        setProvider(new StrideProvider(context));
    }

    public StrideEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProvider();
    }

    public StrideEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProvider();
    }
}
