/*
 * Edit text for a TFloat weight parameter backed by WeightProvider. Each constructor installs the
 * provider after the base constructor has run.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.WeightProvider;

public class WeightEditText extends EditTextParametrBase<TFloat> {

    public WeightEditText(Context context) {
        super(context);
        initProvider();
    }

    public WeightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProvider();
    }

    public WeightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProvider();
    }

    /**
     * WeightProvider uses the "weight" key. Separate behaviour classes decide whether the value is
     * shown with a kg suffix or converted to pounds.
     */
    private void initProvider() {
        setProvider(new WeightProvider(context));
    }
}
