/*
 * Second personal-data wizard screen, for height, weight and stride. On each resume it reads the
 * stored unit preference and attaches either US or metric behaviours to the three fields. The
 * height behaviour is also given the stride field. Next leads to device connection only when every
 * text field under main passes validation.
 */
package com.bribenia.zalbefen_fitness.ui.activity.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.HeightMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.HeightUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StrideMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StrideUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.UnitBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.WeightMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.WeightUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.HeightEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.StrideEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.WeightEditText;
import com.bribenia.zalbefen_fitness.R;

public class WizardPersonalData2Activity extends TextViewCheckActivity {

	private ViewGroup main;
	private HeightEditText height;
	private WeightEditText weight;
	private StrideEditText stride;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wizard_personal_data_2_layout);

		main = (ViewGroup) findViewById(R.id.main);
		height = (HeightEditText) findViewById(R.id.height);
		weight = (WeightEditText) findViewById(R.id.weight);
		stride = (StrideEditText) findViewById(R.id.stride);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume so the behaviours match the stored unit whenever the screen returns to
		// the foreground.
		setUnitForView();
	}

	private void setUnitForView() {
		String[] unitValues = getResources().getStringArray(R.array.units);
		// Defaults to US when no unit is stored. Entries are picked by UnitType ordinal, so the
		// order of the units array must match the enum order.
		String unit = AccessPreferences.get(this, "measure_unit",
				unitValues[UnitBehaviour.UnitType.US.ordinal()]);

		if (unit.equalsIgnoreCase(unitValues[UnitBehaviour.UnitType.US
				.ordinal()])) {
			height.setEditTextBehaviorProcessor(new HeightUSBehaviour(height,stride));
			weight.setEditTextBehaviorProcessor(new WeightUSBehaviour(weight));
			stride.setEditTextBehaviorProcessor(new StrideUSBehaviour(stride));
		}

		// Comparison is case-insensitive. A stored value matching neither entry attaches no new
		// behaviours.
		if (unit.equalsIgnoreCase(unitValues[UnitBehaviour.UnitType.Metric
				.ordinal()])) {
			height.setEditTextBehaviorProcessor(new HeightMetricBehaviour(height,stride));
			weight.setEditTextBehaviorProcessor(new WeightMetricBehaviour(
					weight));
			stride.setEditTextBehaviorProcessor(new StrideMetricBehaviour(stride));
		}
	}

	public void onNextScreenClick(View v) {
		// A field fails if it is empty or starts with "0", unless its second character is 1–9. So
		// "05" passes, while "0" and "0.5" fail.
		if (validateFields(main)) {
			Intent next = new Intent(this,
					WizardConnectDevicesActivity.class);

			startActivity(next);
		}
	}
}
