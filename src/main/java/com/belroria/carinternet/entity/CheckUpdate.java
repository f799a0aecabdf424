/*
 * Holds an upgrade offer parsed from the login response and decides from it whether, and how
 * firmly, the app must upgrade. isNeedToUpdate and isMustUpdate read updateType, and getUrl
 * normalises the link before it is used.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.utils.StringUtils;

import org.json.JSONObject;

public class CheckUpdate extends BaseEntity {
    public static final String TAG = "CheckUpdate";
    public final static int UPDATE_TYPE_NONE = 0;// 不需要自动升级
    public final static int UPDATE_TYPE_CAN = 1;// 可选升级
    public final static int UPDATE_TYPE_MUST = 2;// 强制升级


    public String ver;// 版本号
    public int updateType;// 升级类型
    public String info;// 提示升级信息（如解释版本代码）
    public int size;// 升级包大小
    public String url;// 升级地址
    public String md5;// 安装包md5码

    /**
     * 直接从登录返回值中解析
     * data": {
     * "update_type": 0 不升级,1 建议升级，2强制升级
     * "ver": "升级版本号",
     * "md5": "安装包md5码",
     * "size": 5123,
     * "info": "应用升级信息",
     * "link": "升级地址",
     * }
     */
    public static CheckUpdate fromLoginJson(JSONObject jsonObj) {
        if (jsonObj == null || StringUtils.isEmpty(jsonObj.toString()))
            return null;
        CheckUpdate cu = new CheckUpdate();
        // optInt and optString give 0 or an empty string for absent fields, so a response without
        // update_type means no update.
        cu.updateType = jsonObj.optInt("update_type");
        cu.ver = jsonObj.optString("ver");
        cu.info = jsonObj.optString("info");
        cu.url = jsonObj.optString("link");
        cu.size = jsonObj.optInt("size");
        cu.md5 = jsonObj.optString("md5");
        return cu;
    }

    /**
     * Any nonzero type with a usable link counts, so both 1 and 2 return true. A link that getUrl
     * turns into null is rejected.
     */
    public boolean isNeedToUpdate() {
        if (updateType == UPDATE_TYPE_NONE
                || !StringUtils.isValid(getUrl()))
            return false;
        return true;
    }

    public String getFileName() {
        // A ver of "1.2" gives "V1.2.apk"; an empty ver gives "V.apk".
        return "V" + ver + ".apk";
    }

    public String getUrl() {
        if (StringUtils.isEmpty(url))
            return null;
        if (url.startsWith("https://") || url.startsWith("http://"))
            return url;
        return "http://" + url;
    }

    public String getInfo() {
        return info;
    }

    public boolean isMustUpdate() {
        return (UPDATE_TYPE_MUST == updateType) ? true : false;
    }

}
