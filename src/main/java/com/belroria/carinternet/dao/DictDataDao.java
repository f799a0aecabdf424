/*
 * Key-value settings persisted as DictData rows looked up by dict_key. getValue and saveOrUpdate
 * are the only paths to the table. The public setters build a DictData and hand it to
 * saveOrUpdate, and the getters read the stored string and convert it with a fallback. Most keys
 * are per user, formed as a prefix plus "-" plus the current user's id, so writes with no user are
 * dropped and reads return the default. The push monitor status uses a single key shared by all
 * users.
 */
package com.belroria.carinternet.dao;

import com.belroria.carinternet.entity.DictData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;

public class DictDataDao extends AbstractDao {

    /**
     * A null key returns null without a query; otherwise the result is the value of the row
     * getObject finds, or null when there is none.
     */
    protected static String getValue(String key) {
        if (key == null)
            return null;

        DictData dictData = getObject(DictData.class, "dict_key=?", new String[]{key});
        return dictData == null ? null : dictData.dictValue;
    }

    protected static void saveOrUpdate(DictData dictDataPara) {
        if (dictDataPara == null)
            return;

        // Matching by key first keeps one row per key: an existing row gets the new value and
        // updateDate while its createDate is kept, and otherwise the passed object is inserted
        // with both dates set to now.
        DictData dictData = getObject(DictData.class, "dict_key=?", new String[]{dictDataPara.dictKey});

        long now = DateUtil.getNowTime();
        if (dictData != null) {
            dictData.dictValue = dictDataPara.dictValue;
            dictData.updateDate = now;
            update(dictData);
        } else {
            dictDataPara.createDate = now;
            dictDataPara.updateDate = now;
            insert(dictDataPara);
        }
    }

    /**
     * 配置是否开启录像通知
     */
    public static void settingHasVoice(boolean value) {
        User user = UserDao.getUser();
        if (user != null) {
            DictData dictData = new DictData();
            dictData.dictKey = "HAS_VOICE-" + user.userid;
            // The flag is stored as the text "true" or "false".
            dictData.dictValue = value + "";
            long now = DateUtil.getNowTime();

            dictData.createDate = now;
            dictData.updateDate = now;
            DictDataDao.saveOrUpdate(dictData);
        }
    }

    /**
     * 是否开启录像通知
     */
    public static boolean hasVoice() {
        User user = UserDao.getUser();

        if (user == null)
            return false;

        String value = getValue("HAS_VOICE-" + user.userid);
        MyLog.d("DictDataDao", "hasVoice:" + value);
        // parseBoolean gives false for null or any text other than "true" (ignoring case), so an
        // unset value reads as off.
        return Boolean.parseBoolean(value);
    }

    /**
     * 配置是否开启分享后缀
     */
    public static void settingHasShareSuffix(boolean value) {
        User user = UserDao.getUser();
        if (user != null) {
            DictData dictData = new DictData();
            dictData.dictKey = "HAS_SHARE_SUFFIX-" + user.userid;
            dictData.dictValue = value + "";
            long now = DateUtil.getNowTime();

            dictData.createDate = now;
            dictData.updateDate = now;
            DictDataDao.saveOrUpdate(dictData);
        }
    }

    /**
     * 是否开启分享后缀
     */
    public static boolean hasShareSuffix() {
        User user = UserDao.getUser();

        if (user == null)
            return false;

        String value = getValue("HAS_SHARE_SUFFIX-" + user.userid);
        MyLog.d("DictDataDao", "hasShareSuffix:" + value);
        return Boolean.parseBoolean(value);
    }

    /**
     * 设置分享时间
     */
    public static void setShareTime(String value) {
        User user = UserDao.getUser();
        if (user != null) {
            DictData dictData = new DictData();
            dictData.dictKey = "SHARE_LIVE_TIME-" + user.userid;
            dictData.dictValue = value;
            long now = DateUtil.getNowTime();

            dictData.createDate = now;
            dictData.updateDate = now;
            DictDataDao.saveOrUpdate(dictData);
        }
    }

    /**
     * 获取分享时间
     */
    public static int getShareTime() {
        User user = UserDao.getUser();
        // The default of 5 is returned when there is no user, and it is passed to
        // NumberUtil.parseInt as the fallback for the stored text.
        int shareTime = 5;// 默认值

        if (user == null) {
            return shareTime;
        }

        String value = getValue("SHARE_LIVE_TIME-" + user.userid);
        shareTime = NumberUtil.parseInt(value, shareTime);
        return shareTime;
    }

    /**
     * 推送监控的状态
     */
    public static void setPushData(String pushData) {
        // Null or empty input is stored as the empty string; the key has no user suffix, so every
        // user shares it.
        pushData = StringUtils.isEmpty(pushData) ? "" : pushData;
        DictData dictData = new DictData();
        dictData.dictKey = "PUSH-MONITOR-STATUS";
        dictData.dictValue = pushData;
        long now = DateUtil.getNowTime();

        dictData.createDate = now;
        dictData.updateDate = now;
        DictDataDao.saveOrUpdate(dictData);
    }

    /**
     * 推送监控的状态
     */
    public static int getPushData() {
        String value = getValue("PUSH-MONITOR-STATUS");
        // -1 is the fallback passed to NumberUtil.parseInt when reading the status.
        return NumberUtil.parseInt(value, -1); // Default -1
    }
}
