/*
 * Defines integer message codes for zijiayou network results, mostly as success and failure pairs
 * per request type, with each value naming one request's outcome.
 */
package com.belroria.zijiayou.constant;

public class ProtocolConstant {

    /**
     * The base lies below every code here, and all the codes fall between 11010 and 11310.
     */
    private static final int PROTOCOL_MSG_BASE = 10000;
    public static final int ActionList_SUCCESS = 11070;
    public static final int ActionList_FAILURE = 11080;
    //子家游列表
    public static final int MyActionList_SUCCESS = 11071;
    public static final int MyActionList_FAILURE = 11082;
    //收藏子家游
    public static final int ActionCollect_SUCCESS = 11090;
    public static final int ActionCollect_FAILURE = 11100;
    //子家游主页
    public static final int ActionHomepage_SUCCESS = 11110;
    public static final int ActionHomepage_FAILURE = 11120;
    //实时子家游
    public static final int ActionRealtime_SUCCESS = 11130;
    public static final int ActionRealtime_FAILURE = 11140;
    //子家游轨迹创建和修改
    public static final int ActionEventdata_SUCCESS = 11150;
    public static final int ActionEventdata_FAILURE = 11160;
    //子家游轨迹照片
    public static final int ActionLocusdata_SUCCESS = 11170;
    public static final int ActionLocusdata_FAILURE = 11180;
    //子家游轨迹查询
    public static final int ActionLocusdataQuery_SUCCESS = 11190;
    public static final int ActionLocusdataQuery_FAILURE = 11200;
    //创建子家游分享
    public static final int ActionShare_SUCCESS = 11210;
    public static final int ActionShare_FAILURE = 11220;
    //实时子家游查询
    public static final int LiveActionQuery_SUCCESS = 11230;
    public static final int LiveActionQuery_FAILURE = 11240;
    //申请分享独立地址
    public static final int ACQUIREPATH = 11250;
    //刷新分享的独立地址子家游照片
    public static final int ActionRefresh_SUCCESS = 11260;
    public static final int ActionRefresh_FAILURE = 11270;
    //编辑个人版子家游
    public static final int OperationAction_SUCCESS = 11010;
    public static final int OperationAction_FAILURE = 11020;
    //上传子家游照片
    public static final int UploadActionImg_SUCCESS = 11030;
    public static final int UploadActionImg_FAILURE = 11040;
    //修改子家游照片信息
    public static final int OperationImage_SUCCESS = 11050;
    public static final int OperationImage_FAILURE = 11060;
    //获取子家游背景音乐地址
    public static final int GetMusicDownload_SUCCESS = 11300;
    public static final int GetMusicDownload_FAILURE = 11310;
    //子家游直播
    public static final int ActionLive_SUCCESS = 11280;
    public static final int ActionLive_FAILURE = 11290;
}
