/*
 * Edits one Alarm that is passed in the Intent extra "alarm". It shows the alarm's hour and minute
 * in a TimePicker and lists the seven weekdays with checkboxes bound to the alarm's schedule map.
 * Ticking a day writes into that schedule object directly, on a row click or a checkbox change.
 * Saving, or picking any options-menu item, copies the picker time into the alarm, enables it and
 * returns it as the RESULT_OK data.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.BackBehaviorBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for editing alarms
 */
public class EditAlarmActivity extends BackBehaviorBaseActivity {

    /**
     * Static, so it is shared by every instance. Its order, Monday first, maps list positions to
     * the days used as schedule keys.
     */
    static ArrayList<ScheduldeWrapper.Day> days = new ArrayList<ScheduldeWrapper.Day>();
    private TimePicker timePicker;
    private Alarm alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is cleared before it is refilled; because it is static, each onCreate would
        // otherwise append a second week.
        EditAlarmActivity.days.clear();
        EditAlarmActivity.days.add(ScheduldeWrapper.Day.Monday);
        EditAlarmActivity.days.add(ScheduldeWrapper.Day.Tuesday);
        EditAlarmActivity.days.add(ScheduldeWrapper.Day.Wednesday);
        EditAlarmActivity.days.add(ScheduldeWrapper.Day.Thursday);
        EditAlarmActivity.days.add(ScheduldeWrapper.Day.Friday);
        EditAlarmActivity.days.add(ScheduldeWrapper.Day.Saturday);
        EditAlarmActivity.days.add(ScheduldeWrapper.Day.Sunday);

        setContentView(R.layout.date_time);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        // The starting Intent must carry the alarm; the next lines read its hour, minute and
        // schedule.
        alarm = (Alarm)getIntent().getSerializableExtra("alarm");

        timePicker.setCurrentHour(alarm.getHour());
        timePicker.setCurrentMinute(alarm.getMin());
        final ScheduldeWrapper schedule = alarm.getSchedule();
        ListView listView = (ListView) findViewById(R.id.days_list);
        // The adapter shares the same static days list, so positions in the click handler and in
        // getView match.
        final ArrayAdapter<ScheduldeWrapper.Day> adapter = new DateAdapter(this, 0, days, alarm.getSchedule());
        listView.setAdapter(adapter);
        // A click on the day's row ticks or clears its checkbox, records that in the schedule
        // under the day at that position, then redraws the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = ((CheckBox) view.findViewById(R.id.checkBox));
                // toggle also fires the row's OnCheckedChangeListener, which writes the same value
                // when the adapter's wrapper is non-null.
                cb.toggle();
                schedule.getSchedule().put(EditAlarmActivity.days.get(position), cb.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
    }


    public void save(View v) {
        returnAlarm();
    }


    /**
     * Leaves through onBackPressed, so returnAlarm never runs and the time is not copied back.
     */
    public void cancle(View v) {
        onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home button, saves and reports the event as handled.
        return returnAlarm();
    }


    /**
     * The alarm is always enabled, whatever its earlier state. Its schedule was already changed in
     * place by the list, so only the time is copied here. It returns true for the menu handler.
     */
    private boolean returnAlarm() {
        Intent data = new Intent();
        alarm.setHour(timePicker.getCurrentHour());
        alarm.setMin(timePicker.getCurrentMinute());
        alarm.setEnabled(true);
        data.putExtra("alarm", alarm);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    /**
     * Used for showing days list view with check boxes
     */
    private class DateAdapter extends ArrayAdapter<ScheduldeWrapper.Day> {

        private List<ScheduldeWrapper.Day> days;
        private ScheduldeWrapper scheduldeWrapper;

        /**
         * resource is passed as 0 because getView inflates edit_alarm itself instead of using it.
         */
        private DateAdapter(Context context, int resource, List<ScheduldeWrapper.Day> days, ScheduldeWrapper scheduldeWrapper) {
            super(context, resource, days);
            this.days = days;
            this.scheduldeWrapper = scheduldeWrapper;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its looked-up views are
            // cached in a ViewHolder kept in the tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.edit_alarm, null);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(days.get(position).toString());
            // A recycled row still has its previous position's listener; it goes before setChecked,
            // so the new day's state is not written under that position's day.
            holder.checkBox.setOnCheckedChangeListener(null);
            // With no wrapper, every day shows unchecked; otherwise the checkbox reads the day's
            // stored value from the schedule map.
            holder.checkBox.setChecked(scheduldeWrapper != null ? scheduldeWrapper.getSchedule().get(days.get(position)) : false);
            // This position's listener, attached after setChecked.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (scheduldeWrapper != null) {
                        scheduldeWrapper.getSchedule().put(days.get(position), isChecked);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
            CheckBox checkBox;
        }
    }

}
