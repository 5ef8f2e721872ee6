package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.ITextViewBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;

/**
 * The sleep time goal, stored in milliseconds, is picked as hours and minutes.
 */
public class SleepTimeBehaviour implements ITextViewBehaviorProcessor<Long> {

    private final TextViewParametrBase<Long> textView;

    public SleepTimeBehaviour(TextViewParametrBase<Long> textView) {
        this.textView = textView;
    }

    public void onClick(final Long value) {
        int minutes = (int) (value / 60000);
        new TimePickerDialog(textView.getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {
                textView.setValue((hours * 60L + minutes) * 60000L);
            }
        }, minutes / 60, minutes % 60, true).show();
    }

    public void showFromLoad(final Long value) {
        long minutes = value / 60000;
        textView.setText(String.format("%d h %02d min", minutes / 60, minutes % 60));
    }
}
