/*
 * Maps rows of the t_dict_data table, each a dictKey/dictValue pair. The KEY_ constants name the
 * entries stored there. The two PUSH_TYPE values are plain ints rather than keys.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

@Table("t_dict_data")
public class DictData extends BaseEntity {
    @Column
    public String dictKey;
    @Column
    public String dictValue;

    /**
     * 后视摄像头BDID
     */
    public static final String KEY_CAMERA_REAR = "REAR-CAMERA-ID";
    /**
     * 是否有声音
     */
    public static final String KEY_HAS_VOICE = "HAS_VOICE";
    /**
     * 前视摄像头BDID
     */
    public static final String KEY_CAMERA_FRONT = "FRONT-CAMERA-ID";

    public static final String KEY_PUSH_STATUS = "PUSH-MONITOR-STATUS";

    public static final String KEY_HAS_SHARE_SUFFIX = "HAS_SHARE_SUFFIX";
    //分享录像视频在视频服务器的有效期
    public static final String KEY_SHARE_LIVE_TIME = "SHARE_LIVE_TIME";
    /**
     * PUSH之前的状态：1 或 6
     */
    public static final int PUSH_TYPE_MONITOR = 6;
    public static final int PUSH_TYPE_FLOW = 1;
}
