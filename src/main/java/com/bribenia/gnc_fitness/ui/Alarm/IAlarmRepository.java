/*
 * Reads alarms into a model and writes its changes back.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import java.sql.SQLException;

public interface IAlarmRepository {
    void load() throws SQLException;

    void save() throws SQLException;
}
