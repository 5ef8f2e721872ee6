package com.velvadex.mmdk.route;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.velvadex.mmdk.workout.Database;

import java.sql.SQLException;
import java.util.List;

/**
 * The routes kept on this device.
 */
class RouteEntityDao {

    private final Context mAppContext;

    RouteEntityDao(Context context) {
        // The application context is held, so a DAO kept by a running request does not hold an
        // Activity.
        mAppContext = context.getApplicationContext();
    }

    /** Stores a new route, which gets its local id. */
    void create(RouteEntity route) throws SQLException {
        dao().create(route);
    }

    RouteEntity get(Long localId) throws SQLException {
        return dao().queryForId(localId);
    }

    void delete(Long localId) throws SQLException {
        dao().deleteById(localId);
    }

    /** @return the routes the server does not hold yet */
    List<RouteEntity> listUnsaved() throws SQLException {
        // Unsaved means no route id: the rows whose route_id column is null.
        return dao().queryBuilder().where().isNull(RouteEntity.ROUTE_ID).query();
    }

    private Dao<RouteEntity, Long> dao() throws SQLException {
        // The table is looked up on every call.
        return Database.getInstance(mAppContext).getTable(RouteEntity.class);
    }
}
