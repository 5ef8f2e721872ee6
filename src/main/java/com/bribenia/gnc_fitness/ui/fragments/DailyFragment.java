/*
 * Hosts the daily section: a date bar from DatePickerFragmentBase, a radio tab bar that switches
 * between activity, sleep and heart-rate views, and a calendar button. onCreateView builds the
 * layout and pre-checks a requested tab. onResume shows the fragment for the checked tab, then
 * attaches the tab listener and greys out tabs the saved devices cannot serve. The chosen child
 * fragment becomes currentFragmentPeriodListener, and the first date change switches the
 * activity's back tab to history.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncUtils;

public class DailyFragment extends DatePickerFragmentBase {
    private RadioGroup tabsGroup;

    /**
     * Radio button id to open on the next resume; 0 means none, and onResume resets it to 0 after
     * use.
     */
    private int selectedTabId = 0;
    /**
     * Lets processChangeTabToHistory set the back tab only once for each fragment instance.
     */
    private boolean m_bToHistoryChanged = false;

    public void setSelectedTabId(int selectedTabId) {
        this.selectedTabId = selectedTabId;
    }

    /**
     * Tabs are disabled by child index, so the order of the radio group's children in the layout
     * matters. With the Gnc set, tab 1 is disabled when no pedometer UUID is saved, or when a
     * saved name lacks 5568. A saved UUID with no saved name keeps it enabled. With ZalbeFen it is
     * disabled only for a ZalbeFen2600, and other sets leave it alone. Tab 2 needs a saved
     * heart-rate UUID.
     */
    private void filterTabs() {
        String pedometerUUID = AccessPreferences.get(getActivity(), "bracelet.uuid", null);
        String heartRateSensorUUID = AccessPreferences.get(getActivity(), "device.heart_rate.uuid", null);
        String pedometerName = AccessPreferences.get(getActivity(), "bracelet.name", null);

        GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(getActivity());

        switch (deviceSet) {
            case Gnc:
                if (pedometerUUID == null) {
                    disableTabButton(1);
                } else {
                    if (pedometerName != null) {
                        if (pedometerName.indexOf("5568") < 0) {
                            disableTabButton(1);
                        }
                    }
                }

                break;

            case ZalbeFen:
                GncUtils.GncDeviceType deviceType = GncUtils.getConnectedPedometerType(getActivity());
                if (deviceType == GncUtils.GncDeviceType.ZalbeFen2600)
                    disableTabButton(1);
                break;
        }

        if (heartRateSensorUUID == null)
            disableTabButton(2);
    }

    /**
     * Disabled tabs are dimmed to 40% opacity. Nothing in this class enables them again unless
     * onCreateView rebuilds the view.
     */
    private void disableTabButton(int index) {
        tabsGroup.getChildAt(index).setEnabled(false);
        tabsGroup.getChildAt(index).setAlpha(0.4f);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against a throwaway LinearLayout with attachToRoot false, so the root's layout
        // params are resolved without adding it to any parent.
        View root = inflater.inflate(R.layout.activity_fragment_layout, new LinearLayout(getActivity()), false);

        initDateControls(root);

        tabsGroup = (RadioGroup) root.findViewById(R.id.tabsPabel);

        // The tab is checked before onResume attaches the change listener, so this check does not
        // call onTabbarItemClick on its own.
        if (selectedTabId != 0)
            tabsGroup.check(selectedTabId);

        root.findViewById(R.id.btnCalendar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Assumes the host is HomeActivity and switches its TabHost to tab index 2.
                TabHost tabHost = ((HomeActivity) getActivity()).mTabHost;
                tabHost.setCurrentTab(2);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A requested tab is opened with a back stack entry, then cleared, so later resumes reopen
        // the checked tab without adding entries.
        if (selectedTabId != 0) {
            onTabbarItemClick(selectedTabId, true);
            selectedTabId = 0;
        } else
            onTabbarItemClick(tabsGroup.getCheckedRadioButtonId(), false);

        // The listener is attached after the first tab is shown, so that first opening is not run
        // twice.
        tabsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabbarItemClick(checkedId, false);
            }
        });

        filterTabs();
    }

    @Override
    protected void update() {
        super.update();
        // Today's date is drawn in the #23e8ff colour and any other date in white.
        currentDateTextView.setTextColor(isToday(calendar) ? Color.parseColor("#23e8ff") : Color.WHITE);
    }

    /**
     * The sleep tab asks to start measuring only when it was the pending selectedTabId, which
     * onResume clears only after this call. The heart-rate tab returns early, leaving the period
     * listener and the date bar as they were. An unknown id leaves nextFragment null, so the
     * listener becomes null and no fragment is started.
     */
    public void onTabbarItemClick(int currentTabId, boolean addToBackStack) {
        Fragment nextFragment = null;

        switch (currentTabId) {
            case R.id.dailyActivity:
                nextFragment = new DailyActivityFragment();
                break;
            case R.id.SleepActivity:
                nextFragment = new SleepActivityFragment();
                ((SleepActivityFragment)nextFragment).setStartMeasurement(selectedTabId == R.id.SleepActivity);
                break;
            case R.id.heartRateActivity:
                openHeartRateMonitor();
                return;
        }

        currentFragmentPeriodListener = (IPeriodDateListener) nextFragment;
        startFragment(getFragmentManager(), nextFragment, R.id.fragment, addToBackStack);
        update();
    }

    protected void openHeartRateMonitor() {
        // Pops each back stack entry, then replaces the whole tab content with the heart-rate
        // fragment as a new back stack entry.
        int fragmentsCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < fragmentsCount; i++)
            getActivity().getSupportFragmentManager().popBackStack();

        startFragment(getActivity().getSupportFragmentManager(), new HeartRateMeasureFragment(), android.R.id.tabcontent, true);
    }

    /**
     * A null fragment is ignored, and a back stack entry, when asked for, is named by the
     * fragment's simple class name.
     */
    public void startFragment(FragmentManager fragmentManager, Fragment nextFragment, int id, boolean addToBackStack) {
        if (nextFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction().replace(id, nextFragment);
            if (addToBackStack)
                transaction.addToBackStack(nextFragment.getClass().getSimpleName());
            transaction.commit();
        }
    }

    @Override
    protected void OnNextDate() {
        // The back tab is switched to history before the base class moves the date.
        processChangeTabToHistory();
        super.OnNextDate();
    }

    @Override
    protected void OnPreviousDate() {
        processChangeTabToHistory();
        super.OnPreviousDate();
    }

    protected void processChangeTabToHistory() {
        if (!m_bToHistoryChanged) {
            ((HomeActivity) this.getActivity()).setBackTab(R.string.tag_history);
            m_bToHistoryChanged = true;
        }
    }
}
