/*
 * Stores GPS fixes in an ORMLite table keyed by save id, fetching the table from the shared
 * Database on each call rather than holding a DAO. TimePoint converts between a Location and a
 * row, keeping only the time, latitude and longitude plus the running distance. Every operation
 * catches SQLException, logs it and carries on: reads fall back to an empty list, and failed
 * writes and deletes are dropped.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.workout.Database;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * The fixes of the recordings kept on this device, each under its recording's save id.
 */
public class Mmdk31_TimeSeriesDao {

    /**
     * The column annotation and the queries share this name, so they all refer to the same indexed
     * column.
     */
    private static final String SAVE_ID = "save_id";

    @DatabaseTable(tableName = "time_series")
    public static class TimePoint extends AbstractEntity {

        private static final long serialVersionUID = 1L;

        @DatabaseField(columnName = SAVE_ID, index = true)
        Long mSaveId;
        @DatabaseField(columnName = "time")
        long mTime;
        @DatabaseField(columnName = "latitude")
        double mLatitude;
        @DatabaseField(columnName = "longitude")
        double mLongitude;
        /** The distance recorded up to this fix, in meters. */
        @DatabaseField(columnName = "distance")
        double mDistance;

        public TimePoint() {
            // Required by ORMLite
        }

        /**
         * Takes the fix's own time, not the moment it was stored; altitude, speed and the
         * Location's other data are dropped.
         */
        TimePoint(Long saveId, Location location, double distance) {
            mSaveId = saveId;
            mTime = location.getTime();
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            mDistance = distance;
        }

        Location toLocation() {
            // The provider name is always gps, and the result carries only the time and
            // coordinates, with no accuracy or distance.
            Location location = new Location("gps");
            location.setTime(mTime);
            location.setLatitude(mLatitude);
            location.setLongitude(mLongitude);
            return location;
        }
    }

    private final Context mAppContext;

    public Mmdk31_TimeSeriesDao(Context context) {
        mAppContext = context.getApplicationContext();
    }

    void insert(TimePoint point) {
        try {
            dao().create(point);
        } catch (SQLException e) {
            Log.exception("Storing a fix failed", e);
        }
    }

    /** @return the fixes of the recording, oldest first */
    List<TimePoint> listFromSaveId(Long saveId) {
        try {
            // Sorted by fix time ascending, so a reader that takes the last entry's distance gets
            // the latest running total.
            return dao().queryBuilder().orderBy("time", true).where().eq(SAVE_ID, saveId).query();
        } catch (SQLException e) {
            Log.exception("Reading the fixes failed", e);
            return Collections.emptyList();
        }
    }

    public void deleteFromSaveId(Long saveId) {
        try {
            DeleteBuilder<TimePoint, Long> delete = dao().deleteBuilder();
            delete.where().eq(SAVE_ID, saveId);
            delete.delete();
        } catch (SQLException e) {
            Log.exception("Deleting the fixes failed", e);
        }
    }

    /**
     * The table is looked up on every call; nothing is cached here.
     */
    private Dao<TimePoint, Long> dao() throws SQLException {
        return Database.getInstance(mAppContext).getTable(TimePoint.class);
    }
}
