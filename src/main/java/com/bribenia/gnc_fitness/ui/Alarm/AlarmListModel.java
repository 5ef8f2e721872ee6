/*
 * Keeps the alarms shown on screen, a queue of deleted alarms and one alarm under edit, tagging
 * each with an entity state that AlarmRepository.save reads to choose between create, update and
 * delete. Editing runs as takeAlarmForEdit, changes to the returned object, saveEditingAlarm, then
 * resetEditingAlarm unless editing goes on. An id of zero marks an alarm not yet stored, and
 * createAlarm refuses new alarms once eight are held.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;

import java.util.ArrayList;

public class AlarmListModel implements IAlarmListModel{

    /**
     * Only createAlarm checks this limit; addAlarm appends whatever it is given.
     */
    final int capacity = 8;
    ArrayList<Alarm> alarms = new ArrayList<>(capacity);
    private ArrayList<Alarm> deletedAlarms = new ArrayList<>();

    private Alarm editAlarm;

    @Override
    public synchronized Alarm createAlarm() {
        Alarm alarm = new Alarm();
        // Zero is what saveEditingAlarm reads as not stored yet, so this alarm is added rather
        // than updated.
        alarm.setId(0);
        alarm.setEntityState(Alarm.EntityState.ADDED);

        // With eight alarms held the caller gets null instead of a new alarm.
        if (alarms.size() >= capacity)
            return null;

        return alarm;
    }

    @Override
    public synchronized void addAlarm(Alarm alarm) {
        if (alarm.getId() > 0)
            new Exception("\u0420\u045f\u0420\u0455\u0420\u0457\u0421\u2039\u0421\u201a\u0420\u0454\u0420\u00b0 \u0420\u0491\u0420\u0455\u0420\u00b1\u0420\u00b0\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u00b7\u0420\u00b0\u0420\u0457\u0420\u0451\u0421\u0403\u0421\u040a \u0421\u0403 \u0420\u0454\u0420\u00bb\u0421\u040b\u0421\u2021\u0420\u00b5\u0420\u0458");
        alarm.setEntityState(Alarm.EntityState.ADDED);
        alarms.add(alarm);
    }

    @Override
    public synchronized void updateAlarm(Alarm item) {
        item.setEntityState(Alarm.EntityState.CHANGED);
        alarms.set(getPositionByID(item.getId()), item);
    }

    /**
     * Scans for the first alarm with the given id and returns its index in the list.
     */
    private int getPositionByID(int id) {
        int position = 0;

        for (Alarm alarm : alarms) {
            if (alarm.getId() == id)
            {
                position = alarms.indexOf(alarm);
                break;
            }
        }

        return position;
    }

    @Override
    public synchronized void deleteAlarm(Alarm alarm) {
        alarms.remove(alarm);
        // Kept so the next save can delete it from the database, which happens only while its
        // state is DELETED.
        deletedAlarms.add(alarm);
        alarm.setEntityState(Alarm.EntityState.DELETED);
    }

    @Override
    public ArrayList<Alarm> getDeletedAlarms() {
        return deletedAlarms;
    }

    @Override
    public synchronized void takeAlarmForEdit(int index) {
        // An index out of range, such as 8 with eight alarms, starts a new alarm, and that is null
        // when the list is full, so getEditingAlarm can then return null.
        if (getAlarmAt(index) != null)
            editAlarm = getAlarmAt(index);
        else
            editAlarm = createAlarm();
    }

    /**
     * Sets the alarm under edit directly, bypassing the index lookup.
     */
    public synchronized void setEditingAlarm(Alarm editAlarm)
    {
        this.editAlarm = editAlarm;
    }

    private Alarm getAlarmAt(int index) {
        if (index >= alarms.size() || index < 0)
            return null;

        return alarms.get(index);
    }

    @Override
    public synchronized Alarm getEditingAlarm() {
        return editAlarm;
    }

    @Override
    public synchronized void saveEditingAlarm(boolean stayEditing) {
        if (editAlarm != null) {
            // An id above zero marks an alarm already stored, so it is updated rather than added;
            // a new alarm already in the list (saved before while still edited) is not added again.
            if (editAlarm.getId() > 0)
                updateAlarm(editAlarm);
            else if (!alarms.contains(editAlarm))
                addAlarm(editAlarm);

            // With stayEditing true the same object stays under edit, so saving again updates it
            // or finds it already in the list.
            if (!stayEditing)
                resetEditingAlarm();
        }
    }

    @Override
    public void resetEditingAlarm() {
        editAlarm = null;
    }

    @Override
    public synchronized ArrayList<Alarm> getAlarms() {
        // The list itself is returned, and AlarmRepository.load clears and refills the model
        // through it.
        return alarms;
    }
}
