package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.ITextViewBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.zalbefen_fitness.R;

/**
 * The gender is picked from R.array.genders.
 */
public class GenderBehaviour implements ITextViewBehaviorProcessor<String> {

    private final TextViewParametrBase<String> textView;

    public GenderBehaviour(TextViewParametrBase<String> textView) {
        this.textView = textView;
    }

    public void onClick(final String value) {
        final String[] genders = textView.getResources().getStringArray(R.array.genders);
        new AlertDialog.Builder(textView.getContext()).setTitle(R.string.gender)
                .setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setValue(genders[which]);
                    }
                }).show();
    }

    /**
     * The gender shown is also saved, so the default shown before any pick is the one that the
     * stride, heart rate and bracelet code read.
     */
    public void showFromLoad(final String value) {
        textView.setText(value);
        new GenderProvider(textView.getContext()).save(value);
    }
}
