/*
 * Parses and builds one hour of activity, carried in a single string extra as a date, a space,
 * then "hour,steps,distance". The constructor sets beginDate to that date at the given hour and
 * endDate to the following hour. getIntent writes the same layout, so its Intent parses back
 * through the constructor.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Intent;

import com.bribenia.gnc_fitness.ui.View.Converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ViddonResponse {

    /**
     * Month is written without padding and the day with two digits; parsing accepts both one- and
     * two-digit months.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());

    private int hour;

    public float distance;
    public int steps;
    public Calendar beginDate = Calendar.getInstance();
    public Calendar endDate = Calendar.getInstance();

    public ViddonResponse() {
    }

    public ViddonResponse(Intent intent) throws ParseException {
        String response = intent.getStringExtra("com.pelridex.bt.ls_DATA");
        assert response != null;
        // For "<date> 7,120,80", split gives hour 7, steps 120 and distance 80.0. Missing fields
        // throw ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
        String[] splitMain = response.split(" ");
        Date date = format.parse(splitMain[0]);
        beginDate.setTime(date);
        String[] split = splitMain[1].split(",");
        hour = Integer.parseInt(split[0]);
        // Minutes and seconds stay zero because a date-only parse yields midnight.
        beginDate.set(Calendar.HOUR_OF_DAY, hour);
        endDate = Converter.getNextHour(beginDate);
        steps = Integer.parseInt(split[1]);
        // Distance text must be a whole number; it is parsed as an int and widened to float.
        distance = Integer.parseInt(split[2]);
    }

    public Intent getIntent(Calendar date, int hour, int steps, int distance) {
        String dateString = format.format(date.getTime());
        String valueString = "" + hour + "," + steps + "," + distance;
        Intent intent = new Intent();
        intent.setAction("com.pelridex.bt.ls_DATA");
        intent.putExtra("com.pelridex.bt.ls_DATA", dateString + " " + valueString);
        return intent;
    }

    /**
     * True only when the parsed hour is 0; isLastHour likewise checks for 23. A
     * default-constructed object has hour 0.
     */
    public boolean isFirstHour() {
        return hour == 0;
    }

    public boolean isLastHour() {
        return hour == 23;
    }
}
