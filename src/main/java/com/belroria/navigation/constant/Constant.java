/*
 * Shared string constants: an app id for sharing, and preference key names for the end state,
 * navigation type and start coordinates saved when the app last closed.
 */
package com.belroria.navigation.constant;

public class Constant {


    public static final String SHARE_WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * 轨迹变量
     */
    public static final String NAV_ISOVER = "nav_isover";// 上次关闭app时结束状态
    public static final String LAST_NAV_TYPE = "last_nav_type";// 上次关闭app时的导航类型
    public static final String LAST_LATITUDE = "last_latitude";// 上次关闭app时的起点纬度
    public static final String LAST_LONGITUDE = "last_longitude";// 上次关闭app时的起点经度

}
