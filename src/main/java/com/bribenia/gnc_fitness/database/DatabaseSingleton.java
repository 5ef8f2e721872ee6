package com.bribenia.gnc_fitness.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * The app's one DatabaseManager, made at the app's start, and its DAOs.
 */
public class DatabaseSingleton {

    /**
     * The manager is null until init runs, and getDAO called before init throws
     * NullPointerException.
     */
    private static DatabaseManager manager;

    /**
     * Opens the app's database; a later call replaces the manager.
     */
    public static void init(Context context) {
        // The application context is kept, so the manager holds no activity alive.
        manager = new DatabaseManager(context.getApplicationContext());
    }

    public static DatabaseManager getManager() {
        return manager;
    }

    /**
     * The DAO of the model class, as its own DAO type; a failure to build it is an SQLException.
     */
    @SuppressWarnings("unchecked")
    public static <D extends Dao<T, ?>, T> D getDAO(Class<T> clazz) throws SQLException {
        try {
            // The cast is unchecked, so asking for the wrong DAO type fails with
            // ClassCastException at the caller's assignment.
            return (D) getManager().getDAO(clazz);
        } catch (InvocationTargetException e) {
            // This reports the exception the DAO itself threw, not the reflection wrapper around
            // it.
            throw new SQLException(e.getCause());
        } catch (IllegalAccessException | InstantiationException e) {
            throw new SQLException(e);
        }
    }
}
