package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.ITextViewBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;
import com.bribenia.zalbefen_fitness.R;

/**
 * The unit of measure is picked from R.array.units; the listener hears of each pick.
 */
public class UnitBehaviour implements ITextViewBehaviorProcessor<String> {

    /** Ordinals index R.array.units. */
    public enum UnitType {
        US, Metric
    }

    public interface IUnitListener {
        void onChanged();
    }

    private final TextViewParametrBase<String> textView;
    private IUnitListener unitListener;

    public UnitBehaviour(TextViewParametrBase<String> textView) {
        this.textView = textView;
    }

    public void setUnitListener(IUnitListener unitListener) {
        this.unitListener = unitListener;
    }

    public void onClick(final String value) {
        final String[] units = textView.getResources().getStringArray(R.array.units);
        new AlertDialog.Builder(textView.getContext()).setTitle(R.string.unit_of_measure)
                .setItems(units, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setValue(units[which]);
                        if (unitListener != null) unitListener.onChanged();
                    }
                }).show();
    }

    public void showFromLoad(final String value) {
        textView.setText(value);
    }
}
