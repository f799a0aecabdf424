/*
 * Groups the users listed under one time value: fromJSON reads time and converts each element of
 * the list array with ZHMyUserEntity.fromJSON.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZHMyTrialUserEntity extends BaseEntity {

    public String time;
    /**
     * Left null, not empty, when the list key is missing or its array has no elements, so readers
     * must check for null.
     */
    public List<ZHMyUserEntity> myTrialUserList;

    public static ZHMyTrialUserEntity fromJSON(JSONObject obj) {
        ZHMyTrialUserEntity entity  = new ZHMyTrialUserEntity();
        entity.time = obj.optString("time");
        JSONArray array = obj.optJSONArray("list");
        if (array != null && array.length() > 0) {
            entity.myTrialUserList = new ArrayList<>();
            for (int i=0; i<array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                ZHMyUserEntity userEntity = ZHMyUserEntity.fromJSON(item);
                entity.myTrialUserList.add(userEntity);
            }
        }
        return entity;
    }
}
