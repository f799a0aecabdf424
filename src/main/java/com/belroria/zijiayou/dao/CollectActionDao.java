/*
 * Stores collected trips in t_action_collect through Deeper.database. addActionCollect converts a
 * trip from the list into a collect row and stamps it with the logged-in user's ID and a numeric
 * start time. Reads return rows ordered by that number, newest start first: in full, in pages of
 * ten, or by trip ID. getActionCollectListFromId checks a batch of trips against the table in one
 * query.
 */
package com.belroria.zijiayou.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类描述：收藏子家游的数据库操作类
 */
public class CollectActionDao extends AbstractDao {

    private static final String TAG = "CollectActionDao";

    /**
     * 删除数据库中某个CollectAction
     */
    public static void removeActionCollect(ActionCollect action) {
        delete(action);
    }

    /**
     * 将ActionInfo类型的数据转换成ActionCollect类型的数据，并添加进数据库
     */
    public static void addActionCollect(ActionInfo item){
        // userid comes from the logged-in user, and l_stime is derived from stime so rows can be
        // sorted and paged numerically.
        ActionCollect actionCollect = new ActionCollect();
        actionCollect.userid = UserDao.getUser().userid+"";
        actionCollect.zjyid = item.zjyid;
        actionCollect.name = item.name;
        actionCollect.stime = item.stime;
        actionCollect.l_stime = DateUtil.getLong(actionCollect.stime);
        actionCollect.etime = item.etime;
        actionCollect.intro = item.intro;
        actionCollect.thumb = item.thumb;
        // intro and thumb are first copied raw, so if decoding fails they keep the undecoded text;
        // since intro is decoded first, a failure there also leaves thumb raw. Only the encoding
        // exception is caught.
        try {
            actionCollect.intro = URLDecoder.decode(item.intro, "UTF-8");
            actionCollect.thumb = URLDecoder.decode(item.thumb, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        insert(actionCollect);
    }

    /**
     * 查询所有收藏的子家游
     */
    public static List<ActionCollect> getActionCollectListSort(){
        return getAll(ActionCollect.class, false, null, null, null, null, "l_stime DESC", null);
    }

    /**
     * 查询开始时间早于time的收藏子家游，最多返回结果数为10
     */
    public static List<ActionCollect> getActionCollectListLimit(String time){
        // For paging, pass the l_stime of the last row already shown, as text, to get the next ten
        // older rows; a row with exactly that value is left out. No user filter is applied.
        return getAll(ActionCollect.class, false, "l_stime<?", new String[]{time},
                null, null, "l_stime DESC", "10");
    }

    private static void forNextCursor(Cursor c, List<ActionCollect> list){
        try{
            // Maps every row, including detail and ctime, which addActionCollect does not set; a
            // read error is logged and stops the loop, and rows added before it are kept.
            if (c != null&&c!=null &&c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    ActionCollect actionCollect = new ActionCollect();
                    actionCollect.userid = c.getString(c.getColumnIndex("userid"));
                    actionCollect.zjyid = c.getString(c.getColumnIndex("zjyid"));
                    actionCollect.name = c.getString(c.getColumnIndex("name"));
                    actionCollect.stime = c.getString(c.getColumnIndex("stime"));
                    actionCollect.etime = c.getString(c.getColumnIndex("etime"));
                    actionCollect.intro = c.getString(c.getColumnIndex("intro"));
                    actionCollect.detail = c.getString(c.getColumnIndex("detail"));
                    actionCollect.thumb = c.getString(c.getColumnIndex("thumb"));
                    actionCollect.ctime = c.getString(c.getColumnIndex("ctime"));
                    actionCollect.l_stime = c.getLong(c.getColumnIndex("l_stime"));
                    actionCollect.identity = c.getInt(c.getColumnIndex("identity"));
                    list.add(actionCollect);
                    c.moveToNext();
                }
            }
        }catch (Exception e){
            MyLog.printStackTrace(e);
        }
    }

    /**
     * 通过ActionCollect列表，获得已存在数据库相同的ActionCollect的ID
     */
    public static Set<String> getActionCollectListFromId(List<ActionCollect> list) {
        // Uses the same placeholder scheme as the photo check, keyed by zjyid: two trips give
        // "(?,?)" and two args, and the result holds only the IDs already collected.
        StringBuilder scope = new StringBuilder();
        String[] args = new String[list.size()];
        scope.append("(");
        int i = 1;
        for (ActionCollect actoinCollect : list) {
            scope.append("?");
            args[i - 1] = String.valueOf(actoinCollect.zjyid);
            if (i < list.size())
                scope.append(",");
            i++;
        }
        scope.append(")");
        Set<String> collectId = new HashSet<>();
        String sql = "select zjyid from t_action_collect where zjyid in " + scope.toString();
        Cursor c = null;
        try {
            c = Deeper.database.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                do {
                    String id = CursorHelper.getString(c, "zjyid");
                    collectId.add(id);
                }while (c.moveToNext());
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (c != null)
                c.close();
        }
        return collectId;
    }

    /**
     * 删除所有ActionCollect数据
     */
    public static void deleteAll() {
        // SQL errors here are not caught and reach the caller.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(ActionCollect.class));
    }

    /**
     * 获取ActionCollect表中记录的总条数
     */
    public static int getCount(){
        return getCount(ActionCollect.class);
    }

    /**
     * 通过子家游ID查询ActionCollect
     */
    public static ActionCollect getActionCollectById(String actionId){
        // Matches on zjyid only, whichever user collected the trip.
        return getObject(ActionCollect.class, "zjyid=?", new String[]{actionId});
    }
}
