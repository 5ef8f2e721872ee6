package com.bribenia.zalbefen_fitness.ui.activity.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bribenia.zalbefen_fitness.R;

/**
 * The wizard's first screen.
 */
public class WizardWelcomeActivity extends BackBehaviorBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_welcome_layout);
		// The first screen has no screen above it to go up to.
		getActionBar().setDisplayHomeAsUpEnabled(false);
	}

	public void onNextScreenClick(View view) {
		// This screen stays beneath the next step, so Back returns to it.
		startActivity(new Intent(this, WizardPersonalData1Activity.class));
	}
}
