package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A past day's sleep inside the history screen: the sleep tab without its sync and sleep-monitor
 * panel, and no automatic sync.
 */
public class HistorySleepActivityFragment extends SleepInfoFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        findSync(view);
        // hide the sync panel
        syncPanel.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected boolean isAutoSync() {
        return false;
    }
}
