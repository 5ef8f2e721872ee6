/*
 * Extends the sleep information screen with a button that opens the live sleep measurement screen
 * and a sync control, both enabled according to the connected device set. The monitor button opens
 * SleepMeasureFragment in the tab content area, and onAttach opens it at once when
 * startMeasurement was set beforehand and the device set is Gnc. onPeriodChange keeps the sync
 * panel visible only for a period that starts today.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils;

import java.util.Calendar;

public class SleepActivityFragment extends SleepInfoFragment{

    /**
     * Read in onAttach, so it has to be set before the fragment is attached to take effect.
     */
    boolean startMeasurement;

    public void setStartMeasurement(boolean startMeasurement) {
        this.startMeasurement = startMeasurement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // init buttons
        final Button sleepMonitor = (Button) view.findViewById(R.id.sleepMonitor);
        // The monitor button is usable only with the Gnc device set; for other sets it stays
        // visible but disabled.
        sleepMonitor.setEnabled(GncUtils.getSupportedDeviceSet(getActivity()) == GncUtils.DeviceSet.Gnc);
        if (sleepMonitor != null) {
            sleepMonitor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startFragment(getFragmentManager(), new SleepMeasureFragment(), android.R.id.tabcontent);
                }
            });
        }

        findSync(view);
        if (sync != null){
            GncUtils.DeviceSet set = GncUtils.getSupportedDeviceSet(getActivity());
            GncUtils.GncDeviceType deviceType = GncUtils.getConnectedPedometerType(getActivity());
            // Sync is offered only for a connected ZalbeFen5200 in the ZalbeFen device set.
            boolean enabled = set == GncUtils.DeviceSet.ZalbeFen && deviceType == GncUtils.GncDeviceType.ZalbeFen5200;
            sync.setEnabled(enabled);
        }

        return view;
    }
    /**
     * A null fragment is ignored. The replaced fragment is added to the back stack under the new
     * fragment's simple class name, so pressing back returns to this screen.
     */
    public void startFragment(FragmentManager fragmentManager,
                              Fragment fragment, int layoutId) {
        if (fragment != null) {
            fragmentManager
                    .beginTransaction()
                    .replace(layoutId, fragment)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is available after super.onAttach, so the device set check can use
        // getActivity here.
        if (startMeasurement && GncUtils.getSupportedDeviceSet(getActivity()) == GncUtils.DeviceSet.Gnc)
            startFragment(getFragmentManager(), new SleepMeasureFragment(), android.R.id.tabcontent);
    }

    @Override
    public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {
        super.onPeriodChange(begin, end, dateMode);
        if (syncPanel != null) {
            // The panel stays visible only if the new period begins at today's start of day and it
            // is already visible. For example, choosing yesterday hides it, and choosing today
            // again leaves it hidden, so this method only ever hides the panel.
            int syncVisibility = begin.getTimeInMillis() ==
                    Converter.getBeginOfDay(Calendar.getInstance()).getTimeInMillis() &&
                    syncPanel.getVisibility() == View.VISIBLE ?
                    View.VISIBLE : View.GONE;
            syncPanel.setVisibility(syncVisibility);
        }

    }
}
