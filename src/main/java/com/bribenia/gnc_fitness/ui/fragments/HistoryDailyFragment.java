/*
 * Day-by-day history screen. The date picker base holds the selected day in `calendar`, and a
 * radio-group tab bar picks which child fragment (daily activity, sleep or heart rate) fills
 * R.id.fragment. Each tab click creates a new child, stores it as the base's
 * currentFragmentPeriodListener and replaces the container without a back-stack entry. Each update
 * colors the date label and enables or dims the sleep and heart-rate tabs. The sleep tab depends
 * on the device set, the connected pedometer and the recorded sleep for the day; the heart-rate
 * tab depends on whether any heart-rate session started that day.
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
import android.widget.RadioGroup;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalbefen.bledevice.GncUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryDailyFragment extends DatePickerFragmentBase {
    private RadioGroup tabsGroup;
    private int currentTabId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_daily_fragment_layout, null, false);
        initDateControls(view);

        tabsGroup = ((RadioGroup) view.findViewById(R.id.tabsPabel));
        // Records which tab the layout checks initially.
        currentTabId= tabsGroup.getCheckedRadioButtonId();
        tabsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
                onTabbarItemClick(checkedId);
            }
        });

        // getArguments() must be non-null here. A "date" argument moves the calendar to that day
        // and switches the picker to day mode.
        if(getArguments().containsKey("date")){
            Date date = (Date)getArguments().get("date");
            this.calendar.setTime(date);
            onDateModeChanged(DateMode.Day);
        }

        view.findViewById(R.id.btnCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar button works as back, returning to whatever screen opened this one.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * Both queries use the start and end of the selected day taken from `calendar`.
     */
    private void filterTabs(){
        long durationMillis = 0;
        Calendar dateStart = Converter.getBeginOfDay(calendar);
        Calendar dateEnd = Converter.getEndOfDay(calendar);
        GncUtils.GncDeviceType device = GncUtils.getConnectedPedometerType(getActivity());
        GncUtils.DeviceSet devSet = GncUtils.getSupportedDeviceSet(getActivity());
            try {
                SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
                // Each device set reads the day's sleep with its own DAO method. Any other set, or
                // a failed query, leaves the duration at 0.
                switch (devSet)
                {
                    case Gnc:
                        {
                            durationMillis = sessionDao.getDurationSleepInPeriodMillis(getActivity(), dateStart, dateEnd);
                        }
                        break;
                    case ZalbeFen:{
                        durationMillis = sessionDao.getSleepDurationForDateInMillis(getActivity(), dateStart);
                        break;
                    }
                }
            } catch (SQLException e){
                e.printStackTrace();
            }

        // Child 1 is the sleep tab; && binds tighter than ||, so this disables it for ZalbeFen
        // with a ZalbeFen2600 or for Gnc with any device but ZENCRO, whatever the stored duration.
        if(devSet==GncUtils.DeviceSet.ZalbeFen && device==GncUtils.GncDeviceType.ZalbeFen2600 ||devSet==GncUtils.DeviceSet.Gnc && device!=GncUtils.GncDeviceType.ZENCRO){
            tabsGroup.getChildAt(1).setEnabled(false);
            tabsGroup.getChildAt(1).setAlpha(0.4f);
        }else if (durationMillis == 0) {
            tabsGroup.getChildAt(1).setEnabled(false);
            tabsGroup.getChildAt(1).setAlpha(0.4f);
        } else {
            tabsGroup.getChildAt(1).setEnabled(true);
            tabsGroup.getChildAt(1).setAlpha(1);
        }

        boolean bHasHRSessions = false;
        if(dateStart != null && dateEnd != null) {
            try {
                SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getManager().getDAO(Session.class);
                QueryBuilder<Session, Integer> query = sessionDao.queryBuilder();
                Where<Session, Integer> where = query.where();
                // `between` matches heart-rate sessions whose start falls within the day, both
                // bounds included.
                List<Session> result = where.and(where.between("startTimeMillis", dateStart.getTimeInMillis(), dateEnd.getTimeInMillis()),
                        where.eq("type", Session.Type.HRM)).query();
                if(result != null) {

                    if (result!=null&& result.size()>0)
                        bHasHRSessions = true;
                    else
                        bHasHRSessions = false;
                }
            }catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Child 2 is the heart-rate tab. If a query exception was thrown, bHasHRSessions stays
            // false, so the tab is disabled.
            if (!bHasHRSessions) {
                tabsGroup.getChildAt(2).setEnabled(false);
                tabsGroup.getChildAt(2).setAlpha(0.4f);
            }  else {
                tabsGroup.getChildAt(2).setEnabled(true);
                tabsGroup.getChildAt(2).setAlpha(1);
            }
        }

    }

    @Override
    protected void update() {
        super.update();
        // The selected day gets a highlight color when it is today and white otherwise.
        int color = isToday(calendar) ? Color.parseColor("#23e8ff") : Color.WHITE;
        currentDateTextView.setTextColor(color);
        // Tab availability depends on the selected day, so it is recomputed on every update.
        filterTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming shows the content of the checked tab: the daily activity one at first, the one
        // chosen before when the screen comes back.
        onTabbarItemClick(tabsGroup.getCheckedRadioButtonId());
        ((HomeActivity)getActivity()).mTabHost.getTabWidget().setCurrentTab(2);
        filterTabs();
    }

    /**
     * Every call builds a fresh child for the checked id. An unknown id leaves nextFragment null,
     * so the listener becomes null and no transaction happens.
     */
    public void onTabbarItemClick(int currentTabId) {
        Fragment nextFragment = null;
        switch (currentTabId ) {

            case R.id.dailyActivity:
                nextFragment = new HistoryDailyActivityFragment();
                break;
            case R.id.SleepActivity:
                nextFragment = new HistorySleepActivityFragment();
                break;
            case R.id.heartRateActivity:
                nextFragment = new HistoryHeartRateFragment();
                break;
            default:
                break;
        }

        // The listener is assigned before update() runs, so the update that follows works with the
        // newly chosen child.
        this.currentFragmentPeriodListener = (IPeriodDateListener)nextFragment;
        startFragment(getFragmentManager(), nextFragment, R.id.fragment);
        update();
    }

    /**
     * Replaces the container without adding to the back stack, so switching tabs does not pile up
     * back entries. A null fragment is ignored.
     */
    public void startFragment(FragmentManager fragmentManager, Fragment nextFragment, int fragmentResourceId) {
        if(nextFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(fragmentResourceId, nextFragment).commit();
        }
    }




}
