/*
 * Stores per-user picture sync records in the t_synchron_pic table through the shared SQLite
 * handle Deeper.database. Rows start either as a bare time range with no download address or as
 * camera picture addresses whose timestamps are parsed out of the address text. Later calls mark
 * rows done with a local file path, attach them to a trip id, lock them, or delete them. A trip_id
 * of 0 marks the current period and a positive trip_id a stored trip. Public methods are
 * synchronized on the single instance, most filter by the static user that getInstance reloads,
 * and reads turn cursor rows into SynchronPic objects through forNextCursor.
 */
package com.belroria.carinternet.dao;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.entity.SynchronPicData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.task.AsyncConstants;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Single shared DAO; insert, update, delete, getAll and getCount are not defined here and act on
 * SynchronPic objects mapped by AbstractDao.
 */
public class SynchronPicDao extends AbstractDao {
    private static final String TAG = SynchronPicDao.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile SynchronPicDao synchronPicDao;
    /**
     * Static and replaced on every getInstance call, so each method uses the user loaded at the
     * most recent getInstance; its userid and carnumber feed almost every filter and insert below.
     */
    private static User user;

    private SynchronPicDao() {
    }

    /**
     * Wraps the text in single quotes and doubles any embedded quotes, for values spliced into
     * literal INSERT strings; String.valueOf turns a null argument into the text "null" rather
     * than throwing.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Lazily creates the instance once: the outer null check skips the lock after the first call,
     * and the inner check stops two threads that both passed the outer check from each creating
     * one.
     */
    public static SynchronPicDao getInstance() {
        if (synchronPicDao == null) {
            synchronized (SynchronPicDao.class) {
                if (synchronPicDao == null) {
                    synchronPicDao = new SynchronPicDao();
                }
            }
        }
        // Runs outside the lock on every call, so a user switch takes effect the next time any
        // caller fetches the instance.
        user = UserDao.getUser();

        return synchronPicDao;
    }

    /**
     * Inserts a placeholder range row that has no picture yet: is_done, imgae_time, trip_id and
     * is_lock are 0, and the address and path are empty, so getMaxEndTime and getFailPic select it
     * until a picture address is written.
     */
    public synchronized void addStartandEndTime(long l_startTime, long l_endTime, String start_time, String end_time) {
        SynchronPic synchronPic = new SynchronPic();
        synchronPic.createDate = System.currentTimeMillis();
        synchronPic.updateDate = System.currentTimeMillis();
        synchronPic.l_starttime = l_startTime;
        synchronPic.l_endtime = l_endTime;
        synchronPic.startTime = start_time;
        synchronPic.endTime = end_time;
        synchronPic.isDone = 0;
        synchronPic.imgae_time = 0;
        synchronPic.img_down_url = "";
        synchronPic.img_filepath = "";
        synchronPic.trip_id = 0;
        synchronPic.isLock = 0;
        synchronPic.car_number = user.carnumber;
        synchronPic.userid = user.userid + "";
        insert(synchronPic);
    }

    /**
     * 获取t_synchron_pic表中未完成且无下载地址的数据里结束时间最大的一条
     *
     * @return
     */
    public synchronized SynchronPic getMaxEndTime() {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // Matches open rows of the current user that have no download address, such as the
            // placeholders from addStartandEndTime, sorted newest end first; every match is read,
            // and only the first is kept below.
            cursor = Deeper.database.query("t_synchron_pic", null, "is_done=? and userid=? and img_down_url='' ", new String[]{"0", user.userid + ""}, null, null, "l_endtime DESC", null);

            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Returns null when the query throws or nothing matches; otherwise it returns the row with
        // the largest l_endtime.
        SynchronPic synchronPic = null;
        if (dataList != null && dataList.size() > 0)
            synchronPic = dataList.get(0);
        return synchronPic;
    }

    /**
     * 获取t_synchron_pic表中的最大图片结束时间的一条数据
     *
     * @return
     */
    public synchronized SynchronPic getMaxAllEndTime() {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // Same as getMaxEndTime but without the is_done and address filters, so it returns the
            // user's row with the latest end of any state.
            cursor = Deeper.database.query("t_synchron_pic", null, "userid=?", new String[]{user.userid + ""}, null, null, "l_endtime DESC", null);

            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        SynchronPic synchronPic = null;
        if (dataList != null && dataList.size() > 0)
            synchronPic = dataList.get(0);
        return synchronPic;
    }


    /**
     * 获取当前时间段的最大开始时间
     *
     * @return
     */
    public synchronized SynchronPic getCurrentMaxStartTime() {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // Only current-period rows (trip_id 0), sorted by start time descending, so the first
            // element is the one with the latest l_starttime.
            cursor = Deeper.database.query("t_synchron_pic", null, "userid=? and trip_id=0", new String[]{user.userid + ""}, null, null, "l_starttime DESC");
            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        SynchronPic synchronPic = null;
        if (dataList != null && dataList.size() > 0)
            synchronPic = dataList.get(0);
        return synchronPic;

    }

