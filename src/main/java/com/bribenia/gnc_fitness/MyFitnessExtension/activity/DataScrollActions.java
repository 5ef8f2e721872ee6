package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.ui.View.Converter;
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

	// Actions shown in the list, in the same order as its labels
	protected Action[]			mActions;

	/**
	 * Shows the labels of the actions. Labels can repeat, so a tapped position is mapped back
	 * through mActions rather than through its label.
	 */
	protected ArrayAdapter<String> createArrayAdapter(Action[] actions)
	{
		mActions = actions;
		String[] list = new String[actions.length];
		for (int index = 0; index < actions.length; index++)
		{
			list[index] = Converter.myFitnessActionToString(this, actions[index]);
		}
		return createArrayAdapter(list);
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
