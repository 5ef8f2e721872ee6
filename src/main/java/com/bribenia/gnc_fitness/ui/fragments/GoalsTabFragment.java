/*
 * Shows the shared goal display for step sessions, reusing the base class's view, revealing the
 * sleep panel and hiding the sync panel when the layout has one. Its overrides give the base class
 * a Steps session type, zero calories and device id 0.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.zalbefen_fitness.R;

public class GoalsTabFragment extends GoalDisplayFragmentBase
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        
        mainView.findViewById(R.id.sleep_display_panel).setVisibility(View.VISIBLE);
        
        View syncPanel = mainView.findViewById(R.id.sync_panel);
        
        // The sync panel may be absent from the inflated layout, so it is hidden only when found.
        if (syncPanel != null)
        	syncPanel.setVisibility(View.GONE);
        return mainView;
    }
	
	@Override
	protected Session.Type getSessionType() {
		return Session.Type.Steps;
	}
	
	@Override
    protected double getCalories() {
    	return 0;
    }

	@Override
	protected Integer getDeviceId() {
		return 0;
	}

}