    /**
     * 获取请求图片失败的数据
     *
     * @return
     */
    public synchronized List<SynchronPic> getFailPic() {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // Current-period rows still lacking a download address, latest end first; the result
            // is null if the query throws and an empty list when nothing matches.
            cursor = Deeper.database.query("t_synchron_pic", null, "userid=? and img_down_url='' and trip_id=0 ", new String[]{user.userid + ""}, null, null, "l_endtime DESC", null);
            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    /**
     * 遍历list和cursor
     *
     * @param mList
     * @param cursor
     */
    public synchronized void forNextCursor(List<SynchronPic> mList, Cursor cursor) {
        try {
            // Walks the cursor from its first row to past the last; an empty cursor fails
            // moveToFirst and leaves the list untouched.
            if (cursor != null && cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SynchronPic object = new SynchronPic();
                    // Each table column is copied into the SynchronPic field of matching meaning;
                    // note that the column is_done feeds isDone and is_lock feeds isLock.
                    object.identity = cursor.getLong(cursor.getColumnIndex("identity"));
                    object.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                    object.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                    object.l_starttime = cursor.getLong(cursor.getColumnIndex("l_starttime"));
                    object.l_endtime = cursor.getLong(cursor.getColumnIndex("l_endtime"));
                    object.isDone = cursor.getInt(cursor.getColumnIndex("is_done"));
                    object.imgae_time = cursor.getLong(cursor.getColumnIndex("imgae_time"));
                    object.img_down_url = cursor.getString(cursor.getColumnIndex("img_down_url"));
                    object.img_filepath = cursor.getString(cursor.getColumnIndex("img_filepath"));
                    object.trip_id = cursor.getInt(cursor.getColumnIndex("trip_id"));
                    object.isLock = cursor.getInt(cursor.getColumnIndex("is_lock"));
                    object.car_number = cursor.getString(cursor.getColumnIndex("car_number"));
                    object.userid = cursor.getString(cursor.getColumnIndex("userid"));
                    object.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
                    object.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
                    mList.add(object);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // An exception on any row stops the walk, and the rows already appended stay in the
            // caller's list.
            MyLog.printStackTrace(e);
            MyLog.e(SynchronPicDao.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    /**
     * 获取当前时间段的同步照片
     *
     * @return
     */
    public synchronized List<SynchronPic> getCurrentLocusIsDonePic() {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // All current-period rows ordered by start time ascending, with no filter on is_done,
            // so unfinished rows are included.
            cursor = Deeper.database.query("t_synchron_pic", null, "userid=? and trip_id=0", new String[]{user.userid + ""}, null, null, "l_starttime ASC", null);

            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    /**
     * 获取当前时段最新一张已完成图片的本地路径
     *
     * @return
     */
    public synchronized String getCurrentLocusLastDonePic() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("img_filepath");
        sb.append(" from ");
        sb.append("t_synchron_pic");
        sb.append(" where ");
        // The user id is inlined into the SQL text, and the filter keeps only finished
        // current-period rows.
        sb.append(String.format("userid=%s and trip_id=0 and is_done=1", user.userid + ""));
        sb.append(" ");
        sb.append("order by imgae_time desc limit 1");
        String sql = sb.toString();
        Cursor cursor = Deeper.database.rawQuery(sql, null);
        // Stays empty when no finished row exists, so callers get an empty string, never null, for
        // a missing picture.
        String data = "";
        if (cursor != null && cursor.moveToFirst()) {
            try {
                data = cursor.getString(cursor.getColumnIndex("img_filepath"));
            } catch (Exception e) {
                MyLog.printStackTrace(e);
                MyLog.e(TAG, "getCurrentLocusLastDonePic(): sql error");
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * 获取已关联行程的图片中最大的结束时间值
     */
    public synchronized long getPicMaxEndTime() {
        long endtime = 0;
        // Only rows already tied to a trip; the largest l_endtime is returned, or 0 when the user
        // has none.
        List<SynchronPic> dataList = getAll(SynchronPic.class, true, "trip_id >0 and userid=?", new String[]{user.userid + ""}, null, null, "l_endtime DESC", null);
        if (dataList != null && dataList.size() > 0)
            endtime = dataList.get(0).l_endtime;
        return endtime;
    }

    /**
     * 增加拼接图片路径到数据库  用于当前行程
     *
     * @param CameraUrl
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public synchronized void addSpliceImageCameraUrl(String[] CameraUrl, long startTime, long endTime) {
        // A null or empty address array writes nothing and also skips the range delete at the end.
        if (CameraUrl == null || CameraUrl.length == 0) {
            return;
        }

        // On API level 15 and below the per-row, parameterized transaction variant is used; newer
        // levels build multi-row INSERT statements instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            addSpliceImageCameraUrl_40x(CameraUrl, startTime, endTime);
        } else {
            StringBuilder sb = new StringBuilder();
            // Column order here must match the order of the values appended per row below;
            // img_filepath is last and create_date, update_date and id are not set.
            sb.append("insert into t_synchron_pic (start_time,end_time,l_starttime,l_endtime,is_done,imgae_time,img_down_url,trip_id,is_lock,car_number,userid,img_filepath) VALUES ");

            for (int i = 0; i < CameraUrl.length; i++) {
                // Addresses without a '/' are skipped, which also keeps the substring below from
                // failing on indexOf returning -1.
                if (!CameraUrl[i].contains("/")) continue;
                // Takes the text between the first '/' and the first '_' and prefixes it with "20"
                // before parsing; an address whose '_' comes before its '/' makes substring throw.
                String imgTimeStr = "20" + CameraUrl[i].substring(CameraUrl[i].indexOf("/") + 1, CameraUrl[i].indexOf("_"));
                long imageTime = 0;
                try {
                    // On ParseException imageTime stays 0, so the row is still inserted, with a
                    // start time of -30000 and an end time of 0.
                    imageTime = DateUtil.getFormatCFlistImageTime(imgTimeStr);
                } catch (ParseException e) {
                    MyLog.printStackTrace(e);
                }

                // Each picture gets a 30-second window ending at its own time: an imageTime of
                // 1000000 gives l_startTime 970000 and l_endtime 1000000, and imgae_time also
                // stores 1000000.
                long l_startTime = imageTime - 1000 * 30;
                sb.append("(");
                // The readable start and end strings are formatted by DateUtil from the same two
                // longs, so text and numeric columns stay consistent.
                sb.append("'" + DateUtil.getOBDCacheCurrentTime(l_startTime) + "',");
                sb.append("'" + DateUtil.getOBDCacheCurrentTime(imageTime) + "',");
                sb.append(l_startTime + ",");
                sb.append(imageTime + ",");
                sb.append("0,");
                sb.append(imageTime + ",");
                // The address and the user's car number and id go through quote; the numbers are
                // appended bare.
                sb.append(quote(CameraUrl[i]) + ",");
                sb.append("0,");
                sb.append("0,");
                sb.append(quote(user.carnumber) + ",");
                sb.append(quote(user.userid + "") + ",");
                sb.append("''");
                sb.append(")");

                // Every 400th array index flushes the statement and restarts the header; with 1000
                // addresses, statements run after indexes 399, 799 and 999.
                if ((i + 1) % 400 == 0) {
                    sb.append(";");
                    Deeper.database.execSQL(sb.toString());
                    sb.setLength(0);
                    sb.append("insert into t_synchron_pic (start_time,end_time,l_starttime,l_endtime,is_done,imgae_time,img_down_url,trip_id,is_lock,car_number,userid,img_filepath) VALUES ");
                } else if (i != CameraUrl.length - 1) {
                    sb.append(",");
                } else {
                    sb.append(";");
                    Deeper.database.execSQL(sb.toString());
                }

            }

            // Handles a trailing comma left when the final addresses were skipped: the comma
            // becomes ';' and the pending batch runs. A buffer holding only the header ends in a
            // space and is not run.
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.setCharAt(sb.length() - 1, ';');
                Deeper.database.execSQL(sb.toString());
            }

            // Removes every row whose l_starttime and l_endtime equal the given pair exactly, such
            // as a placeholder written by addStartandEndTime with those values.
            Deeper.database.delete("t_synchron_pic", "l_starttime=? and l_endtime=?", new String[]{startTime + "", endTime + ""});
        }
    }

    public synchronized void addSpliceImageCameraUrl_40x(String[] CameraUrl, long startTime, long endTime) {
        // One transaction wraps all row inserts, so they are committed together at
        // setTransactionSuccessful/endTransaction.
        Deeper.database.beginTransaction();

        for (int i = 0; i < CameraUrl.length; i++) {
            if (!CameraUrl[i].contains("/")) continue;
            String imgTimeStr = "20" + CameraUrl[i].substring(CameraUrl[i].indexOf("/") + 1, CameraUrl[i].indexOf("_"));
            long l_imageTime = 0;
            try {
                l_imageTime = DateUtil.getFormatCFlistImageTime(imgTimeStr);
            } catch (ParseException e) {
                MyLog.printStackTrace(e);
            }

            // Same 30-second window and "20"-prefix parsing as the multi-row path; a parse failure
            // again leaves the picture time at 0.
            long l_startTime = l_imageTime - 1000 * 30;
            long l_endTime = l_imageTime;
            String start_time = DateUtil.getOBDCacheCurrentTime(l_startTime);
            String end_time = DateUtil.getOBDCacheCurrentTime(l_endTime);
            String img_down_url = CameraUrl[i];
            String img_filepath = "";
            int isDone = 0;
            int isLock = 0;
            int tripId = 0;
            String userId = user.userid + "";
            String carNumber = user.carnumber;

            String sql = "INSERT INTO t_synchron_pic (start_time, end_time, l_starttime, l_endtime, imgae_time, img_down_url, img_filepath, is_done, is_lock, trip_id, userid, car_number) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Values are bound as arguments instead of being spliced into the SQL text, in the
            // same order as the column list above.
            Deeper.database.execSQL(sql, new Object[]{start_time, end_time, l_startTime, l_endTime, l_imageTime, img_down_url, img_filepath, isDone, isLock, tripId, String.valueOf(userId), String.valueOf(carNumber)});
        }

        // Success is marked only after the loop; if an insert throws, this line is never reached.
        Deeper.database.setTransactionSuccessful();
        Deeper.database.endTransaction();

        // Runs after the transaction closes and drops the exact start/end placeholder row,
        // matching the final step of the newer-API path.
        Deeper.database.delete("t_synchron_pic", "l_starttime=? and l_endtime=?", new String[]{startTime + "", endTime + ""});
    }

    /**
     * 增加拼接照片路径到数据库 用于历史行程
     *
     * @param CameraUrl
     * @param tripId
     * @param userId
     * @param carNumber
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public synchronized void addSpliceImageCameraUrl(String[] CameraUrl, int tripId, String userId, String carNumber) {
        // A null or empty array returns before any SQL runs.
        if (CameraUrl == null || CameraUrl.length == 0) {
            return;
        }

        // Like the current-trip overload, API level 15 and below takes the per-row transaction
        // path; this overload never deletes a range row.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            addSpliceImageCameraUrl_40x(CameraUrl, tripId, userId, carNumber);
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            // The table name comes from PersistenceHelper instead of a literal, and this column
            // list adds create_date, update_date and id after img_filepath.
            stringBuffer.append("insert into " + PersistenceHelper.getTableName(SynchronPic.class) + " (start_time,end_time,l_starttime,l_endtime,is_done,imgae_time,img_down_url,trip_id,is_lock,car_number,userid,img_filepath,create_date,update_date,id) VALUES ");

            for (int i = 0; i < CameraUrl.length; i++) {
                if (!CameraUrl[i].contains("/")) continue;
                stringBuffer.append("(");

                String imgTimeStr = "20" + CameraUrl[i].substring(CameraUrl[i].indexOf("/") + 1, CameraUrl[i].indexOf("_"));
                long imageTime = 0;
                try {
                    imageTime = DateUtil.getFormatCFlistImageTime(imgTimeStr);
                } catch (ParseException e) {
                    MyLog.printStackTrace(e);
                }

                stringBuffer.append("'" + DateUtil.getOBDCacheCurrentTime(imageTime - 1000 * 30) + "',");
                stringBuffer.append("'" + DateUtil.getOBDCacheCurrentTime(imageTime) + "',");
                stringBuffer.append(imageTime - 1000 * 30 + ",");
                stringBuffer.append(imageTime + ",");
                stringBuffer.append("0,");
                stringBuffer.append(imageTime + ",");
                stringBuffer.append(quote(CameraUrl[i]) + ",");
                // The given trip id is stored directly, so these rows count as stored-trip rows
                // whenever tripId is positive.
                stringBuffer.append(tripId + ",");
                stringBuffer.append("0,");
                stringBuffer.append(quote(carNumber) + ",");
                stringBuffer.append(quote(userId) + ",");
                // Values for img_filepath (empty), create_date (current time), update_date (0) and
                // id (0) follow, in the header's order.
                stringBuffer.append("'',");
                stringBuffer.append(System.currentTimeMillis() + ",");
                stringBuffer.append("0,");
                stringBuffer.append("0");
                stringBuffer.append(")");

                // Same 400-row batching and separator rules as the current-trip overload, here
                // built with a StringBuffer.
                if ((i + 1) % 400 == 0) {
                    stringBuffer.append(";");
                    Deeper.database.execSQL(stringBuffer.toString());
                    stringBuffer.setLength(0);
                    stringBuffer.append("insert into " + PersistenceHelper.getTableName(SynchronPic.class) + " (start_time,end_time,l_starttime,l_endtime,is_done,imgae_time,img_down_url,trip_id,is_lock,car_number,userid,img_filepath,create_date,update_date,id) VALUES ");
                } else if (i != CameraUrl.length - 1) {
                    stringBuffer.append(",");
                } else {
                    stringBuffer.append(";");
                    Deeper.database.execSQL(stringBuffer.toString());
                }
            }
            // Runs a batch still pending when the final addresses were skipped and left a trailing
            // comma.
            if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
                stringBuffer.setCharAt(stringBuffer.length() - 1, ';');
                Deeper.database.execSQL(stringBuffer.toString());
            }
        }
    }

    public synchronized void addSpliceImageCameraUrl_40x(String[] CameraUrl, int tripId, String userId, String carNumber) {
        // Inserts each parsed address in one transaction; the user, car number and trip come from
        // the arguments, not from the cached user.
        Deeper.database.beginTransaction();

        for (int i = 0; i < CameraUrl.length; i++) {
            if (!CameraUrl[i].contains("/")) continue;
            String imgTimeStr = "20" + CameraUrl[i].substring(CameraUrl[i].indexOf("/") + 1, CameraUrl[i].indexOf("_"));
            long l_imageTime = 0;
            try {
                l_imageTime = DateUtil.getFormatCFlistImageTime(imgTimeStr);
            } catch (ParseException e) {
                MyLog.printStackTrace(e);
            }

            long l_startTime = l_imageTime - 1000 * 30;
            long l_endTime = l_imageTime;
            String start_time = DateUtil.getOBDCacheCurrentTime(l_startTime);
            String end_time = DateUtil.getOBDCacheCurrentTime(l_endTime);
            String img_down_url = CameraUrl[i];
            String img_filepath = "";
            int isDone = 0;
            int isLock = 0;
            // create_date gets the insert time and update_date 0, matching the newer-API path; the
            // id column is not set here.
            long createDate = System.currentTimeMillis();
            long updateDate = 0;

            String sql = "INSERT INTO t_synchron_pic (start_time, end_time, l_starttime, l_endtime, imgae_time, img_down_url, img_filepath, is_done, is_lock, trip_id, userid, car_number, create_date, update_date) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Bound in the same order as the column list, with the user id and car number passed
            // through String.valueOf.
            Deeper.database.execSQL(sql, new Object[]{start_time, end_time, l_startTime, l_endTime, l_imageTime, img_down_url, img_filepath, isDone, isLock, tripId, String.valueOf(userId), String.valueOf(carNumber), createDate, updateDate});
        }

        Deeper.database.setTransactionSuccessful();
        Deeper.database.endTransaction();
    }

    /**
     * 获取前40当前时段拼接图片的数据
     *
     * @return
     */
    public synchronized List<SynchronPic> getLimit50CurrentPic() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append("t_synchron_pic");
        sb.append(" where ");
        // Unfinished current-period rows that have a download address but no local file; in
        // SQLite, IS NOT '' also counts a NULL address as not empty.
        sb.append(String.format("trip_id=0 and is_done=0  and img_filepath='' and userid=%s and img_down_url is not '' ", user.userid + ""));
        sb.append(" ");
        sb.append("order by imgae_time DESC");
        // Returns at most 40 rows, newest picture time first.
        String sql = sb.toString() + " limit 40";
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            cursor = Deeper.database.rawQuery(sql, null);
            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    /**
     * 获取表中的count数
     *
     * @return
     */
    public synchronized int getCount() {
        // Counts all rows of the table through AbstractDao, for every user.
        return getCount(SynchronPic.class);
    }


    /**
     * 获取某行程在时间范围内的照片数量
     *
     * @param tripid
     * @param l_starttime
     * @param l_endtime
     * @return
     */
    public synchronized int getSyncPicCount(String tripid, long l_starttime, long l_endtime) {
        // Counts the current user's rows of one trip whose picture time lies within the inclusive
        // range from l_starttime to l_endtime.
        String sql = "select count(*) ct from " + PersistenceHelper.getTableName(SynchronPic.class) + " where userid=? and trip_id=? and imgae_time>=? and imgae_time<=?";
        Cursor cursor = null;
        int ct = 0;
        try {
            cursor = Deeper.database.rawQuery(sql, new String[]{user.userid + "", tripid, l_starttime + "", l_endtime + ""});
            if (cursor != null && cursor.moveToFirst()) {
                ct = CursorHelper.getInt(cursor, "ct");
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
            MyLog.e(TAG, "Get Cursor Error:", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return ct;
    }

    public synchronized int getPicCount(String user_id) {
        // Counts finished rows for the given user id instead of the cached user; the result is 0
        // when the query fails.
        String sql = "select count(*) ct from " + PersistenceHelper.getTableName(SynchronPic.class) + " where userid=? and is_done = 1";
        Cursor cursor = null;
        int ct = 0;
        try {
            cursor = Deeper.database.rawQuery(sql, new String[]{user_id});
            if (cursor != null && cursor.moveToFirst()) {
                ct = CursorHelper.getInt(cursor, "ct");
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return ct;
    }

    /**
     * 将图片标记为已完成并保存本地路径
     *
     * @param img_down_url
     * @return
     */
    public synchronized int updateSpliceImageCameraUrl(String img_down_url, String img_filepath) {
        // Marks done every row of the current user with this download address and stores the local
        // path; returns how many rows changed, 0 if none matched.
        ContentValues cv = new ContentValues();
        cv.put("is_done", "1");
        cv.put("img_filepath", img_filepath);  //存入本地路径地址
        String whereClause = "img_down_url=? and userid=?";
        String[] whereArgs = new String[]{img_down_url, user.userid + ""};
        return Deeper.database.update(PersistenceHelper.getTableName(SynchronPic.class), cv, whereClause, whereArgs);
    }

    /**
     * 根据下载地址删除图片数据
     *
     * @param img_down_url
     * @return
     */
    public synchronized int deleteSpliceImageCameraUrl(String img_down_url) {
        // Deletes all rows of the current user with this address and returns the number removed.
        String whereClause = "img_down_url=? and userid=?";
        String[] whereArgs = new String[]{img_down_url, user.userid + ""};
        return Deeper.database.delete("t_synchron_pic", whereClause, whereArgs);
    }

    /**
     * 删除导入图片的旧数据
     *
     * @param time
     */
    public synchronized void deleteOldSpliceImage(long time) {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // Collects the user's unlocked rows with a picture time earlier than time; locked rows
            // (is_lock 1) are always kept.
            cursor = Deeper.database.query("t_synchron_pic", null, "imgae_time<? and is_lock=0 and userid=?", new String[]{time + "", user.userid + ""}, null, null, "imgae_time DESC");

            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // For each collected row the picture file is deleted first and then the row; a failure
        // rolls back the row deletes, but files already deleted are not restored.
        Deeper.database.beginTransaction();
        try {
            for (SynchronPic item : dataList) {
                // 删除同步记录对应图片文件
                String path = item.img_filepath;
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
                delete(item);
            }
            // Reached only when every file and row delete in the loop succeeded.
            Deeper.database.setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.printStackTrace(e);
            MyLog.e(TAG, "batch Insert By Transaction Failed! ", e);
        } finally {
            Deeper.database.endTransaction();
        }
    }

    /**
     * 获取前50拼接图片的图片数据
     *
     * @return
     */
    public synchronized List<SynchronPic> getLimit50SpliceImage() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append("t_synchron_pic");
        sb.append(" where ");
        // Unfinished rows already tied to a trip with a download address, newest first, at most
        // 50.
        sb.append(String.format("trip_id>0 and is_done=0 and userid=%s and img_down_url is not '' ", user.userid + ""));
        sb.append(" ");
        sb.append("order by imgae_time DESC");
        String sql = sb.toString() + " limit 50";
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            cursor = Deeper.database.rawQuery(sql, null);
            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    /**
     * 获取当前用户在t_synchron_pic中的所有数据
     *
     * @return
     */
    public synchronized List<SynchronPic> getAllSynchronPicData() {
        // All rows of the current user, latest start first, through AbstractDao.getAll.
        return getAll(SynchronPic.class, false, "userid = ?", new String[]{user.userid + ""}, null, null, "l_starttime DESC", null);
    }

    /**
     * 更新时间范围内拼接图片的行程id(trip_id)
     *
     * @param start
     * @param end
     * @param id
     * @return
     */
    public synchronized int updateSpliceImageId(long start, long end, String id) {
        ContentValues cv = new ContentValues();
        // Sets the trip id on the user's rows whose picture time falls within the inclusive
        // start–end range, whatever their current trip id; returns the number of rows changed.
        cv.put("trip_id", id);
        String whereClause = "imgae_time>=? and imgae_time<=? and userid=?";
        String[] whereArgs = new String[]{start + "", end + "", user.userid + ""};
        return Deeper.database.update("t_synchron_pic", cv, whereClause, whereArgs);
    }

    /**
     * 获取当前时段中指定时间点之前的图片数据
     *
     * @return
     */
    public synchronized List<SynchronPic> getPlaceOnFileList(String time) {
        List<SynchronPic> synchronPicList = null;
        // A null time returns null at once, with no query.
        if (time == null) {
            return synchronPicList;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append("t_synchron_pic");
        sb.append(" where ");
        // The time text is inlined as given, so callers pass a numeric string; matches are
        // current-period rows with earlier picture times, newest first.
        sb.append(String.format("trip_id=0 and userid=%s and imgae_time<%s", user.userid + "", time));
        sb.append(" ");
        sb.append("order by imgae_time DESC");
        String sql = sb.toString();
        Cursor cursor = null;
        try {
            cursor = Deeper.database.rawQuery(sql, null);
            if (cursor != null) {
                synchronPicList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(synchronPicList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return synchronPicList;
    }

    /**
     * 获取所有下载失败的图片
     *
     * @return
     */
    public synchronized List<SynchronPic> getDownloadFailList() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append("t_synchron_pic");
        sb.append(" where ");
        // Rows with no download address at all, for any trip and is_done state; the user id is
        // quoted here as a string literal.
        sb.append(String.format("img_down_url='' and userid=%s", "'" + user.userid + "'"));
        sb.append(" ");
        sb.append("order by imgae_time DESC");
        String sql = sb.toString();
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            cursor = Deeper.database.rawQuery(sql, null);
            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    /**
     * 用给定数据更新结束时间最大的一条同步照片记录
     *
     * @param syncpic
     */
    public synchronized void updateDataTimeSyncPic(SynchronPic syncpic) {
        // Loads the open row with the latest end from getMaxEndTime and copies the given record's
        // state onto it, keeping that row's identity and time range.
        SynchronPic synchronPic = getMaxEndTime();
        synchronPic.isDone = syncpic.isDone;
        synchronPic.imgae_time = syncpic.imgae_time;
        synchronPic.img_down_url = syncpic.img_down_url;
        synchronPic.img_filepath = syncpic.img_filepath;
        synchronPic.trip_id = syncpic.trip_id;
        synchronPic.isLock = syncpic.isLock;
        synchronPic.car_number = syncpic.car_number;
        synchronPic.userid = syncpic.userid;
        synchronPic.updateDate = System.currentTimeMillis();
        update(synchronPic);
    }

    /**
     * 将给定图片设置为锁定
     *
     * @param synchronPics
     */
    public synchronized void updateSyncPicLock(List<SynchronPicData> synchronPics) {
        // An empty list returns at once; below, each identity gets a leading comma, so ids 5 and 9
        // give ",5,9", and substring(1) yields "5,9".
        if (synchronPics.size() == 0) {
            return;
        }
        //更新语句到数据库
        StringBuilder ids = new StringBuilder();
        for (SynchronPicData s : synchronPics) {
            ids.append(",").append(s.identity);
        }
        String inIds = ids.substring(1);
        // Locks the listed rows, which deleteOldSpliceImage then never removes.
        String sql = String.format("update t_synchron_pic set is_lock=1 where identity in (%s)", inIds);
        Deeper.database.execSQL(sql);
    }

    /**
     * 批量更新同步照片, 并清空对应的待更新列表
     *
     * @param synchronPics
     */
    public synchronized void updateSyncPicList(List<SynchronPic> synchronPics, boolean isHistory) {
        // All updates share one transaction; if any update throws, none of them are committed.
        Deeper.database.beginTransaction();
        try {
            for (SynchronPic s : synchronPics) {
                update(s);
            }
            Deeper.database.setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            Deeper.database.endTransaction();

            // Runs in finally, so the AsyncConstants list chosen by isHistory is cleared even when
            // the updates failed.
            if (isHistory)
                AsyncConstants.updateHistoryPicList.clear();
            else
                AsyncConstants.updateRealPicList.clear();
        }
    }

    /**
     * 批量删除同步照片记录
     *
     * @param synchronPics
     */
    public synchronized void deleteSyncPicList(List<SynchronPic> synchronPics) {
        // Each identity is followed by a comma, and the substring below drops the last one: ids 3
        // and 7 give "3,7".
        if (synchronPics != null && synchronPics.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (SynchronPic item : synchronPics) {
                stringBuffer.append(item.identity + ",");
            }

            String delete_sql = "delete from " + PersistenceHelper.getTableName(SynchronPic.class) + " where identity in(" + stringBuffer.substring(0, stringBuffer.length() - 1) + ")";
            Deeper.database.execSQL(delete_sql);
            MyLog.d(TAG,"删除：" + delete_sql);
        }

        // Cleared whether or not anything was deleted, including for a null or empty argument.
        AsyncConstants.deletePicList.clear();
    }

    /**
     * 删除同步记录
     *
     * @param synchronPic
     */
    public synchronized void deleteSyncPic(SynchronPic synchronPic) {
        delete(synchronPic);
    }

    /**
     * 用图片地址更新指定的同步记录
     *
     * @param updateSyncPic
     * @param split
     */
    @TargetApi(11)
    public synchronized void updateSingleSyncPic(SynchronPic updateSyncPic, String split) {
        // Returns without change for an empty address or when ObdEntity.ip is null.
        if (split == null || split.length() <= 0 || ObdEntity.ip == null) {
            return;
        }
        long imgaeTime = 0;
        // Same "20"-prefixed time text as the insert paths; an address without '/' or '_' makes
        // substring throw, since only emptiness is checked.
        String imgTimeStr = "20" + split.substring(split.indexOf("/") + 1, split.indexOf("_"));
        try {
            imgaeTime = DateUtil.getFormatCFlistImageTime(imgTimeStr);
            // The fields are set only after parsing succeeds, so a ParseException leaves the
            // record and the table unchanged; trip_id and the time range are kept.
            updateSyncPic.isDone = 0;
            updateSyncPic.imgae_time = imgaeTime;
            updateSyncPic.img_down_url = split;
            updateSyncPic.img_filepath = "";
            updateSyncPic.isLock = 0;
            updateSyncPic.car_number = user.carnumber;
            updateSyncPic.userid = user.userid + "";
            updateSyncPic.updateDate = System.currentTimeMillis();
            // Writes the reset state: not done, unlocked, with no local path and the current
            // user's car number and id.
            update(updateSyncPic);
        } catch (ParseException e) {
            MyLog.printStackTrace(e);
        }
    }

    /**
     * 获取用户下的所有图片  最后结束时间的排序
     *
     * @return
     */
    public synchronized List<SynchronPic> getAllSynchronPicByUser() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append("t_synchron_pic");
        sb.append(" where ");
        // All rows of the current user, latest end first; the user id is quoted as a string
        // literal.
        sb.append(String.format("userid=%s", "'" + user.userid + "'"));
        sb.append(" ");
        sb.append("order by l_endtime DESC");
        String sql = sb.toString();
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            cursor = Deeper.database.rawQuery(sql, null);
            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    /**
     * 获取历史同步列表
     *
     * @return
     */
    public synchronized List<SynchronPic> getAllSynchronPicByTrip(String trip_id) {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // One trip's rows for the current user, oldest picture first.
            cursor = Deeper.database.query("t_synchron_pic", null, "trip_id=? and userid=?", new String[]{trip_id, user.userid + ""}, null, null, "imgae_time ASC");

            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    /**
     * 根据trip_id 获取图片列表
     *
     * @return
     */
    public synchronized List<SynchronPicData> getSynchronPicList(String trip_id) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("identity, img_down_url, img_filepath, imgae_time, is_done, is_lock");
        sb.append(" from ");
        sb.append("t_synchron_pic");
        sb.append(" where ");
        // The trip id and user id are inlined into the SQL text, and only the six columns that
        // SynchronPicData holds are selected.
        sb.append(String.format("trip_id=%s and userid=%s", trip_id, user.userid + ""));
        sb.append(" ");
        sb.append("order by imgae_time asc");
        String sql = sb.toString();

        List<SynchronPicData> resultSet = null;
        Cursor cursor = Deeper.database.rawQuery(sql, null);
        // Tracks download addresses already taken, so a repeated address keeps only its first row
        // in ascending time order and the rest are logged and dropped.
        Set<String> imgSet = new HashSet<String>();

        if (cursor != null && cursor.moveToFirst()) {
            resultSet = new ArrayList<SynchronPicData>(cursor.getCount());
            while (!cursor.isAfterLast()) {
                try {
                    SynchronPicData object = new SynchronPicData();
                    object.identity = cursor.getLong(cursor.getColumnIndex("identity"));
                    object.img_down_url = cursor.getString(cursor.getColumnIndex("img_down_url"));
                    object.img_filepath = cursor.getString(cursor.getColumnIndex("img_filepath"));
                    object.imgae_time = cursor.getLong(cursor.getColumnIndex("imgae_time"));
                    object.isDone = cursor.getInt(cursor.getColumnIndex("is_done"));
                    object.isLock = cursor.getInt(cursor.getColumnIndex("is_lock"));

                    if (imgSet.contains(object.img_down_url)) {
                        MyLog.e(TAG, "图片有重复 trip_id = " + trip_id);
                    } else {
                        imgSet.add(object.img_down_url);
                        resultSet.add(object);
                    }
                } catch (Exception e) {
                    // A failing row is skipped and the walk goes on to the next one.
                    MyLog.printStackTrace(e);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Null when no row matches, not an empty list.
        return resultSet;
    }

    /**
     * 获取一段时间内的所有同步图片
     *
     * @param start
     * @param end
     * @return
     */
    public synchronized List<SynchronPicData> getAllSynchronPicByTime(long start, long end) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("identity, img_down_url, img_filepath, imgae_time, is_done, is_lock");
        sb.append(" from ");
        sb.append("t_synchron_pic");
        sb.append(" where ");
        // Current-period rows within the inclusive picture time range, using the same dedupe by
        // download address as getSynchronPicList.
        sb.append(String.format("trip_id=%d and userid=%s and imgae_time>=%s and imgae_time<=%s", 0, user.userid + "", start + "", end + ""));
        sb.append(" ");
        sb.append("order by imgae_time asc");
        String sql = sb.toString();

        List<SynchronPicData> resultSet = null;
        Cursor cursor = Deeper.database.rawQuery(sql, null);
        Set<String> imgSet = new HashSet<String>();

        if (cursor != null && cursor.moveToFirst()) {
            resultSet = new ArrayList<SynchronPicData>(cursor.getCount());
            while (!cursor.isAfterLast()) {
                try {
                    SynchronPicData object = new SynchronPicData();
                    object.identity = cursor.getLong(cursor.getColumnIndex("identity"));
                    object.img_down_url = cursor.getString(cursor.getColumnIndex("img_down_url"));
                    object.img_filepath = cursor.getString(cursor.getColumnIndex("img_filepath"));
                    object.imgae_time = cursor.getLong(cursor.getColumnIndex("imgae_time"));
                    object.isDone = cursor.getInt(cursor.getColumnIndex("is_done"));
                    object.isLock = cursor.getInt(cursor.getColumnIndex("is_lock"));

                    if (imgSet.contains(object.img_down_url)) {
                        MyLog.e(TAG, "图片有重复 start/end = " + start + " " + end);
                    } else {
                        imgSet.add(object.img_down_url);
                        resultSet.add(object);
                    }
                } catch (Exception e) {
                    MyLog.printStackTrace(e);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Null when nothing matches.
        return resultSet;
    }

    /**
     * 获取照片列表(日期升序,分页加载)
     *
     * @param trip_id
     * @param position
     * @return
     */
    public synchronized List<SynchronPic> getAllSynchronPicASC(String trip_id, int position) {
        // One page of 20 rows in end-time order: the limit "position,20" is SQLite's offset,count
        // form, so position 40 returns rows 41 to 60.
        return getAll(SynchronPic.class, true, "trip_id=? and userid=?", new String[]{trip_id, user.userid + ""}, null, null, "l_endtime ASC", position + "," + 20);
    }

    /**
     * 获取该行程起止时间内的照片
     *
     * @param carLocus
     * @return
     */
    public synchronized List<SynchronPic> getStartAndEndPic(CarLocus carLocus) {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // Uses the user and trip id stored on carLocus, and its start and end times multiplied
            // by 1000 before comparing with imgae_time; both bounds are exclusive.
            cursor = Deeper.database.query("t_synchron_pic", null, "userid=? and imgae_time>? and imgae_time<? and trip_id=?",
                    new String[]{carLocus.l_userid + "", carLocus.l_start_time * 1000L + "", carLocus.l_end_time * 1000L + "", carLocus.l_id}, null, null, "imgae_time DESC");
            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    // 根据时间范围查询照片
    public synchronized List<SynchronPic> getCurrentPhotoPic(long start, long end, String trip_id) {
        List<SynchronPic> dataList = null;
        Cursor cursor = null;
        try {
            // Keeps rows whose whole window lies strictly inside the start–end range for the given
            // trip, newest picture first.
            cursor = Deeper.database.query("t_synchron_pic", null, "userid=? and l_starttime>? and l_endtime<? and trip_id=?", new String[]{user.userid + "", start + "", end + "", trip_id}, null, null, "imgae_time DESC");
            if (cursor != null) {
                dataList = new ArrayList<SynchronPic>(cursor.getCount());
                forNextCursor(dataList, cursor);
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }

    /**
     * 获取未下载的照片个数
     *
     * @return int
     */
    public synchronized int getCountSynchronPic() {
        String sql = "select count(*) ct from " + PersistenceHelper.getTableName(SynchronPic.class) + " where userid=? and is_done=0";
        int ct = 0;
        Cursor cursor = Deeper.database.rawQuery(sql, new String[]{user.userid + ""});
        if (cursor != null) {
            // The count query yields one row, so the loop body runs once; ct stays 0 if the cursor
            // is null.
            while (cursor.moveToNext()) {
                ct = cursor.getInt(cursor.getColumnIndex("ct"));
            }
            cursor.close();
        }
        return ct;
    }

    /**
     * 获取所有照片
     *
     * @param trip_id
     * @return
     */
    public synchronized List<SynchronPic> getAllSynchronPic(String trip_id) {
        // All of one trip's rows for the current user, latest end first, without paging.
        return getAll(SynchronPic.class, true, "trip_id=? and userid=?", new String[]{trip_id, user.userid + ""}, null, null, "l_endtime DESC", null);
    }

    // 删除所有照片数据
    public synchronized void deleteAll() {
        // Clears the table for every user.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(SynchronPic.class));
    }

    // 删除指定用户的照片数据
    public synchronized void deleteAllById(String userId) {
        // The user id is appended without quotes, so it is matched as a bare SQL value.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(SynchronPic.class) + " where userid=" + userId);
    }

    public synchronized void deleteByTime(long startTime,long endTime) {
        // Deletes rows whose start and end pair matches exactly, the same delete the current-trip
        // insert runs at its end.
        Deeper.database.delete("t_synchron_pic", "l_starttime=? and l_endtime=?", new String[]{startTime+"", endTime+""});
    }
}
