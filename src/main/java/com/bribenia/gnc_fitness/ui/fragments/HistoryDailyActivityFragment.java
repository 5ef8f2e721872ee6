/*
 * Daily-activity page of the history screen, built on the goal display base with step sessions,
 * zero calories and device id 0. It also hides the base layout's sync panel.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.zalbefen_fitness.R;

public class HistoryDailyActivityFragment extends GoalDisplayFragmentBase {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // hide the sync panel
        View sync_panel = view.findViewById(R.id.sync_panel);
        // The null check leaves layouts that have no sync panel untouched.
        if (sync_panel!=null)
            sync_panel.setVisibility(View.GONE);
        return view;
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
