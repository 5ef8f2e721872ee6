/*
 * Lists the heart-rate sessions that started within the selected day and opens a chart for the one
 * tapped. The period arrives through onPeriodChange from the date picker host; if none has arrived
 * when the view is created, today is used. updateList queries matching sessions and shows each row
 * as its start time. Only day mode is accepted. A tap pushes a HeartRateTestFragment over the tab
 * content with a back-stack entry.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.R;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryHeartRateFragment extends ListFragment implements IPeriodDateListener  {
    Calendar startDate;
    Calendar endDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both dates are always set together, so checking startDate alone is enough to know
        // whether a period was given.
        if (startDate == null) {
            startDate = Converter.getBeginOfDay(Calendar.getInstance());
            endDate = Converter.getEndOfDay(Calendar.getInstance());
        }
        return inflater.inflate(R.layout.heart_rate_activity_layout,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is filled here rather than in onCreateView because setListAdapter and
        // getListView need the ListFragment's list, which exists only once the view has been
        // created.
        updateList();

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showChart((Session)parent.getAdapter().getItem(position));
            }
        });
    }

    public void showChart(Session session) {
        HeartRateTestFragment hrmChartFragment = new HeartRateTestFragment();
        hrmChartFragment.setSession(session);
        // Added to the back stack, so back returns to the day and the chart leaves the tab content.
        startFragment(getFragmentManager(), hrmChartFragment, android.R.id.tabcontent);
    }

    public void startFragment(FragmentManager fragmentManager, Fragment nextFragment, int fragmentResourceId) {
        if(nextFragment != null) {
            fragmentManager.beginTransaction().replace(fragmentResourceId, nextFragment).addToBackStack(null).commit();
        }

    }



    @Override
    public void onPeriodChange(Calendar startDate, Calendar endDate, DatePickerFragmentBase.DateMode dateMode) {
        this.startDate = startDate;
        this.endDate = endDate;
        // A period that arrives before the fragment is attached is only stored; onActivityCreated
        // lists it later.
        if(getActivity() != null) {
            updateList();
        }
    }

    private void updateList() {
        try {
            if(startDate != null && endDate != null) {
                SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getManager().getDAO(Session.class);
                QueryBuilder<Session, Integer> query = sessionDao.queryBuilder();
                Where<Session, Integer> where = query.where();
                // Selects sessions of type HRM whose start time lies between the two bounds, both
                // included.
                List<Session> result = where.and(where.between("startTimeMillis", startDate.getTimeInMillis(), endDate.getTimeInMillis()), where.eq("type", Session.Type.HRM)).query();
                if(result != null) {
                    // On an exception the previous adapter stays in place and the error is only
                    // printed.
                    setListAdapter(new HeartRateSessionAdapter(getActivity(), result));
                }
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

    }

    @Override
    public boolean supportsMode(DatePickerFragmentBase.DateMode dateMode) {
        // Only day mode is supported, matching getFirstSupportedMode.
        return dateMode == DatePickerFragmentBase.DateMode.Day;
    }

    @Override
    public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
        return DatePickerFragmentBase.DateMode.Day;
    }

    class HeartRateSessionAdapter extends ArrayAdapter<Session> {

        public HeartRateSessionAdapter(Context context, List<Session> items) {
            // The layout and text ids are 0 because getView below inflates its own row layout.
            super(context, 0, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only the title text is rewritten.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_heart_rate_session, null);
            }

            TextView txtName = (TextView) convertView.findViewById(R.id.title);

            Session session = getItem(position);
            if (txtName != null) {
                // Shows only the start time of day, in the default locale's time style.
                txtName.setText(SimpleDateFormat.getTimeInstance().format(new Date(session.getStartTimeMillis())));
            }
            return convertView;
        }
    }
}
