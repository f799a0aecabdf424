/*
 * Builds share text: getShareTitle maps source codes 1 to 6 to fixed titles and every other code
 * to a default, getShareFromTitle only delegates to it, and remakeShareTitle puts a default
 * description in place of an empty one and adds the title only when the current user's
 * share-suffix switch is on.
 */
package com.belroria.carinternet.utils;

import com.belroria.carinternet.dao.UserDao;

public class ShareUtil {

    public static String getShareTitle(int shareSource) {
        // 分享数据源 1实景路书,2 实景抓拍,3 实景回看 4.实景图片直播 5 实景视频直播,6 自驾宝智能游记
        String recordSource = "";
        switch (shareSource) {
            case 1:
                recordSource = "实景路书";
                break;
            case 2:
                recordSource = "实景抓拍";
                break;
            case 3:
                recordSource = "实景回看";
                break;
            case 4:
                recordSource = "实景图片直播";
                break;
            case 5:
                recordSource = "实景视频直播";
                break;
            case 6:
                recordSource = "自驾宝智能游记";
                break;
            default:
                recordSource = "在路上";
        }

        return recordSource;
    }

    /**
     * 分享来源的标题，与 getShareTitle 相同(1~6有固定标题，其他为"在路上")
     */
    public static String getShareFromTitle(int shareSource) {
        return getShareTitle(shareSource);
    }

    /**
     * 修改分享标题
     */
    public static String remakeShareTitle(String title, String desc) {
        String suffixTemplate = "    ✿☞";
        String defalutDesc = "为“享”乐而生";

        if (StringUtils.isEmpty(desc)) {
            desc = defalutDesc;
        }

        // With no user or with the switch off, only desc is returned and title is dropped; with
        // the switch on, desc, the suffix and title are joined in that order.
        if (UserDao.getUser() != null && UserDao.getUser().hasShareSuffix)// 是否打开了开关
        {
            return desc + suffixTemplate + title;
        }

        return desc;
    }

    /**
     * 修改分享描述
     */
    public static String remakeShareRemark(String title, String desc) {
        return desc;
    }

}
