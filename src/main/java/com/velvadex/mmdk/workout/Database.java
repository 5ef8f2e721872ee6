package com.velvadex.mmdk.workout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's own database, apart from the application's. Each table is made when first used, once
 * while the database is open.
 */
public class Database extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "mmdk.db";
    /**
     * onUpgrade does nothing, so raising this number leaves the existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * One instance per process. It is replaced only when asked for with a different application
     * context.
     */
    private static Database sInstance;

    private final Context mAppContext;
    /** The tables made, or found made, since the database was opened. */
    private final Set<Class<?>> mTables = new HashSet<Class<?>>();

    private Database(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        mAppContext = appContext;
    }

    /** @return the database of this application, opened unless it is open already. */
    public static synchronized Database getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper starts with an empty set of made tables, so each table is checked again
        // once.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new Database(appContext);
        }
        return sInstance;
    }

    /** @return the DAO of the table, made first if it is missing. */
    public synchronized <D extends Dao<T, ?>, T> D getTable(Class<T> table) throws SQLException {
        // The set saves one CREATE TABLE IF NOT EXISTS per call. A class is added only after the
        // create succeeded, so a failed create is tried again on the next call.
        if (!mTables.contains(table)) {
            TableUtils.createTableIfNotExists(getConnectionSource(), table);
            mTables.add(table);
        }
        return getDao(table);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Tables are made by getTable.
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        // Only one version so far.
    }
}
