package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text bound to one stored parameter that is picked rather than typed: a click asks the
 * behaviour for a new value, which setValue saves and shows.
 */
public abstract class TextViewParametrBase<T> extends TextView {
    protected Context context;
    /**
     * setProvider must come before setTextViewBehaviorProcessor, which loads at once.
     */
    private IParametrProcessor<T> provider;
    private ITextViewBehaviorProcessor<T> behaviour;
    private T value;

    public TextViewParametrBase(Context context) {
        super(context);
        init(context);
    }

    public TextViewParametrBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextViewParametrBase(Context context, AttributeSet attrs, int defStyle) {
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
    public void setTextViewBehaviorProcessor(ITextViewBehaviorProcessor<T> behaviour) {
        this.behaviour = behaviour;
        value = provider.load();
        behaviour.showFromLoad(value);
    }

    /** Saves a picked value and shows it. */
    public void setValue(T value) {
        // The value is kept so the next click starts from it.
        this.value = value;
        // The value is saved on every call, even when it is the same as before.
        provider.save(value);
        behaviour.showFromLoad(value);
    }
}
