/*
 * Stores and reads capture video records in the t_capture_video table of the shared
 * Deeper.database, mostly filtered by the current user id. getInstance returns the one shared DAO
 * and, on every call, replaces the static user from UserDao, so each insert or query that reads
 * user.userid acts for whoever was current at the last getInstance call. Rows are added either as
 * pending (isdone=0, through addCaptureVideo) or as finished (isdone=1, through addCapCuttingVideo
 * and addMergeVideo). Queries select them by done flag, time window in seconds, trip id (l_id) or
 * event id, and the cursor-based ones share forNextCursor to turn rows into entities. Batch
 * updates and deletes each run inside one database transaction.
 */
package com.belroria.carinternet.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CaptureVideoDao extends AbstractDao{
    private static final String TAG=CaptureVideoDao.class.getSimpleName();
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile CaptureVideoDao captureVideoDao;
    /**
     * Shared by all callers and replaced on every getInstance call; its userid scopes most inserts
     * and queries below.
     */
    private static User user;
    private CaptureVideoDao() {
    }

    public static CaptureVideoDao getInstance(){
        // The outer check skips locking once the instance exists; the inner check under the lock
        // stops two threads that both saw null from building two instances.
        if(captureVideoDao==null)
        {
            synchronized (CaptureVideoDao.class)
            {
                if(captureVideoDao==null)
                {
                    captureVideoDao=new CaptureVideoDao();
                }
            }
        }
        //每次使用都会重新获取 最新 的用户id；
        user= UserDao.getUser();
        return captureVideoDao;
    }
    /**
     * Reads every row of the current user through the inherited getAll, newest date first; it
     * reads user.userid with no null check, so a user must be set.
     */
    public synchronized List<CaptureVideo> getAllCaptureData()
    {
        return  getAll(CaptureVideo.class,false,"userid=?",new String[]{user.userid+""},null,null,"date DESC",null);
    }

    /**
     * The list is created before the query, so a failing query is logged and an empty list, not
     * null, is returned.
     */
    public synchronized List<CaptureVideo> getDownSuccessAllData()
    {
        Cursor cursor=null;
        List<CaptureVideo> captureVideoList=null;
        try
        {
            captureVideoList=new ArrayList<>();
            // Selects the finished rows (isdone=1) of the current user, newest end time first.
            cursor=Deeper.database.query("t_capture_video", null, "userid=? and isdone = 1", new String[]{user.userid+""}, null, null, "l_endtime DESC");
            forNextCursor(captureVideoList,cursor);
            return captureVideoList;
        }
        catch (Exception e)
        {
            MyLog.printStackTrace(e);
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return captureVideoList;
    }
    /**
     * Appends one new CaptureVideo per cursor row to the caller's list, reading each column by
     * name; the caller still owns and closes the cursor. An exception stops the walk and is only
     * logged, so the list keeps the rows read before it.
     */
    private  void forNextCursor(List<CaptureVideo> captureVideoList,Cursor cursor )
    {
        try {
            if(cursor!=null&&cursor!=null)
            {
                // moveToFirst is false for an empty result, which leaves the list unchanged.
                if( cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        CaptureVideo captureVideo = new CaptureVideo();
                        captureVideo.identity = cursor.getLong(cursor.getColumnIndex("identity"));
                        captureVideo.id = cursor.getInt(cursor.getColumnIndex("id"));
                        captureVideo.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
                        captureVideo.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
                        captureVideo.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                        captureVideo.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                        captureVideo.l_starttime = cursor.getLong(cursor.getColumnIndex("l_starttime"));
                        captureVideo.l_endtime = cursor.getLong(cursor.getColumnIndex("l_endtime"));
                        captureVideo.userid = cursor.getString(cursor.getColumnIndex("userid"));
                        captureVideo.date = cursor.getLong(cursor.getColumnIndex("date"));
                        captureVideo.isdone = cursor.getInt(cursor.getColumnIndex("isdone"));
                        captureVideo.video_filepath = cursor.getString(cursor.getColumnIndex("video_filepath"));
                        captureVideo.image_filepath = cursor.getString(cursor.getColumnIndex("image_filepath"));
                        captureVideo.l_id = cursor.getInt(cursor.getColumnIndex("l_id"));
                        captureVideo.chosenType = cursor.getInt(cursor.getColumnIndex("chosen_type"));
                        captureVideo.video_download_url = cursor.getString(cursor.getColumnIndex("video_download_url"));
                        captureVideo.video_download_type = cursor.getInt(cursor.getColumnIndex("video_download_type"));
                        captureVideo.cameraId = cursor.getString(cursor.getColumnIndex("camera_id"));
                        captureVideo.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                        captureVideoList.add(captureVideo);
                        // Without this step isAfterLast would never turn true and the loop would
                        // not end.
                        cursor.moveToNext();
                    }
                }

            }

        }catch (Exception e)
        {
          MyLog.printStackTrace(e);
            MyLog.e(SynchronPicDao.class.getSimpleName(),e.getLocalizedMessage(),e);
        }
    }
    /**
     * Stores the capture with both the camera id and the event id as null.
     */
    public synchronized void addCaptureVideo(long date,String starttime,String endtime,int video_type)
    {
        addCaptureVideo(date,starttime,endtime,video_type,null,null);

    }

    /**
     * 蓝牙按键抓拍：记下摄像头id
     */
    public synchronized void addCaptureVideo(long date,String starttime,String endtime,int video_type,String cameraId)
    {
        addCaptureVideo(date,starttime,endtime,video_type,cameraId,null);
    }

    /**
     * 蓝牙按键抓拍：记下摄像头id和设备事件id，其余同 addCaptureVideo(long,String,String,int)
     */
    public synchronized void addCaptureVideo(long date,String starttime,String endtime,int video_type,String cameraId,String eventId)
    {
        // Records a pending capture: its start and end strings are kept for display and also
        // parsed into second values for the time-window queries.
        CaptureVideo captureVideo=new CaptureVideo();
        captureVideo.startTime=starttime;
        captureVideo.endTime=endtime;
        // The parsed milliseconds are divided by 1000 and truncated, so a time parsing to 90,500
        // ms is stored as 90 s, the unit getNowCaptureVideo and getOlderCaptureVideo compare
        // against.
        captureVideo.l_starttime= DateUtil.getLongFromYMD_HMS(starttime)/1000;
        captureVideo.l_endtime= DateUtil.getLongFromYMD_HMS(endtime)/1000;
        captureVideo.date=date;
        captureVideo.userid=user.userid+"";
        // isdone=0 marks the row as pending; the file paths start empty and l_id starts at 0.
        captureVideo.isdone=0;
        captureVideo.video_filepath="";
        captureVideo.image_filepath="";
        captureVideo.l_id=0;
        captureVideo.video_download_type=video_type;
        captureVideo.chosenType=0;
        captureVideo.cameraId=cameraId;
        captureVideo.eventId=eventId;
        insert(captureVideo);
    }

    /**
     * 按设备事件id查找当前用户的抓拍，没有时返回null
     */
    public synchronized CaptureVideo getCaptureVideo(String eventId)
    {
        // The event id is bound as a parameter together with the current user id.
        return getObject(CaptureVideo.class, "userid=? and event_id=?", new String[]{user.userid+"", eventId});
    }

    /**
     * Records a finished clip from start and end given in milliseconds; isdone=1 makes it visible
     * to the finished-only queries.
     */
    public synchronized void addCapCuttingVideo(long start,long end,int trip_id,String image_filepath,String video_path,int chosen_type){
        CaptureVideo captureVideo=new CaptureVideo();
        captureVideo.createDate=DateUtil.getNow().getTime()/1000;
        captureVideo.userid=user.userid+"";
        captureVideo.startTime=DateUtil.getStringYMD_HMS(start);
        // date takes the start in seconds, so date-ordered queries sort this clip by its start;
        // e.g. start 5,000,000 ms gives l_starttime and date 5,000 while startTime holds the
        // formatted millisecond value.
        captureVideo.l_starttime=start/1000;
        captureVideo.date=captureVideo.l_starttime;
        captureVideo.endTime=DateUtil.getStringYMD_HMS(end);
        captureVideo.l_endtime=end/1000;
        captureVideo.l_id=trip_id;
        captureVideo.video_download_url="";
        captureVideo.video_filepath=video_path;
        captureVideo.image_filepath=image_filepath;
        captureVideo.chosenType=chosen_type;
        captureVideo.isdone=1;
        insert(captureVideo);


    }
    /**
     * Returns pending rows of the current user whose l_endtime lies within start..end, both ends
     * inclusive, newest date first; start and end must be in seconds. Returns null when no user is
     * set and an empty list when the query fails.
     */
    public synchronized List<CaptureVideo> getNowCaptureVideo(long start ,long end)
    {
        Cursor cursor=null;
        List<CaptureVideo> captureVideoList = null;
        if(user!=null)
        {
            try
            {
                captureVideoList=new ArrayList<>();
                cursor=Deeper.database.query("t_capture_video", null, "userid=? and isdone=0 and l_endtime>=? and l_endtime<=?", new String[]{user.userid+"",start+"",end+""}, null, null, "date DESC");
                forNextCursor(captureVideoList,cursor);
                return captureVideoList;
            }
            catch (Exception e)
            {
                MyLog.printStackTrace(e);
            }finally {
                if(cursor!=null)
                    cursor.close();
            }
        }
        return captureVideoList;
    }
    /**
     * Returns at most 25 rows of the current user, any done state, whose date is strictly after
     * time, newest first; the "25" is the query's row limit.
     */
    public synchronized List<CaptureVideo> getNowAllCaptureVideo(long time)
    {
        Cursor cursor=null;
        List<CaptureVideo> captureVideoList = null;
        if(user!=null)
        {
            try
            {
                captureVideoList=new ArrayList<>();
                cursor=Deeper.database.query("t_capture_video", null, "userid=? and date>?", new String[]{user.userid+"",time+""}, null, null, "date DESC","25");
                forNextCursor(captureVideoList,cursor);
                return captureVideoList;
            }
            catch (Exception e)
            {
                MyLog.printStackTrace(e);
            }finally {
                if(cursor!=null)
                    cursor.close();
            }
        }
        return captureVideoList;
    }
    /**
     * Same rows and order as getAllCaptureData, but read through a direct query that returns null
     * when no user is set.
     */
    public synchronized List<CaptureVideo> getAllCaptureVideo()
    {
        Cursor cursor=null;
        List<CaptureVideo> captureVideoList = null;
        if(user!=null)
        {
            try
            {
                captureVideoList=new ArrayList<>();
                cursor=Deeper.database.query("t_capture_video", null, "userid=?", new String[]{user.userid+""}, null, null, "date DESC");
                forNextCursor(captureVideoList,cursor);
                return captureVideoList;
            }
            catch (Exception e)
            {
                MyLog.printStackTrace(e);
            }finally {
                if(cursor!=null)
                    cursor.close();
            }
        }
        return captureVideoList;
    }
    /**
     * Finds pending rows of the current user that ended more than 140 seconds ago.
     */
    public synchronized List<CaptureVideo> getOlderCaptureVideo()
    {
        Cursor cursor=null;
        List<CaptureVideo> captureVideoList = null;
        if(user!=null)
        {
            try
            {
                captureVideoList=new ArrayList<>();
                // The cutoff is now in seconds minus 2*60+20 = 140; e.g. at now = 10,000 s the
                // cutoff is 9,860, so l_endtime 9,859 is returned and 9,860 is not.
                cursor=Deeper.database.query("t_capture_video", null, "userid=? and isdone=0 and ?>l_endtime", new String[]{user.userid+"",(DateUtil.getTimeMillis()/1000-2*60-20)+""}, null, null, "date DESC");
                forNextCursor(captureVideoList,cursor);
                return captureVideoList;
            }
            catch (Exception e)
            {
                MyLog.printStackTrace(e);
            }finally {
                if(cursor!=null)
                    cursor.close();
            }
        }
        return captureVideoList;
    }
    /**
     * Unlike addCapCuttingVideo, start and end arrive already in seconds and are stored unchanged,
     * while date is kept as passed. Only the display strings are moved 4 seconds later: start =
     * 1,000 formats 1,004,000 ms while l_starttime stays 1,000.
     */
    public synchronized void addMergeVideo(long date,String identify,long start,long end,int trip_id,String image_filepath,String video_path,int chosenType){
        CaptureVideo captureVideo=new CaptureVideo();
        captureVideo.createDate=DateUtil.getNow().getTime()/1000;
        captureVideo.userid=user.userid+"";
        captureVideo.startTime=DateUtil.getStringYMD_HMS(start*1000+4*1000);
        captureVideo.l_starttime=start;
        captureVideo.date=date;
        captureVideo.endTime=DateUtil.getStringYMD_HMS(end*1000+4*1000);
        captureVideo.l_endtime=end;
        captureVideo.l_id=trip_id;
        captureVideo.video_download_url="";
        captureVideo.video_filepath=video_path;
        captureVideo.image_filepath=image_filepath;
        captureVideo.chosenType=chosenType;
        captureVideo.isdone=1;
        insert(captureVideo);

    }
    /**
     * Returns what the inherited delete reports; the record's files stay on disk, unlike in
     * deleteCaptureVideoList.
     */
    public synchronized int deleteCaptureVideo(CaptureVideo captureVideo)
    {
        return delete(captureVideo);
    }
    public synchronized int updateCaptureVideo(CaptureVideo captureVideo)
    {
        return update(captureVideo);
    }
    public synchronized List<CaptureVideo> getCaptureStartTimeASC(String start_time ,String end_Time)
    {
        Cursor cursor=null;
        List<CaptureVideo> captureVideoList = null;
        try
        {
            captureVideoList=new ArrayList<>();
            // start_time and end_Time are bound as given and compared with the second-valued
            // columns, so they must hold seconds as text; only finished rows lying fully inside
            // the window are returned, ordered by the start_time text column.
            cursor=Deeper.database.query("t_capture_video", null, "userid=? and l_starttime>=? and l_endtime<=? and isdone = 1", new String[]{user.userid+"",start_time, end_Time}, null, null, "start_time ASC");
            forNextCursor(captureVideoList,cursor);
            return captureVideoList;
        }
        catch (Exception e)
        {
            MyLog.printStackTrace(e);
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return captureVideoList;
    }
    /**
     * Looks up by identity alone, so the match is not limited to the current user.
     */
    public synchronized CaptureVideo getCaptureVideo(long identity)
    {
        return getObject(CaptureVideo.class," identity=? ",new String[]{String.valueOf(identity)});
    }

    /**
     * Sets l_id on every row of the current user whose date lies within start..end, both ends
     * inclusive, and returns the number of rows the update reports.
     */
    public synchronized int updateCaptureVideoId(long start,long end,String id){
        ContentValues cv=new ContentValues();
        cv.put("l_id",id);
        String whereClause="date>=? and date<=? and userid=?";
        String[] whereArgs={start+"",end+"",user.userid+""};
        return Deeper.database.update("t_capture_video",cv,whereClause,whereArgs);
    }
    /**
     * Tags each capture with the trip whose time range holds its date; a null or empty list does
     * nothing.
     */
    public synchronized void updateCaptureVideoList(List<CarLocus> carLocusList)
    {
        if(carLocusList!=null&&carLocusList.size()>0)
        {
            // One transaction covers all loci; where ranges overlap, a row ends with the l_id of
            // the later locus in the list, since updates run in list order.
            Deeper.database.beginTransaction();
            try
            {

                for(CarLocus carLocus:carLocusList)
                {
                    ContentValues cv=new ContentValues();
                    cv.put("l_id",carLocus.l_id);
                    String whereClause="date>=? and date<=? and userid=?";
                    String[] whereArgs={carLocus.l_start_time+"",carLocus.l_end_time+"",user.userid+""};
                    Deeper.database.update("t_capture_video",cv,whereClause,whereArgs);

                }
                // Only reached when no update threw; otherwise endTransaction rolls back every
                // update of the batch.
                Deeper.database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                MyLog.printStackTrace(e);
            }finally {
                Deeper.database.endTransaction();
            }
        }

    }
    /**
     * For each bean of type 1, deletes its row by identity and then its video and image files;
     * other types are skipped. Returns 0 for a null or empty list.
     */
    public synchronized int deleteCaptureList(List<PhotoBean> photoBeans)
    {
        int num=0;
        if(photoBeans!=null&&photoBeans.size()>0)
        {
            Deeper.database.beginTransaction();
            try
            {
                for(PhotoBean photoBean:photoBeans)
                {
                    if (photoBean.getType()==1)
                    {
                        // num adds up each pass, so the method returns the total over all
                        // type-1 deletes.
                        num+=delete(CaptureVideo.class, photoBean.getIdentity());
                        // The file deletes are not part of the database transaction, so a later
                        // failure rolls back the row deletes while files already removed stay
                        // gone.
                        String videopath=photoBean.getFile_videopath();
                        String imagepath=photoBean.getFile_imagepath();
                        File videofile=null;
                        File imagefile=null;
                        // A null or empty path is skipped, so no File is built for it.
                        if (videopath!=null&&!"".equals(videopath))
                        {
                            videofile=new File(videopath);
                            if (videofile.exists())
                            {
                                videofile.delete();
                            }
                        }
                        if (imagepath!=null&&!"".equals(imagepath))
                        {
                            imagefile=new File(imagepath);
                            if (imagefile.exists())
                            {
                                imagefile.delete();
                            }
                        }
                    }
                }
                Deeper.database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                MyLog.printStackTrace(e);
            }finally {
                Deeper.database.endTransaction();
            }
        }
        return num;
    }
    /**
     * Counts finished rows for the userid argument rather than the cached user; returns 0 when
     * there is no row or the query fails.
     */
    public synchronized int getCaptureVideoCount(String userid) {
        Cursor rawQuery = null;
        int count=0;
        try
        {
            rawQuery = Deeper.database.rawQuery("select count(*) ct from "
                    + PersistenceHelper.getTableName(CaptureVideo.class) + " where userid=? and isdone = 1", new String[]{userid});
            // count keeps 0 unless the cursor has a first row holding the ct alias.
            if (rawQuery != null) {
                if( rawQuery.moveToFirst()) {
                    count = CursorHelper.getInt(rawQuery, "ct");
                }
            }
        }
        catch (Exception e)
        {
          MyLog.printStackTrace(e);
        }finally {
            if (rawQuery != null)
                rawQuery.close();
        }
        return count;
    }
    public synchronized List<CaptureVideo> getCurrentCaptureVideo(long start_time,long end_time,String trip_id)
    {
        Cursor cursor=null;
        List<CaptureVideo> captureVideoList = null;
        try
        {
            captureVideoList=new ArrayList<>();
            // Both bounds are strict, so a clip starting exactly at start_time or ending exactly
            // at end_time is left out, unlike getCaptureStartTimeASC; there is no isdone filter,
            // and trip_id is matched against l_id.
            cursor=Deeper.database.query("t_capture_video", null, "userid=? and l_starttime>? and l_endtime<? and l_id=?", new String[]{user.userid+"",start_time+"",end_time+"",trip_id}, null, null, "start_time ASC");
            forNextCursor(captureVideoList,cursor);
            return captureVideoList;
        }
        catch (Exception e)
        {
            MyLog.printStackTrace(e);
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return captureVideoList;
    }
    /**
     * Returns every row of the current user for one trip id, pending or finished, in start_time
     * order; an empty list when none match or the query fails.
     */
    public synchronized List<CaptureVideo> getCaptureVideoById(String trip_id)
    {
        Cursor cursor=null;
        List<CaptureVideo> captureVideoList = null;
        try
        {
            captureVideoList=new ArrayList<>();
            cursor=Deeper.database.query("t_capture_video", null, "userid=? and l_id=?", new String[]{user.userid+"",trip_id}, null, null, "start_time ASC");
            forNextCursor(captureVideoList,cursor);
            return captureVideoList;
        }
        catch (Exception e)
        {
            MyLog.printStackTrace(e);
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return captureVideoList;
    }
    /**
     * For each record removes the image file, then the video file, then the row, all inside one
     * transaction. A null path makes new File throw, which stops the loop and rolls back every row
     * delete, while files removed earlier in the loop stay removed.
     */
    public synchronized void deleteCaptureVideoList( List<CaptureVideo> captureVideoList)
    {
        if(captureVideoList!=null&&captureVideoList.size()>0)
        {
            File file_image_filepath=null;
            File file_video_path=null;
            Deeper.database.beginTransaction();
            try
            {
                for (CaptureVideo captureVideo:captureVideoList)
                {
                    file_image_filepath=new File(captureVideo.image_filepath);
                    if(file_image_filepath.exists())
                    {
                        file_image_filepath.delete();
                    }
                    file_video_path= new File(captureVideo.video_filepath);
                    if (file_video_path.exists()) {
                        file_video_path.delete();
                    }
                    delete(captureVideo);
                }
                Deeper.database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                MyLog.printStackTrace(e);
            }finally {
                Deeper.database.endTransaction();
            }
        }
    }
    /**
     * Removes the rows of every user, with no userid filter.
     */
    public synchronized void deleteAll()
    {
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CaptureVideo.class));
    }
    /**
     * Removes only the rows of the given userId, bound as a parameter, whatever the cached user
     * is.
     */
    public synchronized void deleteAllById(String userId)
    {
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CaptureVideo.class) + " where userid=?", new Object[]{userId});
    }
}
