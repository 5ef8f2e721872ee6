/*
 * Ties a parameter text view holding a Long value to a BirthdayProvider. Each of the three
 * constructors calls the matching base constructor and then initProvider, so the view ends with
 * the provider set whether it is built in code or inflated from XML.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;

public class BirthdayTextView extends TextViewParametrBase<Long>
{
	public BirthdayTextView(Context context)
	{
		super(context);
		initProvider();
	}

	private void initProvider()
	{
		this.setProvider(new BirthdayProvider(context));
	}

	public BirthdayTextView(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		initProvider();
	}

	public BirthdayTextView(Context context,
			AttributeSet attrs,
			int defStyle)
	{
		super(context,
				attrs,
				defStyle);
		initProvider();
	}
}
