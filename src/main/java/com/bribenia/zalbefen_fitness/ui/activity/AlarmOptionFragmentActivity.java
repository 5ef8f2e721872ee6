package com.bribenia.zalbefen_fitness.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper;
import com.bribenia.gnc_fitness.ui.Alarm.AlarmAdapter;
import com.bribenia.gnc_fitness.ui.Alarm.AlarmListModel;
import com.bribenia.gnc_fitness.ui.Alarm.AlarmRepository;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.BackBehaviorBaseActivity;
import com.pelridex.bt.Pelridex_BT_Service;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of the GP-5568 bracelet: the stored list, add (up to the model's capacity), edit in
 * EditAlarmActivity, switch on and off, delete (a long press). Each change is saved; the switches
 * on leaving, when the alarms are also written to the bracelet.
 */
public class AlarmOptionFragmentActivity extends BackBehaviorBaseActivity {

    private static final int EDIT_ALARM_REQUEST = 1;
    private final AlarmListModel model = new AlarmListModel();
    private final AlarmRepository repository = new AlarmRepository(model);
    private AlarmAdapter adapter;
    private Pelridex_BT_Service pelridexService;

    private final ServiceConnection pelridexConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pelridexService = ((Pelridex_BT_Service.LocalBinder) service).getService();
            if (pelridexService.initialize())
                enablePedometerPelridex();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            pelridexService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_option_layout);
        try {
            repository.load();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        bindService(new Intent(this, Pelridex_BT_Service.class), pelridexConnection, BIND_AUTO_CREATE);
        adapter = new AlarmAdapter(this, 0, model.getAlarms());
        ListView list = (ListView) findViewById(R.id.alarms_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                model.takeAlarmForEdit(position);
                edit(model.getEditingAlarm());
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(AlarmOptionFragmentActivity.this)
                        .setTitle(R.string.msg_delete_alarm)
                        .setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                model.deleteAlarm(model.getAlarms().get(position));
                                save();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        unbindService(pelridexConnection);
        super.onDestroy();
    }

    /** The add button: a new alarm goes to the edit screen, unless the list is full. */
    public void addAlarm(View v) {
        Alarm alarm = model.createAlarm();
        if (alarm == null)
            Toast.makeText(this, R.string.msg_alarms_full, Toast.LENGTH_SHORT).show();
        else
            edit(alarm);
    }

    private void edit(Alarm alarm) {
        startActivityForResult(new Intent(this, EditAlarmActivity.class).putExtra("alarm", alarm), EDIT_ALARM_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited alarm comes back as a copy: the model adds it, or replaces the alarm of its id.
        if (requestCode == EDIT_ALARM_REQUEST && resultCode == RESULT_OK) {
            model.setEditingAlarm((Alarm) data.getSerializableExtra("alarm"));
            model.saveEditingAlarm(false);
            save();
        }
    }

    @Override
    public void onBackPressed() {
        save();
        writeAlarms();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        save();
        writeAlarms();
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        try {
            repository.save();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /** Connects the paired GP-5568 bracelet once the service is bound. */
    public void enablePedometerPelridex() {
        if (pelridexService != null && "GNC GP-5568".equals(AccessPreferences.get(this, "bracelet.name", "")))
            pelridexService.connectBracelet(AccessPreferences.get(this, "bracelet.uuid", ""));
    }

    /**
     * Writes the bracelet's eight alarm entries "type/on/d0,...,d6/H:m", the days from Monday to
     * Sunday, the list's alarms first and the slots left over off. The service waits a second
     * between its two frames, so it writes on a thread of its own.
     */
    private void writeAlarms() {
        if (pelridexService == null || !pelridexService.isconnectPeripheral())
            return;
        final List<String> entries = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            Alarm alarm = i < model.getAlarms().size() ? model.getAlarms().get(i) : new Alarm();
            String days = "";
            for (ScheduldeWrapper.Day day : ScheduldeWrapper.Day.values())
                days += (days.isEmpty() ? "" : ",") + (alarm.getSchedule().getSchedule().get(day) ? 1 : 0);
            entries.add("0/" + (alarm.isEnabled() ? 1 : 0) + "/" + days + "/" + alarm.getHour() + ":" + alarm.getMin());
        }
        final Pelridex_BT_Service service = pelridexService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                service.writeClock(entries);
            }
        }).start();
    }
}
