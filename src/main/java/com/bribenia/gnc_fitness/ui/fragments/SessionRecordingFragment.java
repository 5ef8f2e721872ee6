/*
 * Keeps one current Session per fragment and stores it through the Session DAO obtained from
 * DatabaseSingleton. Each creation variant builds a fresh Session with type, device id and start
 * time and inserts it. The Calendar and long variants first delete any stored session with the
 * same start time and device id, so re-creating a session for the same start replaces the row
 * instead of duplicating it. Only the no-argument variant also refreshes goals. endSession stamps
 * an end time and updateSessionStats writes subclass calories back with an update. Database errors
 * are printed and swallowed, so callers always get the in-memory session back.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.support.v4.app.Fragment;

import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Calendar;

/**
 * Provides wrappers for working with database Sessions
 * (create a session, add stats to it, etc.)
 */
public abstract class SessionRecordingFragment extends Fragment {

    /**
     * Current session.
     */
    protected Session session;

    /**
     * Creates session of the type returned by {@link #getSessionType()}
     * @return Pointer to created session
     */
    protected Session createSession() {
        // Replaces the current session even if one is already in progress; the previous object is
        // not ended.
        session = new Session();
        session.setType(getSessionType());
        session.setDeviceId(getDeviceId());
        session.setStartTimeMillis(Calendar.getInstance().getTimeInMillis());
        try {
            SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getManager().getDAO(Session.class);
            sessionDao.create(session);
            // Goals are refreshed only after a successful insert, because a failure in create
            // skips straight to the catch.
            updateGoals();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    private void updateGoals(){
        try {
            GoalDAO goalDao = (GoalDAO) DatabaseSingleton.getManager().getDAO(Goals.class);
            goalDao.createOrUpdateGoal(new Goals(getActivity(), Calendar.getInstance()));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    protected Session createSession(Calendar startCal) {
        return createSession(startCal, null, getSessionType());
    }
    /**
     * When endCal is null the end time is left unset, as in createSession(Calendar).
     */
    protected Session createSession(Calendar startCal, Calendar endCal,Session.Type sessionType) {
        session = new Session();
        session.setType(sessionType);
        session.setStartTimeMillis(startCal.getTimeInMillis());
        if (endCal != null)
            session.setEndTimeMillis(endCal.getTimeInMillis());
        session.setDeviceId(getDeviceId());
        try{
            SessionDAO sessionDao =  (SessionDAO) DatabaseSingleton.getManager().getDAO(Session.class);
            // Deleting by start time and device id before the insert makes repeated calls with the
            // same start overwrite the earlier row.
            DeleteBuilder<Session, Integer> deleteBuilder = sessionDao.deleteBuilder();
            deleteBuilder.where()
                    .eq("startTimeMillis", session.getStartTimeMillis()).and()
                    .eq("deviceId", session.getDeviceId());
            deleteBuilder.delete();
            sessionDao.create(session);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }
    /**
     * Same replace-then-insert as the Calendar variant, taking raw epoch milliseconds and the
     * subclass session type, with no end time.
     */
    protected Session createSession(long startTime) {
        session = new Session();
        session.setType(getSessionType());
        session.setStartTimeMillis(startTime);
        session.setDeviceId(getDeviceId());
        try {
            SessionDAO sessionDao =  (SessionDAO) DatabaseSingleton.getManager().getDAO(Session.class);
            DeleteBuilder<Session, Integer> deleteBuilder = sessionDao.deleteBuilder();
            deleteBuilder.where()
                    .eq("startTimeMillis", session.getStartTimeMillis()).and()
                    .eq("deviceId", session.getDeviceId());
            deleteBuilder.delete();
            sessionDao.create(session);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }
    /**
     * Removes the stored row only; the session field still points at the object afterwards.
     */
    protected void deleteSession() {
        if (session != null) {
            try {
                SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
                sessionDao.delete(session);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Does nothing without a session; calories are recomputed from the subclass on every call and
     * the whole row is updated.
     */
    protected void updateSessionStats() {
        try{
            if(session!= null) {
                double calories = getCalories();
                session.setCalories(calories);
                SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
                if (sessionDao != null)
                    sessionDao.update(session);
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
    }
    /**
     * Stops writing records to {@link #session} and does last update in DB
     */
    protected void endSession() {
        // Ends the session at the current wall-clock time.
        endSession(Calendar.getInstance().getTimeInMillis());
    }
    protected void endSession(long time) {
        if (session != null) {
            // Each call overwrites any end time set earlier and then persists it together with
            // fresh calories.
            session.setEndTimeMillis(time);
            updateSessionStats();
        }
    }

    protected abstract Session.Type getSessionType();
    protected abstract Integer getDeviceId();
    protected abstract double getCalories();
}
