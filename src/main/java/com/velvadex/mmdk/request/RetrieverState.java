/*
 * ORMLite entity for one retriever_state row holding a factory name, a retriever name, flags and a
 * state string; RetrieverRetriable builds it, save writes it and delete removes it. save, delete
 * and list all reach the table through the shared Database, and each catches and logs a
 * SQLException instead of throwing it, so a failed write or delete goes unnoticed by the caller.
 * list returns every row ordered by id ascending, or an empty list when the query fails.
 */
package com.velvadex.mmdk.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.workout.Database;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * The stored state of retriable work that is still to be done, in the SDK's database.
 */
@DatabaseTable(tableName = "retriever_state")
public class RetrieverState extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "factory")
    private String mFactory;
    @DatabaseField(columnName = "retriever")
    private String mRetriever;
    @DatabaseField(columnName = "state")
    private String mState;
    @DatabaseField(columnName = "flags")
    private int mFlags;

    public RetrieverState() {
        // Required by ORMLite
    }

    /**
     * Package-private, so rows come only from RetrieverRetriable; the state stays null until save
     * sets it.
     */
    RetrieverState(String factory, String retriever, int flags) {
        mFactory = factory;
        mRetriever = retriever;
        mFlags = flags;
    }

    public String getFactory() {
        return mFactory;
    }

    public String getRetriever() {
        return mRetriever;
    }

    public String getState() {
        return mState;
    }

    public int getFlags() {
        return mFlags;
    }

    /** @return every stored work, oldest first. */
    public static List<RetrieverState> list(Context context) {
        try {
            return dao(context).queryBuilder().orderBy(ID_KEY, true).query();
        } catch (SQLException e) {
            Log.exception("Reading the stored retries failed", e);
            return Collections.emptyList();
        }
    }

    void save(Context context, String state) {
        mState = state;
        try {
            // createOrUpdate inserts a row that has no id yet and updates it afterwards, so
            // repeated retries of one piece of work rewrite the same row.
            dao(context).createOrUpdate(this);
        } catch (SQLException e) {
            Log.exception("Storing a retry failed", e);
        }
    }

    void delete(Context context) {
        try {
            dao(context).delete(this);
        } catch (SQLException e) {
            Log.exception("Deleting a retry failed", e);
        }
    }

    private static Dao<RetrieverState, Long> dao(Context context) throws SQLException {
        return Database.getInstance(context).getTable(RetrieverState.class);
    }
}
