/*
 * Shows each alarm as a list row with its time in 12-hour form, the days it runs in red and an
 * on/off toggle. getView reads the alarm at the row's position from the same list the adapter was
 * built with, and reuses the recycled row view when one is given. Flipping the toggle changes that
 * alarm in the list and tags it with an entity state, so a later AlarmRepository.save writes the
 * new enabled flag to the database.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.AlarmOptionFragmentActivity;

import java.util.List;

public class AlarmAdapter extends ArrayAdapter<Alarm> {
    private AlarmOptionFragmentActivity alarmOptionFragmentActivity;
    /**
     * The same list handed to the ArrayAdapter constructor, so the row count and the row data come
     * from one list.
     */
    private List<Alarm> objects;

    public AlarmAdapter(AlarmOptionFragmentActivity context, int resource, List<Alarm> objects) {
        super(context, resource, objects);
        this.alarmOptionFragmentActivity = context;
        alarmOptionFragmentActivity.enablePedometerPelridex();
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A recycled row is reused as is, so every field set below must be set on each call.
        if(convertView == null)
            convertView = layoutInflater.inflate(R.layout.alarm_item, null);

        TextView name = (TextView) convertView.findViewById(R.id.alarm_name);
        name.setText(formatTime(position));

        //set text color
        TextView sun = (TextView) convertView.findViewById(R.id.sun);
        TextView mon = (TextView) convertView.findViewById(R.id.mon);
        TextView tue = (TextView) convertView.findViewById(R.id.tue);
        TextView wed = (TextView) convertView.findViewById(R.id.wed);
        TextView thu = (TextView) convertView.findViewById(R.id.thu);
        TextView fri = (TextView) convertView.findViewById(R.id.fri);
        TextView sat = (TextView) convertView.findViewById(R.id.sat);

        // All days go black first because a recycled row may still show red days from the alarm it
        // held before.
        sun.setTextColor(Color.BLACK);
        mon.setTextColor(Color.BLACK);
        tue.setTextColor(Color.BLACK);
        wed.setTextColor(Color.BLACK);
        thu.setTextColor(Color.BLACK);
        fri.setTextColor(Color.BLACK);
        sat.setTextColor(Color.BLACK);


        // A day turns red only when the alarm's schedule maps it to true.
        if( objects.get(position).getSchedule().getSchedule().get(ScheduldeWrapper.Day.Sunday) == true )
            sun.setTextColor(Color.RED);

        if( objects.get(position).getSchedule().getSchedule().get(ScheduldeWrapper.Day.Monday) == true )
            mon.setTextColor(Color.RED);

        if( objects.get(position).getSchedule().getSchedule().get(ScheduldeWrapper.Day.Tuesday) == true )
            tue.setTextColor(Color.RED);

        if( objects.get(position).getSchedule().getSchedule().get(ScheduldeWrapper.Day.Wednesday) == true )
            wed.setTextColor(Color.RED);

        if( objects.get(position).getSchedule().getSchedule().get(ScheduldeWrapper.Day.Thursday) == true )
            thu.setTextColor(Color.RED);

        if( objects.get(position).getSchedule().getSchedule().get(ScheduldeWrapper.Day.Friday) == true )
            fri.setTextColor(Color.RED);

        if( objects.get(position).getSchedule().getSchedule().get(ScheduldeWrapper.Day.Saturday) == true )
            sat.setTextColor(Color.RED);


        ToggleButton switchAlarmState = (ToggleButton) convertView.findViewById(R.id.switch_alarm_state);
        // a recycled view still carries the listener bound to its previous position
        switchAlarmState.setOnCheckedChangeListener(null);
        // The state is set while no listener is attached, so showing the row does not mark an
        // unchanged alarm as changed.
        switchAlarmState.setChecked(objects.get(position).isEnabled());
        switchAlarmState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the in-memory alarm changes, marked changed so that the repository's next
                // save writes it.
                objects.get(position).setEnabled(isChecked);
                // Only NOT_CHANGED is raised to CHANGED; an ADDED alarm keeps its state, so save
                // still creates it rather than updating a row that is not stored yet.
                if (objects.get(position).getEntityState() == Alarm.EntityState.NOT_CHANGED)
                    objects.get(position).setEntityState(Alarm.EntityState.CHANGED);
            }
        });

        return convertView;
    }

    /**
     * Formats the alarm time as hh:mm plus am/pm, e.g. 9:05 gives "09:05am", 14:30 gives
     * "02:30pm", 12:30 gives "12:30pm" and 0:15 gives "12:15am".
     */
    private CharSequence formatTime(int position)
    {
        String name = "";
        String timeShift = "";

        // Hours 0 and 12 both give 0 modulo 12 and show as 12; hour 14 gives 2, padded below to
        // "02".
        int hour = objects.get(position).getHour() % 12 == 0 ? 12 : objects.get(position).getHour() % 12;
        if( hour < 10)
            name += "0";
        name += hour;
        // The suffix comes from the 24-hour value, so hour 12 is pm and hour 0 is am.
        timeShift = objects.get(position).getHour() < 12 ? "am" : "pm";

        name += ":";

        if( objects.get(position).getMin() < 10 )
            name += "0";

        name += objects.get(position).getMin();
        name += timeShift;

        return name;
    }

    @Override
    public void notifyDataSetChanged() {
        // Adds nothing to the ArrayAdapter behaviour.
        super.notifyDataSetChanged();
    }
}
