/*
 * Stores and queries short clips cut from recorded video in the t_cutting_video table, mostly
 * filtered by the user cached when getInstance last ran. Writes go through AbstractDao's insert
 * and delete or through direct updates on Deeper.database. Reads run a query and pass the cursor
 * to forNextCursor, which turns each row into a CuttingVideo. Start and end instants arrive in
 * milliseconds and are stored as seconds in l_starttime and l_endtime, with formatted strings in
 * start_time and end_time. Clips whose l_id is 0 can later be linked to a trip by
 * updateCuttingVideoId or updateCuttingVideoList.
 */
package com.belroria.carinternet.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 剪辑的短视频数据dao */
public class CuttingVideoDao extends AbstractDao {
	private final static String TAG = CuttingVideoDao.class.getSimpleName();
	/**
	 * Marked volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile CuttingVideoDao cuttingVideoDao;

	private CuttingVideoDao() {}

	/**
	 * Shared by every instance method that filters on userid, and overwritten on each getInstance
	 * call, so a method works for whichever user was current at the caller's last getInstance.
	 */
	private static User user;

	public static CuttingVideoDao getInstance() {
		if (cuttingVideoDao == null) {
			synchronized (CuttingVideoDao.class) {
				if (cuttingVideoDao == null) {
					cuttingVideoDao = new CuttingVideoDao();
				}
			}
		}
		// Runs outside the lock on every call, not only the first, so the cached user follows
		// later logins and logouts.
		user = UserDao.getUser();
		return cuttingVideoDao;
	}

