package com.bribenia.zalbefen_fitness.ui.activity.wizard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bribenia.zalbefen_fitness.R;

public class TextViewCheckActivity extends BackBehaviorBaseActivity {

	/**
	 * Traverses all TextViews of the view tree.
	 * 
	 * @param v
	 *            root view.
	 * @return TextView, which text is empty or starts with an invalid zero.
	 */
	private TextView traverseTextViews(ViewGroup v) {

		TextView p_emptyTxtView = null;
		for (int i = 0; i < v.getChildCount(); i++) {

			View child = v.getChildAt(i);
			if (child instanceof TextView) {
				TextView etxt = ((TextView) child);
				if (etxt.getText().length() == 0
						|| (etxt.getText().toString().startsWith("0"))) {
					// A leading zero followed by a digit 1 to 9, such as "05", is not flagged.
					// "0", "00" and "0.5" are flagged.
					if (etxt.getText().length() > 1) {

						char value = etxt.getText().toString().charAt(1);
						if (value >= '1' && value <= '9') {
							continue;
						}
					}
					p_emptyTxtView = etxt;
					break;
				}
			} else if (child instanceof ViewGroup) {
				// The result of a nested group is kept only when non-null, so later siblings are
				// still searched.
				p_emptyTxtView = traverseTextViews((ViewGroup) child);
				if (p_emptyTxtView != null) {
					break;
				}
			}
		} // end for

		return p_emptyTxtView;
	}

	/**
	 * Checks filled and valid TextViews on the view.
	 * 
	 * @param mainLayout
	 *            Main layout of view.
	 * @return false if an empty or invalid TextView is found. Otherwise return true.
	 */
	public boolean validateFields(ViewGroup mainLayout) {
		// Focus is moved to the decor view first, so a focused field loses focus before the check
		// runs.
		getWindow().getDecorView().requestFocus();
		TextView p_emptyTxtView = traverseTextViews(mainLayout);
		if (p_emptyTxtView != null) {
			// A String tag on the field is shown as its own error message. Otherwise the generic
			// empty-field message is used.
			if (p_emptyTxtView.getTag() instanceof String) {
				Toast.makeText(this, p_emptyTxtView.getTag().toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.msg_feild_cant_be_empty,
						Toast.LENGTH_SHORT).show();
			}
			p_emptyTxtView.requestFocus();
		}

		return (p_emptyTxtView == null) ? true : false;
	}
}
