/*
 * Carries one day's step count through an Intent. The constructor reads the date and count extras,
 * moves beginDate to the start of that day and sets endDate to its end. getIntent builds the
 * matching Intent from its arguments only.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Intent;

import com.bribenia.gnc_fitness.ui.View.Converter;

import java.util.Calendar;
import java.util.Date;

/**
 * Daily step count carried in an Intent under the "offline_data_*_prilabex" extras.
 */
public class PrilabexResponse {

    public int paceCount = 0;
    public Calendar beginDate = Calendar.getInstance();
    public Calendar endDate = Calendar.getInstance();

    public PrilabexResponse() {
    }

    public PrilabexResponse(Intent intent) {
        // A missing date extra reads as 0 epoch millis, and a missing count reads as 0.
        Date date = new Date(intent.getLongExtra("offline_data_date_prilabex", 0));
        beginDate.setTime(Converter.getBeginOfDay(date));
        endDate = Converter.getEndOfDay(beginDate);
        paceCount = intent.getIntExtra("offline_data_pace_count_prilabex", 0);
    }

    public Intent getIntent(int paceCount, Calendar date) {
        Intent intent = new Intent("offline_data_recieved_prilabex");
        intent.putExtra("offline_data_date_prilabex", date.getTimeInMillis());
        intent.putExtra("offline_data_pace_count_prilabex", paceCount);
        return intent;
    }
}
