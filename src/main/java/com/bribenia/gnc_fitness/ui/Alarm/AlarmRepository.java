/*
 * Moves alarms between the database and an IAlarmListModel. load replaces the model's list with
 * every stored alarm and marks each NOT_CHANGED; the model then marks edits as ADDED, CHANGED or
 * DELETED. save walks the model's list and its deleted queue, writes each alarm through the Alarm
 * DAO according to its state, resets the states and empties the deleted queue.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import com.bribenia.gnc_fitness.database.DAO.AlarmDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;

public class AlarmRepository implements IAlarmRepository {

    private List<Alarm> alarmList;
    private IAlarmListModel alarmListModel;

    public AlarmRepository(IAlarmListModel alarmListModel) {
        this.alarmListModel = alarmListModel;
    }

    @Override
    public void load() throws SQLException {

        List<Alarm> alarms = null;
        try {
            // Reflection errors from getting the DAO are printed and not passed on.
            alarms = (List<Alarm>) DatabaseSingleton.getManager().getDAO(Alarm.class).queryForAll();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Clearing before refilling stops stored alarms from appearing twice when load runs again.
        alarmListModel.getAlarms().clear();

        for (Alarm alarm : alarms) {
            alarmListModel.getAlarms().add(alarm);
            // NOT_CHANGED lets save skip alarms that have not been touched since loading.
            alarm.setEntityState(Alarm.EntityState.NOT_CHANGED);
        }
    }

    @Override
    synchronized public void save() throws SQLException {

        for (Alarm alarm : alarmListModel.getAlarms()) {
            // An alarm without a state is skipped and its state left as null.
            if (alarm.getEntityState() == null) continue;
            // NOT_CHANGED and DELETED alarms in the main list match no case, so nothing is written
            // for them.
            switch (alarm.getEntityState()) {
                case CHANGED:
                    try {
                        ( (AlarmDAO) DatabaseSingleton.getManager().getDAO(Alarm.class)).update(alarm);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    break;
                case ADDED:
                    // A new alarm, still with id zero, is inserted rather than updated.
                    try {
                        ( (AlarmDAO) DatabaseSingleton.getManager().getDAO(Alarm.class)).create(alarm);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Written: the next save leaves it alone.
            alarm.setEntityState(Alarm.EntityState.NOT_CHANGED);

        }

        // Only alarms still marked DELETED are removed from the database.
        for (Alarm alarm : alarmListModel.getDeletedAlarms()) {
            if (alarm.getEntityState() == null) continue;
            switch (alarm.getEntityState()) {
                case DELETED:
                    try {
                        ((AlarmDAO) DatabaseSingleton.getManager().getDAO(Alarm.class)).delete(alarm);
                    } catch (Exception ex) {
                    }
                    break;

            }
        }
        // Emptying the queue keeps the next save from deleting the same alarms again.
        alarmListModel.getDeletedAlarms().clear();
    }
}
