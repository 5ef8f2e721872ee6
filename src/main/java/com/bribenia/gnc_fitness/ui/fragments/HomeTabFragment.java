/*
 * Home tab with three buttons: daily activity, heart rate and sleep. Each button opens its screen
 * in the tab content area and adds a back-stack entry. On every resume the fragment selects the
 * host's first tab and enables each button from stored preferences: a paired pedometer, a paired
 * heart-rate sensor, and a device type and device set combination for sleep. Disabled buttons are
 * dimmed to 0.4 alpha.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncUtils;

public class HomeTabFragment extends Fragment implements View.OnClickListener {
    private Button dailyActivityButton;
    private Button heartRateButton;
    private Button sleepActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewMainFragment = inflater.inflate(R.layout.fragment_home_layout, container, false);

        dailyActivityButton = (Button)viewMainFragment.findViewById(R.id.dailyActivityButton);
        dailyActivityButton.setOnClickListener(this);

        heartRateButton = (Button)viewMainFragment.findViewById(R.id.heartRateButton);
        heartRateButton.setOnClickListener(this);

        sleepActivity = (Button)viewMainFragment.findViewById(R.id.sleepActivityButton);
        sleepActivity.setOnClickListener(this);

        return viewMainFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)getActivity()).mTabHost.getTabWidget().setCurrentTab(0);
        updateButtons();
    }

    private void updateButtons() {
        String deviceTypeString = AccessPreferences.get(getActivity(), "device.type", null);
        GncUtils.GncDeviceType deviceType = null;
        // The stored "device.type" must be the exact name of a GncDeviceType constant, or valueOf
        // throws IllegalArgumentException. A missing value becomes UNKNOWN, which disables sleep
        // under both device sets.
        if (deviceTypeString!=null)
            deviceType = GncUtils.GncDeviceType.valueOf(deviceTypeString);
        else
            deviceType = GncUtils.GncDeviceType.UNKNOWN;
        String pedometerUUID = AccessPreferences.get(getActivity(), "bracelet.uuid", null);
        String heartRateSensorUUID = AccessPreferences.get(getActivity(), "device.heart_rate.uuid", null);
        // Each button is enabled exactly when its device's UUID has been stored.
        dailyActivityButton.setEnabled(pedometerUUID!=null);
        dailyActivityButton.setAlpha(pedometerUUID==null?0.4f:1);
        heartRateButton.setEnabled(heartRateSensorUUID!=null);
        heartRateButton.setAlpha(heartRateSensorUUID==null?0.4f:1);
            GncUtils.DeviceSet devSet = GncUtils.getSupportedDeviceSet(getActivity());
        boolean disableSleep = false;
        // sleep is only supported by ZENCRO on Gnc and ZalbeFen5200 on ZalbeFen
        if(deviceType != GncUtils.GncDeviceType.ZENCRO && devSet == GncUtils.DeviceSet.Gnc){
            disableSleep = true;
        } else if (deviceType != GncUtils.GncDeviceType.ZalbeFen5200 && devSet == GncUtils.DeviceSet.ZalbeFen) {
            disableSleep = true;
        }
            sleepActivity.setEnabled(!disableSleep);
        sleepActivity.setAlpha(disableSleep?0.4f:1);
    }

    @Override
    public void onClick(View v) {
        Fragment nextFragment = null;

        switch (v.getId()) {
            case R.id.heartRateButton:
                nextFragment = new HeartRateMeasureFragment();
                break;
            // The daily and sleep buttons both open a DailyFragment, differing only in the tab it
            // preselects.
            case R.id.dailyActivityButton:
                nextFragment = new DailyFragment();
                ((DailyFragment)nextFragment).setSelectedTabId(R.id.dailyActivity);
                break;

            case R.id.sleepActivityButton:
                Fragment fragment = new DailyFragment();
                ((DailyFragment)fragment).setSelectedTabId(R.id.SleepActivity);
                startFragment(getFragmentManager(),fragment, android.R.id.tabcontent);
                // The sleep case starts its own fragment and returns early, skipping the shared
                // start below.
                return;
        }


        if(nextFragment != null) {
            startFragment(getFragmentManager(), nextFragment, android.R.id.tabcontent);
        }

    }


    public void startFragment(FragmentManager fragmentManager, Fragment nextFragment, int fragmentResourceId) {
        if(nextFragment != null) {
            // Each back-stack entry is named after the fragment's class simple name.
            fragmentManager.beginTransaction().replace(fragmentResourceId, nextFragment).addToBackStack(nextFragment.getClass().getSimpleName()).commit();
        }
    }
}
