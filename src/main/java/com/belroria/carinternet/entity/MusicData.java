/*
 * Holds one music track entry for the t_music_data table and builds it from JSON. fromJson fills
 * the music id, name, duration and url from the keys named by the constants and takes the user id
 * from the caller; path and isDefault are not read from JSON and stay null and 0.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

import org.json.JSONObject;

/**
 * 音乐列表
 */
@Table("t_music_data")
public class MusicData extends BaseEntity {

    @Column
    public String userid;

    @Column
    public String bmid; //音乐ID
    @Column
    public String name; //音乐名称
    @Column
    public String time; //音乐时长
    @Column
    public String url; //音乐地址
    @Column
    public String path; //本地文件路径

    /**
     * JSON keys read by fromJson, each equal to its field name.
     */
    public static final String BMID = "bmid";
    public static final String NAME = "name";
    public static final String TIME = "time";
    public static final String URL = "url";

    @Column
    public int isDefault;//是否默认音乐

    public static MusicData fromJson(JSONObject json, String userID) {
        MusicData musicData = new MusicData();
        musicData.userid = userID;
        // optString gives an empty string, not null, for a missing key.
        musicData.bmid = json.optString(BMID);
        musicData.name = json.optString(NAME);
        musicData.time = json.optString(TIME);
        musicData.url = json.optString(URL);
        return musicData;
    }

    @Override
    public String toString() {
        return "MusicData{" +
                "identity=" + identity +
                ", bmid='" + bmid + '\'' +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", url='" + url + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
