package com.bribenia.gnc_fitness.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bribenia.gnc_fitness.database.DAO.AlarmDAO;
import com.bribenia.gnc_fitness.database.DAO.DeviceDAO;
import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.HrmDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Sleep;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.Models.User;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DAO.SleepDAO;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.database.DAO.UserDAO;
import com.bribenia.zalbefen_fitness.Settings;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database helper class used to manage the creation and upgrading of the database. This class also provides
 * the DAOs used by the other classes.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "database.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION =Settings.databaseVersion;

    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Tables are created and dropped in this order.
     */
    @SuppressWarnings("unchecked")
    Class[] classesArray = { Goals.class, HRM.class, Sleep.class, Steps.class
            ,User.class, Session.class, Alarm.class ,Device.class};

    /**
     * Every model in classesArray needs an entry here, or getDAO cannot build a DAO for it.
     */
    @SuppressWarnings("unchecked")
    Map<Class, Class> mapModelToDaoResolver = new HashMap<Class, Class>() {{
        put(Goals.class, GoalDAO.class);
        put(HRM.class, HrmDAO.class);
        put(Sleep.class, SleepDAO.class);
        put(Steps.class, StepsDAO.class);
        put(User.class, UserDAO.class);
        put(Session.class, SessionDAO.class);
        put(Alarm.class, AlarmDAO.class);
        put(Device.class, DeviceDAO.class);
    }};

    @SuppressWarnings("unchecked")
    List<Class> classes = Arrays.asList(classesArray);

    @SuppressWarnings("unchecked")
	Map<Class, BaseDaoImpl> daoRepository = new HashMap<Class, BaseDaoImpl>();


    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Creates the tables for all model classes.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

        try {
            for(Class aClass : classes) {
                TableUtils.createTable(connectionSource, aClass);
            }

        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. Drops all tables
     * and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {

            for(Class aClass : classes) {
                // Every upgrade drops all tables, ignoring errors for tables that do not exist, so
                // all stored rows are lost whatever the old version was.
                TableUtils.dropTable(connectionSource, aClass, true);
            }

            // after we drop the old tables, we create the new ones
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public BaseDaoImpl<?, ?> getDAO(Class clazz) throws IllegalAccessException, InstantiationException, InvocationTargetException {

        // Builds each DAO once and returns the cached one afterwards; a class missing from the
        // resolver map reaches createDAO with a null DAO class.
        if(daoRepository.get(clazz) == null) {
            daoRepository.put(clazz, createDAO(mapModelToDaoResolver.get(clazz), clazz));
        }

        return daoRepository.get(clazz);
    }

    @Override
    public void close() {
        super.close();
        clearRepository();
    }

    private void clearRepository() {
        Set<Class> classes = daoRepository.keySet();

        for(Class aClass : classes) {
            Dao dao = null;
            try {
                // Every key is already cached, so this only looks up the existing DAO and creates
                // none.
                dao = getDAO(aClass);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressWarnings("rawtypes")
	private BaseDaoImpl createDAO(Class DAOclass, Class clazz) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        Constructor<?> ctor = null;
        try {
            // Each DAO class must declare a public constructor taking a ConnectionSource and a
            // model Class.
            ctor = DAOclass.getConstructor(ConnectionSource.class, Class .class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Uses the connection source of this helper, so DAOs share its database connection.
        return (BaseDaoImpl<?, ?>) ctor.newInstance(connectionSource, clazz);
    }

}
