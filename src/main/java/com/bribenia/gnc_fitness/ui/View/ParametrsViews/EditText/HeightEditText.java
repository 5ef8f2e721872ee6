/*
 * Edit text for a TFloat height parameter backed by HeightProvider. Each constructor variant calls
 * initProvider after super, so no instance is left without a provider.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.HeightProvider;

public class HeightEditText extends EditTextParametrBase<TFloat> {


    public HeightEditText(Context context) {
        super(context);
        initProvider();
    }

    public HeightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProvider();
    }

    public HeightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProvider();
    }

    /**
     * HeightProvider is built on the view's context and uses the "height" key, which
     * StrideProvider also reads when deriving a stride.
     */
    private void initProvider(){
        setProvider(new HeightProvider(context));
    }
}
