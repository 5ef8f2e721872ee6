package com.bribenia.gnc_fitness.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A table whose RadioButtons, in any of its rows, act as one radio group: a click on one, by the
 * user, performClick or callOnClick, checks it, unchecks the others and tells the listener.
 */
public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {
    /**
     * The list is filled once after inflation, so RadioButtons added to the table later are not
     * part of the group.
     */
    private final List<RadioButton> buttons = new ArrayList<RadioButton>();
    private IItemListener listener;

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after inflation, when the children from XML exist; the constructor sees none
        // of them.
        collect(this);
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                buttons.add((RadioButton) child);
                // Setting this listener replaces any click listener the button already had.
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    public void setOnItemChooseListener(IItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        for (RadioButton button : buttons) {
            // Buttons are compared by identity, so clicking the checked button leaves it checked
            // and still tells the listener.
            button.setChecked(button == view);
        }
        if (listener != null) {
            // Only the collected RadioButtons have this listener, so the cast holds.
            listener.onChoose((RadioButton) view);
        }
    }
}
