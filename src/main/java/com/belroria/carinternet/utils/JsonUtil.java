package com.belroria.carinternet.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON与实体类的转换(按字段名对应，用gson)
 */
public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();
    private static final Gson GSON = new Gson();

    /**
     * json为null或转换失败时返回null
     */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json.toString(), clazz);
        } catch (JsonParseException e) {
            MyLog.e(TAG, "fromJson " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * 数组中每个对象转为一个实体；array为null时返回空列表，转换失败的对象跳过
     */
    public static <T> List<T> fromJsonArray(JSONArray array, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            T item = fromJson(array.optJSONObject(i), clazz);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
