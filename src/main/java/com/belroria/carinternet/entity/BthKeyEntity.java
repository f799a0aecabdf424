/*
 * Parses a key-press message. key and cmdid are always read, camid only when key is "dclick", and
 * timelen (default 12) only when key is "click", so the other fields keep Java defaults.
 */
package com.belroria.carinternet.entity;

import org.json.JSONObject;

public class BthKeyEntity extends BaseEntity {
    public static final String CAMERA = "dclick";
    public static final String CLICK = "click";
    public String key;
    public int cmDid;
    public String camId;
    public int timeLen;

    public static final int ACTION_CAPTURE = 1;//拍照
    public static final int ACTION_SHARE = 2;//秒传


    public BthKeyEntity(JSONObject object)
    {
        key = object.optString("key");
        cmDid = object.optInt("cmdid");
        if (key.equals(CAMERA))
            camId = object.optString("camid");
        if (key.equals(CLICK))
            timeLen = object.optInt("timelen", 12);
    }

}
