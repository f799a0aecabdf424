/*
 * Holds app-wide constants for the zijiayou screens: request and menu action codes, the intro page
 * URL prefix, a shared thread pool and the local storage root.
 */
package com.belroria.zijiayou.constant;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.FileUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActionConstant {

    /** 请求添加相册 */
    public static final int CHOOSE_PHOTO = 2;

    /** 更多 */
    public static final int REFRESH = 1;
    public static final int LOADMORE = 2;
    public static final int COLLECT = 3;
    public static final int MANAGER = 4;
    public static final int SHARE = 5;

    public static final String ACTIONINTRO = "http://portal.example/zijiayou/index.html?id=";

    /** 线程池的管理 */
    public static ExecutorService ex = Executors.newFixedThreadPool(10);

    /**
     * Built once when the class loads, so later changes to the Deeper fields do not alter this
     * path.
     */
    public static final String ROOTDIR = FileUtils.getSDcardRoot() + "/" + Deeper.app_identity + "/" + Deeper.carnumber;
}
