/*
 * The text view passes its current value to onClick. The dialog opens on that day, and when the
 * user confirms, the chosen year, month and day replace those in the same Calendar, keeping its
 * time of day. setValue then saves the new value and shows it again through showFromLoad.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.ITextViewBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The birthday, stored in epoch milliseconds, is picked in a date dialog and shown as a date.
 */
public class BirthDayBehaviour implements ITextViewBehaviorProcessor<Long> {

    private final TextViewParametrBase<Long> textView;

    public BirthDayBehaviour(TextViewParametrBase<Long> textView) {
        this.textView = textView;
    }

    public void onClick(final Long value) {
        final Calendar date = Calendar.getInstance();
        // Unboxing means a null value throws a NullPointerException here, so the provider must
        // load a number.
        date.setTimeInMillis(value);
        new DatePickerDialog(textView.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based just like Calendar.MONTH, so month is passed
                // through unchanged.
                date.set(year, month, day);
                textView.setValue(date.getTimeInMillis());
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showFromLoad(final Long value) {
        // getDateInstance formats in the default locale and time zone, using the medium style.
        textView.setText(DateFormat.getDateInstance().format(new Date(value)));
    }
}
