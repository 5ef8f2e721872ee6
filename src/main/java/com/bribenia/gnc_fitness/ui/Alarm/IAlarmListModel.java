/*
 * Defines the in-memory alarm list, its deleted queue and the edit flow that AlarmRepository
 * saves.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;

import java.util.ArrayList;

public interface IAlarmListModel {
    /**
     * Returns null once the list is full.
     */
    Alarm createAlarm();

    void addAlarm(Alarm alarm);

    void updateAlarm(Alarm alarm);

    void deleteAlarm(Alarm alarm);

    ArrayList<Alarm> getDeletedAlarms();

    void takeAlarmForEdit(int index);

    Alarm getEditingAlarm();

    void saveEditingAlarm(boolean stayEditing);

    void resetEditingAlarm();

    ArrayList<Alarm> getAlarms();
}
