/*
 * Holds one activity type as Gson reads it from the server's JSON, keyed by the same names as the
 * stored columns, and turns a list of them into ActivityEntity rows that ActivityEntityDao.update
 * can store.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity type of the server's catalogue. The field names are the stored column names.
 */
class Activity31TransferObject {

    @SerializedName(ActivityEntity.ACTIVITY_ID_KEY)
    Long mActivityId;

    @SerializedName(ActivityEntity.PARENT_ID_KEY)
    Long mParentActivityId;

    @SerializedName(ActivityEntity.ACTIVITY_NAME_KEY)
    String mName;

    @SerializedName(ActivityEntity.FOR_ROUTES_KEY)
    Boolean mForRoutes;

    @SerializedName(ActivityEntity.METS_KEY)
    Double mMets;

    @SerializedName(ActivityEntity.METS_SPEED_KEY)
    String mMetsSpeed;

    /**
     * Keeps the input's order and duplicates, making one entity per transfer object; a null list
     * throws NullPointerException in the loop.
     */
    static List<ActivityEntity> toEntityList(List<Activity31TransferObject> list) {
        List<ActivityEntity> entities = new ArrayList<ActivityEntity>();
        for (Activity31TransferObject activity : list) {
            // The last argument, null, leaves the accessed date empty; ActivityEntityDao.update
            // then copies it over from a row already stored with the same activity id.
            entities.add(new ActivityEntity(activity.mActivityId, activity.mParentActivityId, activity.mName,
                    activity.mForRoutes, activity.mMets, activity.mMetsSpeed, null));
        }
        return entities;
    }
}
