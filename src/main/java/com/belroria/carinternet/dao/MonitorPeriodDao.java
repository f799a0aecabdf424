/*
 * Queries monitoring periods for one user. getTotalMonitorTimes sums the len column with a raw SQL
 * query on Deeper.database, optionally leaving out rows whose last_stop_reason is 204. The list
 * methods go through AbstractDao.getAll, ordered newest start_time first, and pass the result
 * through filterRepeatObject so each monId appears once. Start times are compared as strings, so
 * callers must pass them in the stored format.
 */
package com.belroria.carinternet.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MonitorPeriodDao extends AbstractDao {
    private static final String TAG = "MonitorPeriodDao";

    /**
     * 获取总的监控时间:低压导致的监控结束时间不计入
     */
    public static long getTotalMonitorTimes(long startTime, long endTime, String userId) {
        // By default, periods ended by stop reason 204 are left out.
        return getTotalMonitorTimes(startTime, endTime, userId, true);
    }


    /**
     * 获取总的监控时间:低压导致的监控结束时间 是否计入
     */
    public static long getTotalMonitorTimes(long startTime, long endTime, String userId, boolean excludeLowVoltageData) {
        Cursor c = null;
        long result = 0;
        try {
            String startTimeCn = DateUtil.getString(startTime);
            String endTimeCn = DateUtil.getString(endTime);
            MyLog.d(TAG,"Low voltage, getTotalMonitorTimes startTimeCn:" + startTimeCn + ",endTimeCn:" + endTimeCn);
            // Only periods lying strictly inside the range count: they must start after startTime
            // and end before endTime, both compared as formatted strings, and rows with len 0 or
            // less are ignored. SQLite total() returns 0.0 rather than null when nothing matches.
            String sql = "select total(len) ct from " + PersistenceHelper.getTableName(MonitorPeriod.class) + " " +
                         "where start_time > '" + startTimeCn + "' " +
                         "and end_time < '" + endTimeCn + "' " +
                         "and user_id = ? " +
                         "and len > 0 ";
            if (excludeLowVoltageData) {
            	// 204 is the stop reason the method's doc ties to low voltage.
            	sql += " and last_stop_reason  != 204 ";
            }
            c = Deeper.database.rawQuery(sql, new String[]{userId});
            if (c != null && c.moveToFirst()) {
                result = CursorHelper.getLong(c, "ct");
            }
        } catch (Exception e) {
            MyLog.e(TAG,"Get Total monitor times Error:", e);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        MyLog.d(TAG,"Low voltage, getTotalMonitorTimes value:" + result);
        return result;
    }

    /**
     * 按开始时间降序返回最多limitNum条记录
     */
    public static List<MonitorPeriod> getAllByStartTimeDesc(int limitNum, String userId) {

        String[] selectionArgs = new String[]{userId};

        String limit = null;
        // A limit of 0 or less means no LIMIT clause. Deduplication runs after the limit, so fewer
        // than limitNum rows can come back.
        if (limitNum > 0) {
            limit = String.valueOf(limitNum);
        }
        List<MonitorPeriod> allDatas = getAll(MonitorPeriod.class, false, "user_id = ?", selectionArgs, null, null, "start_time desc", limit);
        return filterRepeatObject(allDatas);
    }

    /**
     * Paging step: pass the start_time of the oldest row already shown. The strict < leaves out
     * any rows sharing that exact start_time.
     */
    public static List<MonitorPeriod> loadMoreLessStartTime(String startTime, int limitNum, String userId) {

        String[] selectionArgs = new String[]{startTime, userId};

        String limit = null;
        if (limitNum > 0) {
            limit = String.valueOf(limitNum);
        }
        List<MonitorPeriod> allDatas = getAll(MonitorPeriod.class, false, "start_time < ? and user_id = ?", selectionArgs, null, null, "start_time desc", limit);
        return filterRepeatObject(allDatas);
    }

    public static List<MonitorPeriod> loadGreaterStartTimeList(String startTime, String userId) {
        // Returns periods starting at or after startTime whose last stop reason is 204, with no
        // limit; the reason is bound as the string "204".
        List<MonitorPeriod> allDatas = getAll(MonitorPeriod.class, false, "start_time >= ? and last_stop_reason = ? and user_id = ?", new String[]{startTime, "204", userId}, null, null, "start_time desc", null);
        return filterRepeatObject(allDatas);
    }

    /**
     * 获取最后一段监控
     */
    public static MonitorPeriod getLastMonitorPeriod(String userId) {
        // Returns the user's newest period by start_time.
        return getObject(MonitorPeriod.class, "user_id = ?", new String[]{userId}, null, "start_time desc");
    }

    public static MonitorPeriod getMonitorPeriodById(String id) {
        return getObject(MonitorPeriod.class, "mon_id=?", new String[]{id}, null, "start_time desc");
    }

    /**
     * 过滤掉重复的对象
     */
    private static synchronized List<MonitorPeriod> filterRepeatObject(List<MonitorPeriod> allDatas) {
        // Keeps the first row for each monId in input order, so with newest-first input the newest
        // copy survives; e.g. [a, b, a] becomes [a, b].
        List<MonitorPeriod> resultList = new ArrayList<>();
        Set<String> set = new HashSet<String>();
        for (MonitorPeriod oneData : allDatas) {
            if (!set.contains(oneData.monId)) {
                set.add(oneData.monId);
                resultList.add(oneData);
            }
        }

        return resultList;
    }
}
