/*
 * Edit text for a Float parameter backed by DistanceProvider. Whether it is built from code or
 * inflated with attributes, each constructor installs the provider after the base constructor.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.DistanceProvider;

public class DistanceEditText extends EditTextParametrBase<Float> {

    public DistanceEditText(Context context) {
        super(context);
        initProvider();
    }

    public DistanceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProvider();
    }

    public DistanceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProvider();
    }

    /**
     * The provider's Float type matches this view's type parameter, and it is keyed to "distance"
     * for every instance.
     */
    private void initProvider() {
        setProvider(new DistanceProvider(context));
    }
}
