/*
 * Ties a parameter text view holding a Long value to a SleepTimeProvider. Every constructor calls
 * the matching base constructor and then initProvider, so the provider is installed whether the
 * view comes from code or from an XML layout.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.SleepTimeProvider;

public class SleepTimeTextView extends TextViewParametrBase<Long>
{
	public SleepTimeTextView(Context context)
	{
		super(context);
		initProvider();
	}

	public SleepTimeTextView(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		initProvider();
	}

	public SleepTimeTextView(Context context,
			AttributeSet attrs,
			int defStyle)
	{
		super(context,
				attrs,
				defStyle);
		initProvider();
	}
	
	private void initProvider()
	{
		this.setProvider(new SleepTimeProvider(context));
	}
}
