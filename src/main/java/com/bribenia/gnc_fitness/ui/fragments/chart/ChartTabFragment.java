/*
 * Hosts the chart screen: a tab bar picks which chart fragment fills the R.id.fragment container,
 * and a mode bar sets the date mode. On ZalbeFen devices the heart rate tab is greyed out and
 * disabled, and so is the sleep tab unless a ZalbeFen5200 is connected. A tab change builds a new
 * fragment, makes it the period listener, shows only the mode buttons it supports, replaces the
 * container and calls update. onResume replays the checked tab, so the chart is rebuilt on every
 * resume.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RadioGroup;

import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils;

public class ChartTabFragment extends DatePickerFragmentBase {

    /**
     * Assigned in onCreateView, and onResume reads tabsGroup, so it needs the view to exist.
     */
    RadioGroup tabsGroup, modeGroup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.chart_layout, container, false);
        initDateControls(mainView);
        tabsGroup = (RadioGroup)mainView.findViewById(R.id.tabsPabel);
        modeGroup = (RadioGroup)mainView.findViewById(R.id.modeDate);

        GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(getActivity());
        GncUtils.GncDeviceType connectedPedometerType = GncUtils
                .getConnectedPedometerType(getActivity());
        // ZalbeFen always disables heart rate. It allows sleep only when a ZalbeFen5200 is
        // connected.
        if(deviceSet == GncUtils.DeviceSet.ZalbeFen) {

            View heartRateActivity = tabsGroup.findViewById(R.id.heartRateActivity);
            if(heartRateActivity != null) {
                heartRateActivity.setEnabled(false);
                heartRateActivity.setAlpha(0.4f);
            }

            if(connectedPedometerType != GncUtils.GncDeviceType.ZalbeFen5200) {
                View sleepActivity = tabsGroup.findViewById(R.id.SleepActivity);
                if(sleepActivity != null) {
                    sleepActivity.setEnabled(false);
                    sleepActivity.setAlpha(0.4f);
                }

            }
        }
        tabsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                onTabbarItemClick(checkedId);
            }
        });
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id keeps the previous dateMode but still notifies onDateModeChanged.
                switch (checkedId) {
                    case R.id.day:
                        dateMode = DateMode.Day;
                        break;
                    case R.id.month:
                        dateMode = DateMode.Month;
                        break;
                    case R.id.year:
                        dateMode = DateMode.Year;
                        break;
                }
                onDateModeChanged(dateMode);
            }
        });
        return mainView;
    }

    /**
     * An unknown id, including -1 when no tab is checked, leaves fragment null. The listener
     * becomes null, startFragment does nothing, and update still runs.
     */
    public void onTabbarItemClick(int currentTabId) {
        Fragment fragment = null;
        switch (currentTabId) {
            case R.id.dailyActivity:
                fragment = new ChartDailyActivityFragment();
                break;
            case R.id.SleepActivity:
                fragment = new ChartSleepActivityFragment();
                break;
            case R.id.heartRateActivity:
                fragment = new ChartHeartRateFragment();
                break;
            default:
                break;
        }
        // Set before the transaction and before update so that update reaches the new fragment.
        currentFragmentPeriodListener = (IPeriodDateListener)fragment;
        startFragment(getFragmentManager(), fragment, R.id.fragment);
        update();
    }

    public void startFragment(FragmentManager fragmentManager, Fragment fragment, int id) {
        if (fragment != null) {
            showModeButtons(fragment) ;
            fragmentManager.beginTransaction().replace(id, fragment).commit();
        }
    }

    /**
     * Child index i is paired with DateMode ordinal i, so the mode buttons must appear in enum
     * order. Unsupported modes become INVISIBLE and keep their space.
     */
    private void showModeButtons(Fragment newFragment) {
        if(newFragment instanceof IPeriodDateListener) {
            IPeriodDateListener periodDateListener = (IPeriodDateListener)newFragment;
            for(int i =0 ; i < DateMode.values().length; i++) {
                View child = modeGroup.getChildAt(i);
                if(child!=null) {
                    boolean enabled = periodDateListener.supportsMode(DateMode.values()[i]);
                    child.setVisibility(enabled?View.VISIBLE:View.INVISIBLE);
                }
            }
            // Checking the first supported mode's button fires modeGroup's listener, which sets
            // dateMode and calls onDateModeChanged.
            if(!periodDateListener.supportsMode(dateMode)) {
               DateMode mode = periodDateListener.getFirstSupportedMode();
                View child = modeGroup.getChildAt(mode.ordinal());
                if (child != null && child instanceof Checkable) {
                    modeGroup.check(child.getId());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a fresh fragment for the checked tab each time the screen resumes.
        onTabbarItemClick(tabsGroup.getCheckedRadioButtonId());
    }
}
