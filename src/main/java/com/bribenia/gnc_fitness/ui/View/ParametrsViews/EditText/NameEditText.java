/*
 * Edit text for the String name parameter. Each of its three constructors attaches a NameProvider
 * once the base constructor has finished.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.NameProvider;

public class NameEditText extends EditTextParametrBase<String> {

    public NameEditText(Context context) {
        super(context);
        initProvider();
    }

    public NameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProvider();
    }

    public NameEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProvider();
    }

    /**
     * The provider stores the text under the "personal_name" key and hands it back as a String,
     * matching this view's type.
     */
    private void initProvider(){
        setProvider(new NameProvider(context));
    }
}
