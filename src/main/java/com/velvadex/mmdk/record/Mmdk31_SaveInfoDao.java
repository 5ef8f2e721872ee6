package com.velvadex.mmdk.record;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.workout.Database;

import java.sql.SQLException;
import java.util.Date;

/**
 * The recordings kept on this device, one row a recording; its local id is the save id.
 */
public class Mmdk31_SaveInfoDao {

    @DatabaseTable(tableName = "save_info")
    public static class SaveInfo extends AbstractEntity {

        private static final long serialVersionUID = 1L;

        /**
         * Stored as milliseconds since the epoch in a long column.
         */
        @DatabaseField(columnName = "start_time", dataType = DataType.DATE_LONG)
        Date mStartTime;
        @DatabaseField(columnName = "end_time", dataType = DataType.DATE_LONG)
        Date mEndTime;
        /** The time recorded, pauses left out. */
        @DatabaseField(columnName = "active_ms")
        long mActiveMillis;
        /** The distance recorded in meters, pauses left out. */
        @DatabaseField(columnName = "distance")
        double mDistance;

        public SaveInfo() {
            // Required by ORMLite
        }
    }

    private final Context mAppContext;

    public Mmdk31_SaveInfoDao(Context context) {
        // The application context is kept, not the caller's, so a long-lived DAO holds no
        // Activity.
        mAppContext = context.getApplicationContext();
    }

    /** Stores a new recording, which gets its save id. */
    void create(SaveInfo info) {
        try {
            // ORMLite sets the generated id on the object, and it becomes the save id. A failure
            // is only logged, so the caller cannot tell.
            dao().create(info);
        } catch (SQLException e) {
            Log.exception("Storing a recording failed", e);
        }
    }

    void update(SaveInfo info) {
        try {
            dao().update(info);
        } catch (SQLException e) {
            Log.exception("Storing a recording failed", e);
        }
    }

    /** @return the recording of the save id, or null */
    SaveInfo get(Long saveId) {
        try {
            // Null both when the row is missing and when the read failed.
            return dao().queryForId(saveId);
        } catch (SQLException e) {
            Log.exception("Reading a recording failed", e);
            return null;
        }
    }

    /** @return whether the recording was there */
    public boolean delete(Long saveId) {
        try {
            // deleteById gives the count of rows removed, and 0 means there was no such recording.
            return dao().deleteById(saveId) > 0;
        } catch (SQLException e) {
            Log.exception("Deleting a recording failed", e);
            return false;
        }
    }

    private Dao<SaveInfo, Long> dao() throws SQLException {
        return Database.getInstance(mAppContext).getTable(SaveInfo.class);
    }
}
