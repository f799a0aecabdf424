/*
 * Reads and writes locally stored trip photo records in the t_action_photo table through the
 * shared Deeper.database. Simple lookups, counts and deletes go through the AbstractDao helpers,
 * while the full listing and the existence check run their own queries and map rows by hand. Lists
 * come back newest first by l_time, and the ID check lets a caller find which photos of a batch
 * are already stored.
 */
package com.belroria.zijiayou.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.entity.ActionPhoto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionPhotoDao extends AbstractDao{
    private static final String TAG = "ActionPhotoDao";

    /**
     * 删除数据库中某个ActionPhoto
     */
    public static void removeActionPhoto(ActionPhoto actionPhoto) {
        delete(actionPhoto);
    }

    /**
     * 查询所有ActionPhoto
     */
    public static List<ActionPhoto> getActionPhotoListSort(){
        // Returns null if the query throws before the list is created, and an empty list when the
        // table has no rows; the cursor is closed in every case.
        Cursor c = null;
        List<ActionPhoto> photoList = null;
        try {
            c = Deeper.database.query("t_action_photo", null, null, null, null, null, "l_time DESC");
            photoList = new ArrayList<>();
            forNextCursor(c, photoList);
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }finally {
            if(c!=null)
                c.close();
        }
        return photoList;
    }

    /**
     * 按照子家游ID查询ActionPhoto
     */
    public static List<ActionPhoto> getActionPhotoListSort(String zjyid) {
        // Uses the same ordering as the full listing, limited to one trip through a bound zjyid
        // parameter.
        return getAll(ActionPhoto.class, false, "zjyid=?",
                new String[]{zjyid}, null, null, "l_time DESC", null);
    }

    private static void forNextCursor(Cursor c, List<ActionPhoto> photoList){
        try{
            // A missing column makes getColumnIndex return -1 and the read may throw; the error is
            // logged, and rows already added stay in the list.
            if (c != null&&c!=null &&c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    ActionPhoto actionPhoto = new ActionPhoto();
                    actionPhoto.zjyid = c.getString(c.getColumnIndex("zjyid"));
                    actionPhoto.imgid = c.getString(c.getColumnIndex("imgid"));
                    actionPhoto.remark = c.getString(c.getColumnIndex("remark"));
                    actionPhoto.time = c.getString(c.getColumnIndex("time"));
                    actionPhoto.l_time = c.getLong(c.getColumnIndex("l_time"));
                    actionPhoto.amend_time = c.getString(c.getColumnIndex("amend_time"));
                    actionPhoto.location = c.getString(c.getColumnIndex("location"));
                    actionPhoto.gps = c.getString(c.getColumnIndex("gps"));
                    actionPhoto.thumb = c.getString(c.getColumnIndex("thumb"));
                    actionPhoto.url = c.getString(c.getColumnIndex("url"));
                    actionPhoto.identity = c.getLong(c.getColumnIndex("identity"));
                    photoList.add(actionPhoto);
                    c.moveToNext();
                }
            }
        }catch (Exception e){
            MyLog.printStackTrace(e);
        }
    }


    /**
     * 通过ActionPhoto列表，获得已存在数据库相同的ActionPhoto的ID
     */
    public static Set<String> getActionPhotosListFromId(List<ActionPhoto> photoList) {
        // Builds one placeholder per photo, e.g. three photos give "(?,?,?)" with their imgid
        // values in args, so IDs are bound rather than pasted into the SQL.
        StringBuilder scope = new StringBuilder();
        String[] args = new String[photoList.size()];
        scope.append("(");
        int i = 1;
        for (ActionPhoto photo : photoList) {
            scope.append("?");
            // A null imgid becomes the text "null" here.
            args[i - 1] = String.valueOf(photo.imgid);
            if (i < photoList.size())
                scope.append(",");
            i++;
        }
        scope.append(")");
        Set<String> photosIdSet = new HashSet<>();
        String sql = "select imgid from t_action_photo where imgid in " + scope.toString();
        Cursor c = null;
        try {
            c = Deeper.database.rawQuery(sql, args);
            // Failures are logged and return the IDs found so far, which may be an empty set.
            if (c != null && c.moveToFirst()) {
                do {
                    String id = CursorHelper.getString(c, "imgid");
                    photosIdSet.add(id);
                }while (c.moveToNext());
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (c != null)
                c.close();
        }
        return photosIdSet;
    }

    /**
     * 删除所有ActionPhoto
     */
    public static void deleteAll() {
        // Unlike the queries, this does not catch SQL errors; they reach the caller.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(ActionPhoto.class));
    }

    /**
     * 获取ActionPhoto表中记录的总条数
     */
    public static int getCount(){
        return getCount(ActionPhoto.class);
    }

    /**
     * 按照子家游照片ID和子家游ID查询ActionPhoto
     */
    public static ActionPhoto getPhotoById(String imgId, String zjyid){
        // Both IDs must match, so the same imgid under another trip is not returned.
        return getObject(ActionPhoto.class, "imgid=? and zjyid=?",
                new String[]{imgId, zjyid});
    }
}
