/*
 * Window that logs text lines into a scrolling TextView. appendData hands each line to
 * runOnUiThread, so callers need not be on the UI thread. appendEvent adds a line only while event
 * viewing is on. Every lifecycle callback records its own name, and onCreate prefixes the class
 * name. The text is saved in onSaveInstanceState and restored in onCreate, so it survives
 * recreation such as rotation.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.zalbefen_fitness.R;

class DataScroll extends DemoActivityBase
{
	private static final String	TEXT_KEY		= "savedText";
	private boolean				mViewEvents		= true;
	private TextView			mTextView;


	public DataScroll()
	{
		super(R.layout.data);
	}


	protected DataScroll(int layoutId)
	{
		super(layoutId);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mTextView = (TextView) findViewById(R.id.textView);
		if (mTextView != null)
		{
			mTextView.setMovementMethod(new ScrollingMovementMethod());
			
			if (savedInstanceState != null)
			{
				// Restores the log saved under TEXT_KEY, or an empty text if the key is absent;
				// the onCreate event is appended afterwards, so a recreated window shows the old
				// log followed by a fresh onCreate line.
				mTextView.setText(savedInstanceState.getCharSequence(TEXT_KEY, ""));
			}
		}

		appendEvent(this.getClass().getSimpleName() + ": onCreate");
	}


	@Override
	public void onStart()
	{
		super.onStart();
		appendEvent("onStart");
	}


	@Override
	public void onRestart()
	{
		super.onRestart();
		appendEvent("onRestart");
	}


	@Override
	public void onResume()
	{
		super.onResume();
		appendEvent("onResume");
	}


	@Override
	public void onPause()
	{
		// On the pause, stop and destroy side the event is logged before the super call, while the
		// view is still fully alive.
		appendEvent("onPause");
		super.onPause();
	}


	@Override
	public void onStop()
	{
		appendEvent("onStop");
		super.onStop();
	}


	@Override
	public void onDestroy()
	{
		appendEvent("onDestroy");
		super.onDestroy();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putCharSequence(TEXT_KEY, mTextView.getText());
	}


	protected void appendData(String text)
	{
		if (mTextView != null)
		{
			// runOnUiThread appends at once when already on the UI thread and posts the update
			// otherwise; with no TextView in the layout the text is dropped.
			runOnUiThread(new UpdateDisplay(text));
		}
	}


	protected void appendEvent(String event)
	{
		if (mViewEvents)
		{
			appendData(event);
		}
	}


	protected void setEventView(boolean viewEvents)
	{
		mViewEvents = viewEvents;
	}


	private class UpdateDisplay implements Runnable
	{
		String	mText;


		public UpdateDisplay(String text)
		{
			mText = text;
		}


		@Override
		public void run()
		{
			mTextView.append(mText + "\n");
		}
	}
}