	/** 获取所有的剪辑数据 */
	public synchronized List<CuttingVideo> getAllCuttingData() {
		Cursor cursor = null;
		List<CuttingVideo> list = null;
		try {
			list = new ArrayList<>();
			// If user is null, the resulting NullPointerException is caught and an empty list
			// comes back, so callers never get null. Rows come newest first by l_starttime.
			cursor = Deeper.database.query("t_cutting_video", null, "userid = ?", new String[] { user.userid + "" }, null, null, "l_starttime DESC");
			forNextCursor(list, cursor);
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
	 * add
	 * @param start_time 开始时间
	 * @param end_Time 结束时间
	 * @param trip_id 行程id
	 * @param image_filepath 图片地址
	 * @param video_path 新的视频地址
	 * @param chosenType 选中类型
	 */
	public synchronized void addCuttingVideo(long start_time, long end_Time, String trip_id, String image_filepath, String video_path, int chosenType) {
		CuttingVideo cuttingVideo = new CuttingVideo();
		// Seconds since the epoch, the unit that updateCuttingVideoId and updateCuttingVideoList
		// compare create_date against.
		cuttingVideo.createDate = DateUtil.getNow().getTime() / 1000;
		// Unlike the query methods, nothing here catches the exception thrown when user is null,
		// so it reaches the caller.
		cuttingVideo.userid = user.userid + "";
		cuttingVideo.carnum = user.carnumber;
		cuttingVideo.startTime = DateUtil.getStringYMD_HMS(start_time);
		// Integer division drops the remainder; for example, a start_time of 90,500 ms is stored
		// as 90.
		cuttingVideo.l_starttime = start_time / 1000;
		cuttingVideo.endTime = DateUtil.getStringYMD_HMS(end_Time);
		cuttingVideo.l_endtime = end_Time / 1000;
		cuttingVideo.l_id = trip_id;
		cuttingVideo.video_path = video_path;
		cuttingVideo.image_filepath = image_filepath;
		cuttingVideo.chosenType = chosenType;
		MyLog.e(TAG, "添加数据：" + cuttingVideo.toString());
		insert(cuttingVideo);
	}

	public synchronized List<CuttingVideo> getCuttingStartTimeASC(String start_time, String end_Time) {
		Cursor cursor = null;
		List<CuttingVideo> list = null;
		try {
			list = new ArrayList<>();
			// Both bounds are inclusive and are bound as given, so callers must pass seconds to
			// match l_starttime and l_endtime. The result is sorted by the start_time text column.
			cursor = Deeper.database.query("t_cutting_video", null, "userid=? and l_starttime>=? and l_endtime<=?", new String[] { user.userid + "", start_time, end_Time }, null, null, "start_time ASC");
			forNextCursor(list, cursor);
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
	 * Maps each row by column name and adds it to the caller's list. If a column is missing,
	 * getColumnIndex gives -1 and the getter throws; the exception is caught, so the list keeps
	 * the rows added so far. The caller closes the cursor.
	 */
	private void forNextCursor(List<CuttingVideo> list, Cursor cursor) {
		try {
			// On an empty result moveToFirst is false and the list is left unchanged.
			if (cursor != null && cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					CuttingVideo cuttingVideo = new CuttingVideo();
					cuttingVideo.id = cursor.getInt(cursor.getColumnIndex("id"));
					cuttingVideo.identity = cursor.getLong(cursor.getColumnIndex("identity"));
					cuttingVideo.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
					cuttingVideo.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
					cuttingVideo.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
					cuttingVideo.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
					cuttingVideo.carnum = cursor.getString(cursor.getColumnIndex("carnum"));
					cuttingVideo.l_id = cursor.getString(cursor.getColumnIndex("l_id"));
					cuttingVideo.userid = cursor.getString(cursor.getColumnIndex("userid"));
					cuttingVideo.video_path = cursor.getString(cursor.getColumnIndex("video_path"));
					cuttingVideo.image_filepath = cursor.getString(cursor.getColumnIndex("image_filepath"));
					cuttingVideo.l_starttime = cursor.getLong(cursor.getColumnIndex("l_starttime"));
					cuttingVideo.l_endtime = cursor.getLong(cursor.getColumnIndex("l_endtime"));
					cuttingVideo.chosenType = cursor.getInt(cursor.getColumnIndex("chosen_type"));
					list.add(cuttingVideo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			MyLog.e(SynchronPicDao.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
	}

	/** 批量删除数据 */
	public synchronized int deleteCuttingList(List<PhotoBean> list) {
		// Each delete adds to this, so the value returned is the running total over all type-2
		// items.
		int deleteCount = 0;
		if (list != null && list.size() > 0) {
			Deeper.database.beginTransaction();
			try {
				for (PhotoBean photoBean : list) {
					// Only entries of type 2 are handled; all others are skipped and not counted.
					if (photoBean.getType() == 2) {
						deleteCount += delete(CuttingVideo.class, photoBean.getIdentity());
						String videoFile_path = photoBean.getFile_videopath();
						String imageFile_path = photoBean.getFile_imagepath();
						// Files removed here are not restored if the transaction later rolls back;
						// only the row deletions are undone.
						if (videoFile_path != null && !"".equals(videoFile_path)) {
							File videoFile = new File(videoFile_path);
							if (videoFile.exists()) {
								boolean videoFile_deleteSuccess = videoFile.delete();
								MyLog.d(TAG, "deleteCuttingList(): videoFile_deleteSuccess = " + videoFile_deleteSuccess);
							}
						}
						if (imageFile_path != null && !"".equals(imageFile_path)) {
							File imageFile = new File(imageFile_path);
							if (imageFile.exists()) {
								boolean imageFile_deleteSuccess = imageFile.delete();
								MyLog.d(TAG, "deleteCuttingList(): imageFile_deleteSuccess = " + imageFile_deleteSuccess);
							}
						}
					}
				}
				// Reached only if no item threw. Otherwise endTransaction rolls back every row
				// deletion, while deleteCount still includes them.
				Deeper.database.setTransactionSuccessful();
			} catch (Exception e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "batch Insert By Transaction Failed! ", e);
			} finally {
				Deeper.database.endTransaction();
			}
		}
		MyLog.d(TAG, "deleteCuttingList------deleteCount---" + deleteCount);
		return deleteCount;
	}

	/** 获取当前时间段下的回顾数据 */
	public synchronized List<CuttingVideo> getCurrentPhotoCutVideo(long startTime, long endTime, String l_id) {
		Cursor cursor = null;
		List<CuttingVideo> list = null;
		try {
			list = new ArrayList<>();
			// Both bounds are strict and in seconds. For example, with startTime 100 and endTime
			// 200, a clip spanning 101 to 150 matches but one spanning 100 to 150 does not.
			cursor = Deeper.database.query("t_cutting_video", null, "userid=? and l_starttime>? and l_endtime<? and l_id=?", new String[] { user.userid + "", startTime + "", endTime + "", l_id }, null, null, "start_time ASC");
			forNextCursor(list, cursor);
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
	 * 通过l_id获取行程的剪辑数据
	 * @param l_id 行程ID
	 */
	public synchronized List<CuttingVideo> getPhotoCutVideoById(String l_id) {
		Cursor cursor = null;
		List<CuttingVideo> list = null;
		try {
			list = new ArrayList<>();
			cursor = Deeper.database.query("t_cutting_video", null, "userid=? and l_id=?", new String[] { user.userid + "", l_id }, null, null, "start_time ASC");
			forNextCursor(list, cursor);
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
	 * 通过id获取剪辑数据：剪辑保存在其行程或监控记录的id下
	 * @param id 行程ID或监控ID
	 */
	public synchronized List<CuttingVideo> getCutVideoById(String id) {
		// The same l_id column holds either a trip id or a monitoring id, so one lookup serves
		// both.
		return getPhotoCutVideoById(id);
	}

	/**
	 * 获取用户当前的数据条数
	 * @param userid 用户的id
	 * @return 某个用户的数据条数
	 */
	public synchronized int getCuttingVideoCount(String userid) {
		int count = 0;
		Cursor cursor = null;
		try {
			// Uses the userid argument rather than the cached user. The count stays 0 when no row
			// comes back or the query throws.
			cursor = Deeper.database.rawQuery("select count(*) ct from " + PersistenceHelper.getTableName(CuttingVideo.class) + " where userid=?", new String[] { userid });
			if (cursor != null && cursor.moveToFirst()) {
				count = CursorHelper.getInt(cursor, "ct");
			}
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public synchronized CuttingVideo getCuttingVideo(long identity) {
		// Returns the row whose identity matches, as getObject resolves it.
		return getObject(CuttingVideo.class, " identity=? ", new String[] { String.valueOf(identity) });
	}

	/**
	 * 更新剪辑数据的 行程ID
	 * @param start_time 开始时间
	 * @param end_time 结束时间
	 * @param l_id id
	 * @return 更新的条数
	 */
	public synchronized int updateCuttingVideoId(long start_time, long end_time, String l_id) {
		ContentValues cv = new ContentValues();
		cv.put("l_id", l_id);
		// Only rows with l_id 0 are relinked, and the bounds are compared with create_date in
		// seconds. For example, with 1000 and 2000, a row created at 1500 with l_id 0 receives the
		// new l_id.
		String whereClause = "create_date>=? and create_date<=? and l_id=0 and userid=?";
		String[] whereArgs = new String[] { start_time + "", end_time + "", user.userid + "" };
		// Returns the number of rows changed; this single update runs without its own transaction.
		return Deeper.database.update(PersistenceHelper.getTableName(CuttingVideo.class), cv, whereClause, whereArgs);
	}

	/** 批量更新剪辑短视频的id,将其与行程id相关联 */
	public synchronized void updateCuttingVideoList(List<CarLocus> carLocusList) {
		if (carLocusList != null && carLocusList.size() > 0) {
			// All loci are updated in one transaction, so one failure rolls back every update in
			// the batch.
			Deeper.database.beginTransaction();
			try {
				for (CarLocus carLocus : carLocusList) {
					ContentValues cv = new ContentValues();
					cv.put("l_id", carLocus.l_id);
					String whereClause = "create_date>=? and create_date<=? and l_id=0 and userid=?";
					String[] whereArgs = new String[] { carLocus.l_start_time + "", carLocus.l_end_time + "", user.userid + "" };
					// Once a row receives an l_id it no longer matches l_id=0, so where loci
					// windows overlap, the first locus in the list keeps the row.
					Deeper.database.update(PersistenceHelper.getTableName(CuttingVideo.class), cv, whereClause, whereArgs);
				}
				Deeper.database.setTransactionSuccessful();
			} catch (Exception e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "batch Insert By Transaction Failed! ", e);
			} finally {
				Deeper.database.endTransaction();
			}
		}
	}

	/** 删除全部数据 */
	public synchronized void deleteAll() {
		// Clears the rows of all users; deleteAllById limits the delete to one userid.
		Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CuttingVideo.class));
	}

	/**
	 * 通过用户id删除数据
	 * @param userid 用户ID
	 */
	public synchronized void deleteAllById(String userid) {
		Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CuttingVideo.class) + " where userid=?", new Object[] { userid });
	}

}
