/*
 * Central static values for the app. These include URL pieces and ports, server endpoints made by
 * appending a path to Deeper.host, and local directories under a root built from the SD card path,
 * Deeper.app_identity and Deeper.carnumber. The rest are timing and size numbers. Every derived
 * value is computed once, when the class is first initialised, in the order the fields are
 * written. So each one captures the Deeper values, system properties and IP present at that
 * moment, and later changes to them do not reach these fields.
 */
package com.belroria.carinternet.constant;

import android.os.Build;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;

import java.util.Date;

/**
 * 常量类
 */
public class Constant {

    // 前缀
    public final static String HTTP_PRE = "http://";
    // :
    public final static String HTTP_CONNECT_1 = ":";
    // ?
    public final static String HTTP_CONNECT_2 = "?";
    // /
    public final static String HTTP_CONNECT_3 = "/";
    // &
    public final static String HTTP_CONNECT_4 = "&";

    // 服务器端口
    public final static String PORT_8088 = "8088";

    public final static String PORT_8099 = "8099";

    public final static String PORT_18080 = "18080";

    public final static String APP_KEY = "YOUR_APP_KEY";

    /**
     * Each endpoint is Deeper.host with a path appended directly and no separator added, so any
     * slash between them must already be part of Deeper.host.
     */
    public final static String INDEX_CONTENT = Deeper.host + "initdata";

    public final static String WEIZHANG = Deeper.host + "lllegal";

    public final static String YZM = Deeper.host + "verifycode";

    public final static String REGIST = Deeper.host + "register";

    public final static String CAR_BRAND = Deeper.host + "getautores";

    public final static String BINDAUTO = Deeper.host + "bindauto";

    public final static String BINDOBD = Deeper.host + "bindobd";

    public final static String UNBINDOBD = Deeper.host + "unbindobd";

    public final static String LOGIN = Deeper.host + "login";

    public final static String GET_STOP_PIC = Deeper.host + "getpic";

    // 停车图片(多摄像头)：pic 为 [{camid, u:[url…]}]
    public final static String GET_STOP_PIC_V2 = Deeper.host + "getpic_v2";

    public final static String RESETPWD = Deeper.host + "resetpwd";

    public final static String USEFLOW = Deeper.host + "getuseflow";

    public final static int WX_THUMB_SIZE = 150;

    /**
     * Every directory constant below appends a subpath to this root, so all of them follow the
     * carnumber that was present at class load.
     */
    public final static String ROOTDIR = FileUtils.getSDcardRoot() + "/" + Deeper.app_identity + "/"
            + Deeper.carnumber;

    /**
     * Not final, so it can be reassigned at run time; it starts as the Android release string of
     * the device.
     */
    public static String osVersion = Build.VERSION.RELEASE;

    /**
     * Starts null and is not final; ZB_URL_FULL reads it during initialisation, before anything
     * else can assign it.
     */
    public static String IP = null;

    /**
     * 历史行程是否上传
     */
    public static final boolean HISTORY_TRIP_SYNC_DEFAULT_VALUE = false;

    public final static String GET_VERSION = Deeper.host + "getver";

    // 图像存放目录
    public final static String PIC_IMAGE = ROOTDIR + "/images";
    // 视频缩略图存放目录
    public final static String VIDEO_DOWNLOADER_IMAGE = ROOTDIR + "/video/images";
    // 视频存放目录
    public final static String VIDEO_DOWNLOADER = ROOTDIR + "/video";
    // 直播缩略图存放目录
    public final static String VIDEO_ZBCAMER_IMAGE = ROOTDIR + "/video_zb/images";
    // 直播存放目录
    public final static String VIDEO_ZBCAMER = ROOTDIR + "/video_zb";
    // 分享视频
    public final static String VIDEO_SHARE_DIR = ROOTDIR + "/video_share";
    // 视频音乐
    public final static String VIDEO_MUSICDATA = ROOTDIR + "/music_data";
    // 存放照片的目录
    public final static String PHOTO_DOWNLOADER_IMG = ROOTDIR + "/camera";
    // 拍照目录
    public final static String PHOTO_CAPTURE_IMAGE = ROOTDIR + "/capture";
    // 存放 私有的将删除的照片
    public final static String PHOTO_REMOVE_IMG = ROOTDIR + "/belroria";
    // 设备固件升级包下载目录
    public final static String SOFTWEAR_DATA = ROOTDIR + "/software_data";
    // 发布时压缩的临时文件目录（发布完成后删除）
    public final static String TEMFFILE = ROOTDIR + "/temp";
    // 头像裁剪图片目录
    public final static String HEAD = ROOTDIR + "/head";

    /**
     * Evaluates to 60000, while CURRENT_ENDTIME below is 30000.
     */
    public final static long CURRENT_STARTTIME = 60 * 1000;

    public final static long CURRENT_ENDTIME = 30 * 1000;

    public final static String MEGER_URL = "mergefile";

    /**
     * The host comes from the system property carinternet.device.ip, with a built-in default if it
     * is unset, and is read once at class load. This URL and the next use port 8080, which is not
     * among the PORT constants above.
     */
    public final static String CAMER_TIME_SYN = "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/syncdate";

    public final static String CAMER_CACHE_SYN = "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/obdcache";

    public final static String ZB_URL = "cmlive";

    public final static String ZB_URL_TRUE = "live";
    /**
     * Built during class initialisation while IP still holds null, so its starting value has the
     * text null in the host position, followed by :8099/live. The field is not final, so it can be
     * rebuilt once IP is assigned.
     */
    public static String ZB_URL_FULL = HTTP_PRE + Constant.IP + Constant.HTTP_CONNECT_1
            + Constant.PORT_8099 + Constant.HTTP_CONNECT_3 + Constant.ZB_URL_TRUE;

    public final static String BF_URL = "vod.m3u8";

    public final static int THREAD_POOL = 0x1;

    public final static int PIC_INTERVAL = 30; // 间隔时长

    public final static int CAPTURE_TIME12 = 12;

    public final static int CAPTURE_TIME24 = 24;

    /**
     * This is the same value as Android's KeyEvent.KEYCODE_MENU.
     */
    public final static int KEYCODE_MENU = 82;

    /**
     * Formatted once at class load from the current time minus 600000. TEST_END_TIME uses minus
     * 300000, so the pair stays fixed at the times when the class was loaded.
     */
    public final static String TEST_START_TIME = DateUtil.getStringYMD_HMS(new Date().getTime()
            - (10 * 60 * 1000));
    public final static String TEST_END_TIME = DateUtil.getStringYMD_HMS(new Date().getTime()
            - (5 * 60 * 1000));

    // 直播截图大小
    public final static int VIDEO_THUMBNAIL_WIDTH = 530;
    public final static int VIDEO_THUMBNAIL_HEIGHT = 300;
    public final static String IMAGELOADER = "file://";

    public final static String PREFERENCES_OLDFILE_LONG = "oldfile_long";
    /**
     * The host comes from the system property carinternet.upload.ip, with a default if it is
     * unset, and is read once at class load; the port is 8001.
     */
    public final static String CAMER_VIDEO_UPLOAD = "http://" + System.getProperty("carinternet.upload.ip", "203.0.113.10") + ":8001/sharevideo";

    // 同步图片服务首次运行标记
    public static final String SYNCHRONIZED_PIC_ISFIRST_RUN = "synchronized_pic_service_isfirst";
}
