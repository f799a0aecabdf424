/*
 * Static queries over trip rows in table t_locus, keyed by l_id and tied to a user through
 * l_userid. Most reads go through the inherited getAll or getObject with a selection, bound
 * arguments, a sort order and an optional limit such as "10". A few query Deeper.database
 * directly, map each cursor row by hand in forNextCursor, and close the cursor in finally. The
 * user comes from a parameter, from UserDao.getUser().userid or, in getTotalDriverTime, from
 * Deeper.curLoginUserId. Some methods divide their time arguments by 1000 before binding and
 * others bind them unchanged, so callers must match each method's unit.
 */
package com.belroria.carinternet.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CarLocusDao extends AbstractDao {

    private static final String TAG = CarLocusDao.class.getSimpleName();

    /**
     * 添加子对象
     *
     * @param carLocus CarLocus
     */
    public static void addLocusDao(CarLocus carLocus) {
        // One timestamp sets both dates, so a new row starts with equal createDate and updateDate.
        carLocus.createDate = DateUtil.getTimeMillis();
        carLocus.updateDate = carLocus.createDate;
        insert(carLocus);
    }

    /**
     * 更新子对象
     *
     * @param carLocus CarLocus
     */
    public static void updateLocusDao(CarLocus carLocus) {
        update(carLocus);
    }

    /**
     * 删除子对象
     *
     * @param carLocus CarLocus
     */
    public static void removeLocusDao(CarLocus carLocus) {
        delete(carLocus);
    }

    public static CarLocus getFirstCarLocus() {
        return getObject(CarLocus.class, null, null);
    }

    public static List<CarLocus> getCarLocusListSort() {
        Cursor cursor = null;
        List<CarLocus> list = null;
        try {
            // Reads every user's trips, newest start first. If the query throws, list is still
            // null and null is returned; a query that finds no rows returns an empty list.
            cursor = Deeper.database.query("t_locus", null, null, null, null, null, "l_start_time DESC");
            list = new ArrayList<CarLocus>();
            forNextCursor(cursor, list);
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static CarLocus getMinTimeCarLocus() {
        Cursor cursor = null;
        List<CarLocus> list = null;
        try {
            // Loads the full table in ascending start order only to keep its first row, the trip
            // with the earliest l_start_time. Returns null when the table is empty or the read
            // fails.
            cursor = Deeper.database.query("t_locus", null, null, null, null, null, "l_start_time ASC");
            list = new ArrayList<CarLocus>();
            forNextCursor(cursor, list);
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        CarLocus carLocus = null;
        if (null != list && list.size() > 0) {
            carLocus = list.get(0);
        }
        return carLocus;
    }

    /**
     * Copies each row's columns by name into a new CarLocus and appends it only after every column
     * has been read, so a failing column never adds a half-filled object. Any exception ends the
     * loop and is logged, and the rows appended before it stay in the list. The method is
     * synchronized on the class, so callers fill their lists one at a time. It leaves the cursor
     * open; the callers close it.
     */
    private synchronized static void forNextCursor(Cursor cursor, List<CarLocus> list) {
        try {
            if (cursor != null) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            CarLocus carLocus = new CarLocus();
                            carLocus.l_id = cursor.getString(cursor
                                    .getColumnIndex("l_id"));
                            carLocus.l_start_time = cursor.getLong(cursor
                                    .getColumnIndex("l_start_time"));
                            carLocus.l_start_addr = cursor.getString(cursor
                                    .getColumnIndex("l_start_addr"));
                            carLocus.l_end_time = cursor.getLong(cursor
                                    .getColumnIndex("l_end_time"));
                            carLocus.l_end_addr = cursor.getString(cursor
                                    .getColumnIndex("l_end_addr"));
                            carLocus.l_use_time = cursor.getString(cursor
                                    .getColumnIndex("l_use_time"));
                            carLocus.l_mileage = cursor.getString(cursor
                                    .getColumnIndex("l_mileage"));
                            carLocus.l_kmphour = cursor.getString(cursor
                                    .getColumnIndex("l_kmphour"));
                            carLocus.l_use_oil = cursor.getString(cursor
                                    .getColumnIndex("l_use_oil"));
                            carLocus.l_use_oil_money = cursor.getString(cursor
                                    .getColumnIndex("l_use_oil_money"));
                            carLocus.l_acute_brake = cursor.getString(cursor
                                    .getColumnIndex("l_acute_brake"));
                            carLocus.l_acute_quicken = cursor.getString(cursor
                                    .getColumnIndex("l_acute_quicken"));
                            carLocus.l_acute_turn = cursor.getString(cursor
                                    .getColumnIndex("l_acute_turn"));
                            carLocus.l_add_oil_event = cursor.getString(cursor
                                    .getColumnIndex("l_add_oil_event"));
                            carLocus.l_img = cursor.getString(cursor
                                    .getColumnIndex("l_img"));
                            carLocus.l_img_num = cursor.getString(cursor
                                    .getColumnIndex("l_img_num"));
                            carLocus.type = cursor.getString(cursor
                                    .getColumnIndex("type"));
                            carLocus.day = cursor.getString(cursor
                                    .getColumnIndex("day"));
                            carLocus.l_end_gps = cursor.getString(cursor
                                    .getColumnIndex("l_end_gps"));
                            carLocus.l_start_gps = cursor.getString(cursor
                                    .getColumnIndex("l_start_gps"));
                            carLocus.l_userid = cursor.getString(cursor
                                    .getColumnIndex("l_userid"));
                            carLocus.identity = cursor.getLong(cursor
                                    .getColumnIndex("identity"));
                            carLocus.id = cursor.getInt(cursor
                                    .getColumnIndex("id"));
                            list.add(carLocus);
                            cursor.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
            MyLog.e(SynchronPicDao.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    public static List<CarLocus> getCarLocusListSort(String userid) {
        // Same ordering as the no-argument overload, but it goes through getAll and returns only
        // one user's rows.
        return getAll(CarLocus.class, false, "l_userid=?", new String[]{userid}, null, null, "l_start_time DESC", null);
    }

    /**
     * 获取行程数据最新10条
     */
    public static List<CarLocus> getCarLocusListSortLimitTen() {
        // There is no user filter, so the ten most recent trips may belong to several accounts.
        return getAll(CarLocus.class, false, null, null, null, null, "l_start_time DESC", "10");
    }

    public static CarLocus getNextCarLocus(String userid, String carnumber, String l_id) {
        CarLocus carLocus = null;
        // Among this user's trips for the given carnumber, keeps the one with the greatest l_id
        // below the given l_id, or null when there is none.
        List<CarLocus> list = getAll(CarLocus.class, false, "l_userid=? and l_carnumber=? and l_id<?", new String[]{userid, carnumber, l_id}, null, null, "l_id desc", null);
        if (null != list && list.size() > 0) {
            carLocus = list.get(0);
        }
        return carLocus;
    }

    public static List<CarLocus> getListCarLocus(String userid, String carnumber) {
        Cursor cursor = null;
        List<CarLocus> list = null;
        try {
            // The trailing "15" caps the result at the fifteen newest trips for this user and car.
            cursor = Deeper.database.query("t_locus", null, "l_userid=? and l_carnumber=?", new String[]{userid, carnumber}, null, null, "l_start_time DESC", "15");
            list = new ArrayList<CarLocus>();
            forNextCursor(cursor, list);
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 从数据库查找数据
     *
     * @param userId
     * @return
     */
    public static List<CarLocus> getCarLocusLimit10List(String userId) {
        return getAll(CarLocus.class, false, "l_userid=?", new String[]{userId}, null, null, "l_start_time DESC", "10");
    }

    public static List<CarLocus> getCarLocusLimit15List(String userId) {
        return getAll(CarLocus.class, false, "l_userid=?", new String[]{userId}, null, null, "l_start_time DESC", "15");
    }

    public static List<CarLocus> getRefreshList(long endTime) {
        // Returns up to ten of the current user's trips that start strictly after endTime, newest
        // first.
        return getAll(CarLocus.class, false, "l_userid=? and l_start_time>?", new String[]{UserDao.getUser().userid + "", endTime + ""}, null, null, "l_start_time DESC", "10");
    }

    public static List<CarLocus> getCarLocusList(String userId) {
        return getAll(CarLocus.class, false, "l_userid=?", new String[]{userId}, null, null, "l_start_time DESC", "10");
    }

    public static List<CarLocus> getCarLocusList(String userId, String position) {
        // The limit text becomes "offset,10". With position "20", read as a SQLite LIMIT, it skips
        // twenty rows and returns the next ten.
        return getAll(CarLocus.class, false, "l_userid=?", new String[]{userId}, null, null, "l_start_time DESC", position + ",10");
    }

    public static String getMaxId() {
        String serviceId;
        // Only the first row is used, which gives the l_id of the newest trip; "0" is returned
        // when the user has none.
        List<CarLocus> list = getAll(CarLocus.class, false, "l_userid=?",
                new String[]{UserDao.getUser().userid + ""}, null,
                null, "l_start_time DESC", "5");
        if (null != list && list.size() > 0) {
            serviceId = list.get(0).l_id;
        } else {
            serviceId = "0";
        }
        return serviceId;
    }

    /**
     * 获取最近15条行程中最早一条的开始时间，不足15条时返回0
     *
     * @return
     */
    public static long getLastStartTime() {
        long last_time = 0;
        List<CarLocus> list = getAll(CarLocus.class, false, "l_userid=?",
                new String[]{UserDao.getUser().userid + ""}, null,
                null, "l_start_time DESC", "15");
        MyLog.d(TAG, "list=" + list.size());

        // The limit caps the list at 15 rows, so only a full list reaches index 14, the oldest of
        // the fifteen; a shorter list leaves the result at 0.
        if (list.size() == 15) {
            last_time = list.get(14).l_start_time;
        }
        return last_time;
    }

    /**
     * 获取指定时间之后的行程数据
     *
     * @return
     */
    public static List<CarLocus> getTimeCarLocusList(long time, String userid) {
        // time is bound as given, with no unit conversion, and the lower bound is inclusive.
        return getAll(CarLocus.class, false, "l_start_time>=? and l_userid=?", new String[]{time + "", userid}, null, null, "l_start_time DESC", null);
    }

    public static boolean getDatCarLocus(long startTime, long endTime, String userId) {
        // Both bounds are divided by 1000 and both are inclusive: startTime 5,000,000 and endTime
        // 5,999,999 become 5000 and 5999. Only whether a row exists matters; the rows themselves
        // are discarded.
        List<CarLocus> list = getAll(CarLocus.class, false, "l_start_time>=? and l_start_time<=? and l_userid=?", new String[]{startTime / 1000 + "", endTime / 1000 + "", userId}, null, null, "l_start_time DESC", null);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取行程数据(月)
     *
     * @param m_start_time
     * @param m_end_time
     * @return
     */
    public static List<CarLocus> getMonthCarLocus(long m_start_time, long m_end_time) {
        // A trip must both start and end inside the range to be included; a trip that crosses
        // either bound is left out.
        return getAll(CarLocus.class, false, "l_start_time>=? and l_end_time<=? and l_userid=?",
                new String[]{m_start_time / 1000 + "", m_end_time / 1000 + "",
                        UserDao.getUser().userid + ""}, null, null, "l_start_time DESC", null);
    }

    /**
     * 获取拍照记录时间节点之后的数据
     *
     * @param time
     * @return
     */
    public static List<CarLocus> getCameraTimeCarLocus(long time) {
        return getAll(CarLocus.class, false, "l_start_time>=? and l_userid=?", new String[]{time + "", UserDao.getUser().userid + ""}, null, null, "l_start_time DESC", null);
    }

    public static List<CarLocus> getCarLocusByEndTime(long time) {
        // The argument is turned into seconds and moved 60 later: time 3,000,000 gives 3060, so
        // only trips ending after that point match.
        return getAll(CarLocus.class, false, "l_end_time>? and l_userid=?", new String[]{(time / 1000 + 60) + "", UserDao.getUser().userid + ""}, null, null, "l_start_time DESC", null);
    }

    public static CarLocus getCarLocus(String locusId) {
        // Matches one trip id for the current user; getObject decides the result when no row
        // matches.
        return  getObject(CarLocus.class,"l_id=? and l_userid=?",new String[]{locusId,
                UserDao.getUser().userid+""});
    }

    /**
     * 找到数据库存在的line id  lid
     *
     * @param list
     * @return
     */
    public static Set<String> getCarLocusListFromLid(List<CarLocus> list) {
        // Builds a quoted IN list by hand: ids a and b'c become ('a','b''c'), and an empty list
        // gives "()".
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        int index = 1;
        for (CarLocus carLocus : list) {
            // 转义单引号，避免拼接的 SQL 被破坏
            builder.append("'").append(String.valueOf(carLocus.l_id).replace("'", "''")).append("'");
            // The index counter puts a comma between items but not after the last one.
            if (index < list.size()) {
                builder.append(",");
            }
            index++;
        }
        builder.append(")");
        Set<String> locusIdSet = new HashSet<>();
        Cursor cursor = null;
        try {
            // Returns only the ids already stored in t_locus, and the set collapses duplicates. A
            // failing query is logged, and the ids collected so far are returned.
            cursor = Deeper.database.rawQuery("select l_id from t_locus where l_id in "+builder.toString(),null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    locusIdSet.add(CursorHelper.getString(cursor,"l_id"));
                }while (cursor.moveToNext());
            }
        }catch (Exception e) {
            MyLog.printStackTrace(e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        MyLog.d(TAG, "locusIdSet----------" + locusIdSet.toString());
        return locusIdSet;
    }

    public static CarLocus getMaxIDCarLocus() {
        CarLocus carLocus = null;
        // Sorts the whole table but keeps only the row with the latest l_end_time, across all
        // users.
        List<CarLocus> list = getAll(CarLocus.class, false, null, null, null, null, "l_end_time DESC", null);
        if (null != list && list.size() > 0) {
            carLocus = list.get(0);
        }
        return carLocus;
    }

    public static void deleteAll() {
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CarLocus.class));

    }

    public static void deleteAllBypId(String tripid) {
        // Removes the trip with this l_id for every user, because no l_userid condition is
        // applied.
        Deeper.database.execSQL("DELETE FROM t_locus where l_id=?", new Object[]{tripid});
    }

    /**
     * 用户最新的limit条行程，按开始时间倒序
     */
    public static List<CarLocus> getCarLocusListByLimit(String userid, int limit) {
        return getAll(CarLocus.class, false, "l_userid=?", new String[]{userid}, null, null, "l_start_time DESC", String.valueOf(limit));
    }

    /**
     * 用户最近一次行程（熄火停车的位置），没有时返回null
     */
    public static CarLocus getLastCarLocus(String userid) {
        // Sorted by end time rather than start time, so the trip that finished last is returned.
        List<CarLocus> list = getAll(CarLocus.class, false, "l_userid=?", new String[]{userid}, null, null, "l_end_time DESC", "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 在指定时刻(s)或之前结束的最近一条行程，即该时刻车辆停放前的行程；没有时返回null
     */
    public static CarLocus getCarLocusListByTime(long time, String userid) {
        // The bound is inclusive: a trip that ends exactly at time qualifies.
        List<CarLocus> list = getAll(CarLocus.class, false, "l_end_time<=? and l_userid=?", new String[]{time + "", userid}, null, null, "l_end_time DESC", "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 当前用户在[startTime, endTime](s)内开始并结束的行程的行驶时长之和(s)
     */
    public static long getTotalDriverTime(long startTime, long endTime) {
        long total = 0;
        Cursor cursor = null;
        try {
            // SQLite's total() gives 0 rather than NULL when no trip matches, so an empty window
            // leaves the result at 0; trips of 600 and 900 seconds sum to 1500. Only trips that
            // lie wholly inside the window are counted.
            cursor = Deeper.database.rawQuery("select total(l_use_time) ct from t_locus where l_start_time>=? and l_end_time<=? and l_userid=?",
                    new String[]{startTime + "", endTime + "", Deeper.curLoginUserId + ""});
            if (cursor != null && cursor.moveToFirst()) {
                total = CursorHelper.getLong(cursor, "ct");
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }
}
