/*
 * Edit text for an Integer parameter whose storage and default come from CaloriesProvider. Each of
 * the three view constructors attaches that provider right after the base constructor runs.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.CaloriesProvider;

public class CaloriesEditText extends EditTextParametrBase<Integer> {

    public CaloriesEditText(Context context) {
        super(context);
        initProvider();
    }

    public CaloriesEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProvider();
    }

    public CaloriesEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProvider();
    }

    /**
     * Builds the provider on the view's context, so every instance reads and writes the same
     * "calories" preferences key.
     */
    private void initProvider() {
        setProvider(new CaloriesProvider(context));
    }
}
