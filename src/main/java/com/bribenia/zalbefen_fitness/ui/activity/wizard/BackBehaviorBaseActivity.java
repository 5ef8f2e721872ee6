/*
 * Base for the wizard screens. It puts a centered logo view in the action bar with the title and
 * up-arrow shown, and it sends the up item to the parent activity in the same task. Subclasses
 * call compensateScreenHeader after setting their content. A global-layout listener then moves the
 * chosen content view so it sits vertically centered on the whole display, offsetting the header
 * above it.
 */
package com.bribenia.zalbefen_fitness.ui.activity.wizard;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bribenia.gnc_fitness.wizard.FragmentActivityWithKeyBoard;
import com.bribenia.zalbefen_fitness.R;

public class BackBehaviorBaseActivity extends FragmentActivityWithKeyBoard {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes the theme provides an action bar; getActionBar must be non-null for the
		// setCustomView call below.
		configureActionBar();
	}

	protected void configureActionBar() {
		ActionBar actionBar = getActionBar();

		View abCustomView = getLayoutInflater().inflate(
				R.layout.wizard_logo_layout, null, true);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		actionBar.setCustomView(abCustomView, lp);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_HOME_AS_UP);
	}

	/**
	 * Precondition: the current layout, already set with setContentView, contains R.id.wizContent.
	 * Only the int overload checks for a missing view.
	 */
	protected void compensateScreenHeader() {
		final View contentView = findViewById(R.id.wizContent);
		ViewTreeObserver vto = contentView.getViewTreeObserver();
		// The listener is not removed, so it runs on every later layout pass and re-centers the
		// view after size changes.
		vto.addOnGlobalLayoutListener(new LayoutCenterAligner(R.id.wizContent));
	}

	protected void compensateScreenHeader(int iLayout) {
		final View contentView = findViewById(iLayout);
		if (contentView != null) {
			ViewTreeObserver vto = contentView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new LayoutCenterAligner(iLayout));
		}
	}

	class LayoutCenterAligner implements ViewTreeObserver.OnGlobalLayoutListener {

		int m_iLayoutToAlign;

		public LayoutCenterAligner(int iLayoutToAlign) {
			m_iLayoutToAlign = iLayoutToAlign;
		}

		@Override
		public void onGlobalLayout() {
			View contentView = findViewById(m_iLayoutToAlign);

			if (contentView != null) {
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();

				int[] pAbsoluteCoords = new int[2];
				contentView.getLocationOnScreen(pAbsoluteCoords);
				float contentY = contentView.getY();

				float height = contentView.getHeight();

				// Example: display height 1920, view height 1000, view top on screen 300, getY
				// 200, so the parent's top is at 100. newY = (1920 - 1000) / 2 - (300 - 200) = 460
				// - 100 = 360, which puts the view's top at screen y 460.
				float newY = (display.getHeight() - height) / 2.0f
						- (pAbsoluteCoords[1] - contentY);

				contentView.setY(newY);
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Up goes to the parent activity declared for this activity, within the same task. Other
		// items fall through to the superclass.
		case android.R.id.home:
			NavUtils.getParentActivityName(this);
			NavUtils.navigateUpFromSameTask(this);

			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
