/*
 * Saves and edits the trips a user created, taken from a Bundle of form values, in the
 * t_action_create table through Deeper.database. addAction inserts a new row. modifyAction loads
 * the stored row for the logged-in user and trip ID and overwrites only the fields supplied. The
 * readers return rows ordered by the numeric start time l_stime, newest first: in full, per user,
 * or ten at a time. getActionCreateListFromId checks a batch of trip IDs in one query.
 */
package com.belroria.zijiayou.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.zijiayou.entity.ActionCreate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类描述：子家游数据库操作类
 */
public class CreateActionDao extends AbstractDao {
    private static final String TAG = "CreateActionDao";

    /**
     * 将子家游数据添加至数据库
     */
    public static void addAction(Bundle data) {
        // Bundle keys differ from the field names: actionName, startTime and endTime fill name,
        // stime and etime. A missing privacy key reads as 0.
        ActionCreate actionCreate = new ActionCreate();
        actionCreate.userid = UserDao.getUser().userid+"";
        actionCreate.zjyid = data.getString("zjyid");
        actionCreate.name = data.getString("actionName");
        actionCreate.stime = data.getString("startTime");
        actionCreate.l_stime = DateUtil.getLong(actionCreate.stime);
        actionCreate.etime = data.getString("endTime");
        actionCreate.spoint = data.getString("spoint");
        actionCreate.destination = data.getString("destination");
        actionCreate.scity = data.getString("scity");
        actionCreate.dcity = data.getString("dcity");
        actionCreate.intro = data.getString("intro");
        actionCreate.privacy = data.getInt("privacy");
        insert(actionCreate);
        MyLog.e(TAG,data.toString());
    }

    /**
     * 修改子家游后更新数据库内容
     */
    public static void modifyAction(Bundle data) {
        String zjyid = data.getString("zjyid");
        // The row is looked up by the logged-in user's ID plus zjyid, so it must already exist for
        // that user.
        ActionCreate actionCreate = CreateActionDao.getMyActionById(UserDao.getUser().userid+"",zjyid);
        String name = data.getString("actionName");
        // A field changes only when its value is non-empty, so an empty or missing value keeps the
        // stored one and cannot clear it.
        if(!StringUtils.isEmpty(name)){
            actionCreate.name = name;
        }
        String startTime = data.getString("startTime");
        if(!StringUtils.isEmpty(startTime)){
            actionCreate.stime = startTime;
            // l_stime is recomputed along with stime so that sorting and paging follow the new
            // start time.
            actionCreate.l_stime = DateUtil.getLong(startTime);
        }
        String endTime = data.getString("endTime");
        if(!StringUtils.isEmpty(endTime)){
            actionCreate.etime = endTime;
        }
        String intro = data.getString("intro");
        if(!StringUtils.isEmpty(intro)){
            actionCreate.intro = intro;
        }
        String spoint = data.getString("spoint");
        if(!StringUtils.isEmpty(spoint)){
            actionCreate.spoint =spoint;
        }
        String scity = data.getString("scity");
        if(!StringUtils.isEmpty(scity)){
            actionCreate.scity = scity;
        }
        String destination = data.getString("destination");
        if(!StringUtils.isEmpty(destination)){
            actionCreate.destination = destination;
        }
        String dcity = data.getString("dcity");
        if(!StringUtils.isEmpty(dcity)){
            actionCreate.dcity = dcity;
        }
        // The -1 default tells an absent key apart from an explicit 0, which plain getInt would
        // also return for a missing key.
        int privacy = data.getInt("privacy",-1);
        if(privacy != -1){
            actionCreate.privacy = privacy;
        }
        // The whole row is written back, including fields left unchanged.
        update(actionCreate);
    }


    /**
     * 删除数据库中某个ActionCreate
     */
    public static void removeAction(ActionCreate action) {
        delete(action);
    }

    /**
     * 查询所有我创建的子家游
     */
    public static List<ActionCreate> getActionCreateListSort(){
        // Lists every user's trips, unlike the overloads below; returns null if the query throws
        // before the list exists, and closes the cursor either way.
        Cursor c = null;
        List<ActionCreate> actionCreateList = null;
        try {
            c = Deeper.database.query("t_action_create", null, null, null, null, null, "l_stime DESC");
            actionCreateList = new ArrayList<>();
            forNextCursor(c, actionCreateList);
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }finally {
            if(c!=null)
                c.close();
        }
        return actionCreateList;
    }

