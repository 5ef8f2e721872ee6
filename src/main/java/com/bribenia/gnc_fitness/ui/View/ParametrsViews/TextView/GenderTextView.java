/*
 * Ties a parameter text view holding a String value to a GenderProvider. Each constructor first
 * runs the matching base constructor and then initProvider, so the provider is installed however
 * the view is created, in code or from XML.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;

public class GenderTextView extends TextViewParametrBase<String>
{
	public GenderTextView(Context context)
	{
		super(context);
		initProvider();
	}

	public GenderTextView(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		initProvider();
	}

	public GenderTextView(Context context,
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
		this.setProvider(new GenderProvider(context));
	}
}
