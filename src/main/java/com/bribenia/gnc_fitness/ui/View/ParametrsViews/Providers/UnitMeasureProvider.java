/*
 * Keeps the measurement unit string under the "measure_unit" key.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.UnitBehaviour;
import com.bribenia.zalbefen_fitness.R;

public class UnitMeasureProvider extends ParametrProvider<String> {

    public UnitMeasureProvider(Context context) {
        super(context);
    }

    public String load() {
        // The default is the units array entry at the position of UnitType.US, so the array's
        // order must line up with that enum. The array is re-read on each load.
        final String[] values = context.getResources().getStringArray(R.array.units);
        return AccessPreferences.get(context, getKey(), values[UnitBehaviour.UnitType.US.ordinal()]);
    }

    public String getKey() {
        return "measure_unit";
    }
}