    /**
     * 查询用户ID为userid的所有子家游
     */
    public static List<ActionCreate> getActionCreateListSort(String userid) {
        // Filters by a bound userid but, unlike the limit methods, returns all matching rows.
        return getAll(ActionCreate.class, false, "userid=?",
                new String[]{userid}, null, null, "l_stime DESC", null);
    }

    /**
     * 查询用户ID为userid的10条子家游
     */
    public static List<ActionCreate> getActionCreateListLimit(String userid){
        // Gives the first page of a user's trips: the ten with the latest l_stime.
        return getAll(ActionCreate.class, false, "userid=?",
                new String[]{userid}, null, null, "l_stime DESC", "10");
    }
    /**
     * 查询用户ID为userid且开始时间早于l_stime的10条子家游
     */
    public static List<ActionCreate> getActionCreateListLimit(String userid, String l_stime){
        // Gives the next page: pass the last shown row's l_stime, e.g. "1500" returns up to ten
        // rows with l_stime below 1500, and rows with exactly 1500 are skipped.
        return getAll(ActionCreate.class, false, "userid=? and l_stime<?",
                new String[]{userid, l_stime}, null, null, "l_stime DESC", "10");
    }

    private static void forNextCursor(Cursor c, List<ActionCreate> actionCreateList){
        try{
            // Reads privacy and identity as ints; a read error is logged and ends the loop,
            // leaving earlier rows in the list.
            if (c != null&&c!=null &&c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    ActionCreate actionCreate = new ActionCreate();
                    actionCreate.userid = c.getString(c.getColumnIndex("userid"));
                    actionCreate.zjyid = c.getString(c.getColumnIndex("zjyid"));
                    actionCreate.name = c.getString(c.getColumnIndex("name"));
                    actionCreate.stime = c.getString(c.getColumnIndex("stime"));
                    actionCreate.l_stime = c.getLong(c.getColumnIndex("l_stime"));
                    actionCreate.etime = c.getString(c.getColumnIndex("etime"));
                    actionCreate.intro = c.getString(c.getColumnIndex("intro"));
                    actionCreate.detail = c.getString(c.getColumnIndex("detail"));
                    actionCreate.url = c.getString(c.getColumnIndex("url"));
                    actionCreate.thumb = c.getString(c.getColumnIndex("thumb"));
                    actionCreate.spoint = c.getString(c.getColumnIndex("spoint"));
                    actionCreate.scity = c.getString(c.getColumnIndex("scity"));
                    actionCreate.destination = c.getString(c.getColumnIndex("destination"));
                    actionCreate.dcity = c.getString(c.getColumnIndex("dcity"));
                    actionCreate.privacy = c.getInt(c.getColumnIndex("privacy"));
                    actionCreate.identity = c.getInt(c.getColumnIndex("identity"));
                    actionCreateList.add(actionCreate);
                    c.moveToNext();
                }
            }
        }catch (Exception e){
            MyLog.printStackTrace(e);
        }
    }

    /**
     * 通过ActionCreate列表，获得已存在数据库相同的ActionCreate的ID
     */
    public static Set<String> getActionCreateListFromId(List<ActionCreate> list) {
        // Uses one bound placeholder per trip, e.g. four trips give "(?,?,?,?)"; the returned set
        // holds only zjyid values already stored, with duplicates collapsed.
        StringBuilder scope = new StringBuilder();
        String[] args = new String[list.size()];
        scope.append("(");
        int i = 1;
        for (ActionCreate actionCreate : list) {
            scope.append("?");
            args[i - 1] = String.valueOf(actionCreate.zjyid);
            if (i < list.size())
                scope.append(",");
            i++;
        }
        scope.append(")");
        Set<String> createIdSet = new HashSet<>();
        String sql = "select zjyid from t_action_create where zjyid in " + scope.toString();
        Cursor c = null;
        try {
            c = Deeper.database.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                do {
                    String id = CursorHelper.getString(c, "zjyid");
                    createIdSet.add(id);
                }while (c.moveToNext());
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (c != null)
                c.close();
        }
        return createIdSet;
    }

    /**
     * 删除所有ActionCreate数据
     */
    public static void deleteAll() {
        // Clears every user's rows; SQL errors are not caught.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(ActionCreate.class));
    }

    /**
     * 获取ActionCreate表中记录的总条数
     */
    public static int getCount(){
        return getCount(ActionCreate.class);
    }

    /**
     * 按照用户ID和子家游ID查询ActionCreate
     */
    public static ActionCreate getMyActionById(String userid, String actionId){
        // Both IDs must match, so another user's trip with the same zjyid is not returned.
        return getObject(ActionCreate.class, "userid=? and zjyid=?",
                new String[]{userid ,actionId});
    }
}
