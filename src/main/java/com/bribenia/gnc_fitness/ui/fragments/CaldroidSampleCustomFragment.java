/*
 * Shows a month calendar whose day cells are coloured by each day's recorded activity.
 * getNewDatesGridAdapter loads the session DAO into a field and hands Caldroid a custom adapter.
 * The adapter's customizeTextView queries that DAO for each cell it draws, so the DAO must be
 * loaded before any cell is drawn. Today's cell is drawn black with white text, and other days
 * with no activity and no sleep session are added to the disabled dates.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Map;

public class CaldroidSampleCustomFragment extends CaldroidFragment 
{
	
	/**
	 * Set on each adapter request and read by the inner adapter for every cell it customizes.
	 */
	private SessionDAO sessionDao;

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) 
    {
        // Enlarge the month title
    	getMonthTitleTextView().setTextSize(30);

        try
		{
			sessionDao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
		}
		catch (SQLException e)
		{
			// Without the sessions the month is shown plain, with no day coloured or disabled.
			Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return super.getNewDatesGridAdapter(month, year);
		}
		// Disabled dates are cleared before the new adapter is built, because customizeTextView
		// adds them again as each cell is drawn.
		clearDisableDates();
        // Get caldroid-view specific data and pass into the adapter
        return new CaldroidSampleCustomAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);

    }

    private class CaldroidSampleCustomAdapter extends CaldroidGridAdapter 
    {

        public CaldroidSampleCustomAdapter(Activity activity, int month, int year,
                Map<String, Object> caldroidData,
                Map<String, Object> extraData) 
        {
            super(activity, month, year, caldroidData, extraData);
        }

        @Override
		protected void customizeTextView(int position, CellView cellView) 
        {
            if (cellView != null)
                super.customizeTextView(position, cellView);

            DateTime dateTime = this.datetimeList.get(position);
            
            Calendar today = Calendar.getInstance();
            boolean isToday = false;

            Integer day = dateTime.getDay();
			Integer month = dateTime.getMonth();
			Integer year = dateTime.getYear();
			
			// Calendar months count from 0 and DateTime months from 1, hence the +1. Example:
			// March 5 has DateTime month 3 and Calendar.MONTH 2, which match.
			if(day == today.get(Calendar.DAY_OF_MONTH)&&
					month == today.get(Calendar.MONTH) + 1 &&
					year == today.get(Calendar.YEAR))
			{
				isToday = true;
			}
			
			if (!isToday)
			{
				// Colour the cell by the day's activity level
				int level = 0;
				// The Calendar built for today is reused and moved to the cell's date, with month
				// - 1 to return to the 0-based field, then passed through Converter.getBeginOfDay.
				// The query below runs from that value to Converter.getNextDay of it.
				today.set(Calendar.DAY_OF_MONTH, day);
				today.set(Calendar.MONTH, month - 1);
				today.set(Calendar.YEAR, year);
				today=Converter.getBeginOfDay(today);
				
				try
				{
					// If this query throws, level stays 0 and the day is handled as having no
					// activity.
					level = sessionDao.getDayActivity(getActivity(), today, Converter.getNextDay(today));
				}
				catch (SQLException e)
				{
					Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				// A day with no activity but some recorded sleep gets level 10, so it falls in the
				// lowest coloured band instead of staying white.
				if (level == 0)
				{
					long sleepDuration = sessionDao.getSleepDurationForDateInMillis(getActivity(), today);
					if (sleepDuration > 0)
						level = 10;
				}
				
				// Bands: 1 to 79 red, 80 to 99 silver, exactly 100 gold; 0, negative values and
				// values above 100 fall to white. Example: level 10 from sleep alone gives red.
				if ((level < 80) && (level > 0))
				{
					cellView.setBackgroundColor(getResources().getColor(R.color.heart_rate_red));
				}
				else if ((level >= 80) && (level < 100))
				{
					cellView.setBackgroundColor(getResources().getColor(R.color.silver));
				}
				else if (level == 100)
				{
					cellView.setBackgroundColor(getResources().getColor(R.color.gold));
				}
				else
				{
					cellView.setBackgroundColor(getResources().getColor(com.caldroid.R.color.caldroid_white));
					// A white day is disabled only when it also has no sleep session. The date
					// goes into disableDates, which getNewDatesGridAdapter clears before the next
					// adapter is made.
					if(!sessionDao.hasSleepSessions(getActivity(),today))
					{
						disableDates.add(dateTime);
						// Caldroid 3.0.1 greys a cell by its state when it is drawn
						cellView.addCustomState(CellView.STATE_DISABLED);
						cellView.refreshDrawableState();
					}
				}
			}
			else
			{
				// Today's cell skips every query and always gets black with white text, whatever
				// its activity.
				cellView.setBackgroundColor(Color.BLACK);
				cellView.setTextColor(Color.WHITE);
			}
		
        }
    }
}
