package com.velvadex.mmdk.workout;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The stored activity-type catalogue, and the time it was last brought up to date.
 */
class ActivityEntityDao {

    /**
     * Epoch milliseconds, kept in the SDK's shared preferences rather than in the table. A missing
     * key reads as 0.
     */
    private static final String UPDATED_KEY = "activities_updated";

    private final Context mAppContext;

    ActivityEntityDao(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Stores the catalogue: a known activity type keeps its row and the time the user last used it.
     * The date is kept as the time of the update.
     */
    void update(final List<ActivityEntity> list, Date updated) {
        try {
            final Dao<ActivityEntity, Long> dao = dao();
            // One transaction, so a failure part way through leaves the stored catalogue as it
            // was.
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    // Stored types that are missing from the list are neither deleted nor changed.
                    for (ActivityEntity entity : list) {
                        // Matched on the server's activity id, not on the row id.
                        ActivityEntity stored = dao.queryBuilder().where()
                                .eq(ActivityEntity.ACTIVITY_ID_KEY, entity.getActivityId()).queryForFirst();
                        if (stored != null) {
                            // Reusing the row id makes createOrUpdate update that row instead of
                            // adding a second row for the same activity id. Copying the accessed
                            // date keeps the user's last use, which the incoming entity would
                            // otherwise overwrite.
                            entity.setId(stored.getId());
                            entity.setAccessedDate(stored.getAccessedDate());
                        }
                        dao.createOrUpdate(entity);
                    }
                    return null;
                }
            });
            // Written only after the transaction succeeded, so a failed store never makes the
            // catalogue look current.
            preferences().edit().putLong(UPDATED_KEY, updated.getTime()).commit();
        } catch (SQLException e) {
            // Logged, not thrown. The caller is not told, and the update time stays as it was.
            Log.exception("Storing the activity types failed", e);
        }
    }

    /** @return the time of the last update, or null when there has been none. */
    Date getUpdated() {
        // 0 is the default for a missing key, so a stamp of exactly epoch 0 would also read as
        // none.
        long updated = preferences().getLong(UPDATED_KEY, 0);
        return (updated != 0) ? new Date(updated) : null;
    }

    /** @return whether the activity type is stored, and now marked as used at that time */
    boolean setAccessed(Long activityId, Date accessed) throws SQLException {
        UpdateBuilder<ActivityEntity, Long> update = dao().updateBuilder();
        update.updateColumnValue(ActivityEntity.ACCESSED_DATE, accessed);
        update.where().eq(ActivityEntity.ACTIVITY_ID_KEY, activityId);
        return update.update() > 0;
    }

    /** @return the stored activity type of the id, or null */
    ActivityEntity get(Long activityId) {
        try {
            // Null both when no row matches and when the read fails.
            return dao().queryBuilder().where().eq(ActivityEntity.ACTIVITY_ID_KEY, activityId).queryForFirst();
        } catch (SQLException e) {
            Log.exception("Reading an activity type failed", e);
            return null;
        }
    }

    /** @return the stored activity types under the search's parent, or that the user has used, in its order */
    List<ActivityEntity> list(MmdkActivitySearch search) throws SQLException {
        QueryBuilder<ActivityEntity, Long> query = dao().queryBuilder();
        Long parentId = search.getParentId();
        boolean accessed = search.getActivityType() == MmdkActivitySearch.MmdkActivityType.USER_ACCESSED;
        // With neither filter no where clause is started, and every stored type is listed.
        if (parentId != null || accessed) {
            Where<ActivityEntity, Long> where = query.where();
            if (parentId != null) {
                where.eq(ActivityEntity.PARENT_ID_KEY, parentId);
            }
            if (accessed) {
                where.isNotNull(ActivityEntity.ACCESSED_DATE);
            }
            // Both conditions were added one after the other; and(2) joins the last two into one
            // AND.
            if (parentId != null && accessed) {
                where.and(2);
            }
        }
        // Newest use first. Without RECENT no order is requested.
        if (search.getActivitySort() == MmdkActivitySearch.MmdkActivitySort.RECENT) {
            query.orderBy(ActivityEntity.ACCESSED_DATE, false);
        }
        return query.query();
    }

    private SharedPreferences preferences() {
        return mAppContext.getSharedPreferences(Mmdk.PREFERENCES, Context.MODE_PRIVATE);
    }

    private Dao<ActivityEntity, Long> dao() throws SQLException {
        // Going through getTable makes the table exist before the first query.
        return Database.getInstance(mAppContext).getTable(ActivityEntity.class);
    }
}
