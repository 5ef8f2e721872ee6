package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribenia.zalbefen_fitness.R;

/**
 * Adds a list of actions beside the scrolling text, using the split layout.
 */
class DataScrollActions extends DataScroll
{


	public DataScrollActions()
	{
		super(R.layout.split_actions);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// May be null if the layout lacks the list; setListView then does nothing.
		mListView = (ListView) findViewById(R.id.listView);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	protected ListView			mListView;

	protected ArrayAdapter<String> createArrayAdapter(String[] list)
	{
		return new ArrayAdapter<String>(this, R.layout.listitem, R.id.textView, list);
	}	

	protected void setListView(ListAdapter listAdapter, AdapterView.OnItemClickListener listener)
	{
		if (mListView != null)
		{
			mListView.setAdapter(listAdapter);
			mListView.setOnItemClickListener(listener);
		}
	}
	
}
