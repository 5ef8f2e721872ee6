package com.bribenia.zalbefen_fitness.ui.activity.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.ui.activity.GoalsOptionFragmentActivity;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.bribenia.zalbefen_fitness.R;

/**
 * The wizard's last step: the goals screen with its Next button, which saves the goals, marks the
 * wizard complete and opens Home.
 */
public class WizardSetGoalsActivity extends GoalsOptionFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These views exist only after super.onCreate has set the layout, so this lookup must come
		// after it.
		View nextButton = findViewById(R.id.nextButton);
		nextButton.setVisibility(View.VISIBLE);
		findViewById(R.id.textView1).setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextScreenClick();
			}
		});
	}

	private void onNextScreenClick() {
		// A field being edited saves its value when it loses focus.
		getWindow().getDecorView().requestFocus();
		// Runs after the focus change so that a value still being edited is part of the saved
		// goals.
		updateGoals();
		AccessPreferences.commit(this, "wizard_complete", true);
		Intent home = new Intent(this, HomeActivity.class);
		// Clears the wizard's screens from the back stack, so Back from Home does not return into
		// the wizard.
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(home);
	}
}
