/*
 * Scans a list of ActionInfo for paging bounds. Two methods find the largest and smallest numeric
 * zjyid among entries whose top is nonzero. The other two find the latest and earliest stime
 * string. Each method returns null for a null or empty list.
 */
package com.belroria.zijiayou.util;

import com.belroria.zijiayou.entity.ActionInfo;

import java.util.List;

public class ActionInfoUtils {
    private static final String TAG = "ActionInfoUtils";

    public static String findMaxId(List<ActionInfo> listData) {
        int maxId = 0;
        String resultId = null;
        if (listData == null || listData.size() == 0) {
            return null;
        }
        for (ActionInfo actionInfo : listData) {
            // Entries with top 0 are skipped. Example: ids 12 and 7 with top 1, plus id 30 with
            // top 0, give "12"; if every entry is skipped, the result is "0".
            if (actionInfo.top == 0) {
                continue;
            }
            // A zjyid that isn't an integer throws NumberFormatException.
            int id = Integer.valueOf(actionInfo.zjyid);
            if (maxId < id) {
                maxId = id;
            }
        }
        resultId = String.valueOf(maxId);
        return resultId;
    }

    public static String findMinId(List<ActionInfo> listData) {
        int minId = Integer.MAX_VALUE;
        String resultId = null;
        if (listData == null || listData.size() == 0) {
            return null;
        }
        for (ActionInfo actionInfo : listData) {
            // If every entry has top 0, the result is the text of Integer.MAX_VALUE.
            if (actionInfo.top == 0) {
                continue;
            }
            int id = Integer.valueOf(actionInfo.zjyid);
            if (minId > id) {
                minId = id;
            }
        }
        resultId = String.valueOf(minId);
        return resultId;
    }

    /**
     * 列表中最晚的开始时间(stime，格式yyyy-MM-dd HH:mm:ss)，刷新时取比它新的活动。
     * 列表为空返回null
     */
    public static String findMaxt(List<ActionInfo> listData) {
        String maxt = null;
        if (listData == null || listData.size() == 0) {
            return null;
        }
        for (ActionInfo actionInfo : listData) {
            // Entries without stime are ignored, so a list where every stime is null returns null.
            if (actionInfo.stime == null) {
                continue;
            }
            // Plain string comparison orders these times because the fixed-width format runs from
            // year down to second.
            if (maxt == null || maxt.compareTo(actionInfo.stime) < 0) {
                maxt = actionInfo.stime;
            }
        }
        return maxt;
    }

    /**
     * 列表中最早的开始时间(stime)，加载更多时取比它旧的活动。列表为空返回null
     */
    public static String findMint(List<ActionInfo> listData) {
        String mint = null;
        if (listData == null || listData.size() == 0) {
            return null;
        }
        for (ActionInfo actionInfo : listData) {
            if (actionInfo.stime == null) {
                continue;
            }
            if (mint == null || mint.compareTo(actionInfo.stime) > 0) {
                mint = actionInfo.stime;
            }
        }
        return mint;
    }
}
