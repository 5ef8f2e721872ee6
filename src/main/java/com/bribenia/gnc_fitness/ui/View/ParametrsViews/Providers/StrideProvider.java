/*
 * Loads stride length as a two-decimal TFloat. When the stored value is below 1e-5, it derives the
 * stride from the stored height and gender and commits it. If height is also near zero, the zero
 * stride is returned and nothing is saved.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class StrideProvider extends ParametrProvider<TFloat> {

    public StrideProvider(Context context) {
        super(context);
    }

    public TFloat load() {
        // no stored stride: derive it from height and gender and store it
        TFloat stride = AccessPreferences.get(context, getKey(), new TFloat(0.0, 2));
        if (stride.getDouble() < 1e-5) {
            final TFloat height = AccessPreferences.get(context, "height", new TFloat(0));
            final double h = height.getDouble();
            if (h > 1e-5) {
                final String gender = AccessPreferences.get(context, "gender", "Male");
                // Any gender other than "Male" uses 0.413, while null or "Male" uses 0.415. A
                // height of 180 gives 180 * 0.415 = 74.7, kept to 2 decimals.
                double k = 0.413;
                if (null == gender || gender.equals("Male")) {
                    k = 0.415;
                }

                stride = new TFloat(h * k, 2);
                AccessPreferences.commit(context, getKey(), stride);
            }
        }
        return stride;
    }

    public String getKey() {
        return "stride_length";
    }
}
