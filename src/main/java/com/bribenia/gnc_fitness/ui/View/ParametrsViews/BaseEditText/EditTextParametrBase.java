package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * An edit field bound to one stored parameter. Its provider loads and saves the value; its
 * behaviour shows it. The value typed is saved when the field loses focus, if the text changed.
 */
public abstract class EditTextParametrBase<T> extends EditText {
    protected Context context;
    /**
     * setProvider must come before setEditTextBehaviorProcessor, which loads through the provider
     * at once.
     */
    private IParametrProcessor<T> provider;
    private IEditTextBehaviorProcessor<T> behaviour;
    private T value;
    private String textOnFocus;

    public EditTextParametrBase(Context context) {
        super(context);
        init(context);
    }

    public EditTextParametrBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextParametrBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before a behaviour is bound does nothing.
                if (behaviour != null) behaviour.onClick(value);
            }
        });
    }

    public void setProvider(IParametrProcessor<T> provider) {
        this.provider = provider;
    }

    /** Binds the behaviour and shows the stored value through it. */
    public void setEditTextBehaviorProcessor(IEditTextBehaviorProcessor<T> behaviour) {
        this.behaviour = behaviour;
        load();
    }

    /** Shows the stored value again, e.g. after another field changed it. */
    public void load() {
        // Both the provider and the behaviour must be set, or this throws NullPointerException.
        value = provider.load();
        behaviour.showFromLoad(value);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus changes before a behaviour is bound neither show nor save anything.
        if (behaviour == null) return;
        if (focused) {
            behaviour.showOnFocus(true, value);
            // The text is read after showOnFocus(true), so the later comparison is against the
            // editable form, e.g. without a unit suffix.
            textOnFocus = getText().toString();
        } else {
            String text = getText().toString();
            // Leaving without an edit saves nothing, so the stored value is not replaced by its
            // shown, formatted text.
            if (!text.equals(textOnFocus)) {
                value = behaviour.convertFromUI(text);
                provider.save(value);
            }
            // The value shown here is the one just saved, in its display form.
            behaviour.showOnFocus(false, value);
        }
    }
}
