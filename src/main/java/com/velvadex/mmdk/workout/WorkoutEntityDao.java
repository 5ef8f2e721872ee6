package com.velvadex.mmdk.workout;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The workouts stored on this device.
 */
public class WorkoutEntityDao {

    private final Context mAppContext;

    public WorkoutEntityDao(Context context) {
        // The application context is kept so that this DAO never holds on to a caller's Activity.
        mAppContext = context.getApplicationContext();
    }

    /** @return the workout with that local id, or null. */
    public WorkoutEntity get(Long localId) {
        try {
            // A null id gives null without a query. A database failure also gives null, so callers
            // cannot tell a missing row from an error.
            return (localId != null) ? dao().queryForId(localId) : null;
        } catch (SQLException e) {
            return null;
        }
    }

    /** Stores a new workout, which gets its local id. */
    void create(WorkoutEntity workout) throws SQLException {
        dao().create(workout);
    }

    void update(WorkoutEntity workout) throws SQLException {
        dao().update(workout);
    }

    void delete(Long localId) throws SQLException {
        dao().deleteById(localId);
    }

    /** @return the workouts that the server does not hold yet */
    List<WorkoutEntity> listUnsaved() throws SQLException {
        // A null workout_id is the mark of a row the server does not hold yet.
        return dao().queryBuilder().where().isNull("workout_id").query();
    }

    private Dao<WorkoutEntity, Long> dao() throws SQLException {
        // The table is looked up again on every call instead of being kept in a field.
        return Database.getInstance(mAppContext).getTable(WorkoutEntity.class);
    }
}
