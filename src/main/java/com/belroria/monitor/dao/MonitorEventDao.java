/*
 * Persists and reads monitor events per user through the inherited getAll, getObject, insert and
 * update helpers, plus raw count queries on Deeper.database. Server batches enter through
 * addMonitorEventList. It inserts a batch only when the batch's earliest time is after the newest
 * stored time. Each event then goes through addMonitorEvent, which stamps dates and flips
 * isFullColor whenever the monitor id differs from the newest stored event. Paged reads use five
 * events per page ordered by time, and getPageSize returns the last page index for them.
 */
package com.belroria.monitor.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.monitor.bean.CamInfo;
import com.belroria.monitor.event.MonitorEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 监控事件
 * 
 */
public class MonitorEventDao extends AbstractDao {
	private static final String TAG = MonitorEventDao.class.getSimpleName();

	public static void addMonitorEvent(MonitorEvent event) {
		// Both dates get the same timestamp, so a freshly inserted row has updateDate equal to
		// createDate.
		event.createDate = DateUtil.getTimeMillis();
		event.updateDate = event.createDate;
		// isFullColor alternates per run of monitor ids. If the newest stored event is monId "A"
		// with false, a new "A" event gets false and a following "B" event gets true.
		MonitorEvent leastEvent = getLeastMonitorEvent(event.userId + "");

		if (leastEvent != null && leastEvent.monId != null) {
			if (leastEvent.monId.equals(event.monId)) {
				event.isFullColor = leastEvent.isFullColor;
			} else {
				event.isFullColor = !leastEvent.isFullColor;
			}
		} else {
			// The value starts at false when there is no stored event, when the newest event has a
			// null monId, or when its time is not positive.
			event.isFullColor = false;
		}

		insert(event);
	}

	public static long updateMonitorEvent(MonitorEvent dev) {
		// Only updateDate is refreshed; the value returned by update is passed straight back.
		dev.updateDate = DateUtil.getTimeMillis();
		return update(dev);
	}

	//依据userId查找所有监控事件，并按时间排序
	public static List<MonitorEvent> getMonitorEventList(String userid) {
		String whereClause0 = "user_id=? ";
		String[] whereArgs0 = new String[] { userid };
			// Logging the count runs an extra count query on every call.
			MyLog.d(TAG, getCount(userid) + "");
		return getAll(MonitorEvent.class, false, whereClause0, whereArgs0,
				null, null, "time", null);
	}
	
	//计算事件共有多少页，一页是5个事件，
	public static int getPageSize(String userid){
		// This returns the zero-based index of the last page, not the page count. Ten events give
		// 1 (pages 0 and 1), eleven give 2, and none give -1. getCount runs a query on each call.
		if(getCount(userid)%5 == 0){
			return (getCount(userid)/5)-1;
		}else{
			return getCount(userid)/5;
		}
	}

	//依据userId，页码查所属这页的所有事件，并依据时间排序
	public static List<MonitorEvent> getMonitorEventListByPage(String userid,
			int pageNumber) {
		String whereClause0 = "user_id=? ";
		String[] whereArgs0 = new String[] { userid };
		List<MonitorEvent> listEvent = new ArrayList<MonitorEvent>();
		// A negative page returns an empty list, so -1 from getPageSize for a user with no events
		// reads nothing.
		if (pageNumber < 0) {
			return listEvent;
		} else {
			// SQL limit in "offset ,count" form. Page 2 gives "10 ,5", which is rows 11 to 15 in
			// time order.
			String limit = String
					.valueOf(pageNumber * 5) + " ," + String.valueOf(5);
			listEvent = getAll(MonitorEvent.class, false, whereClause0,
					whereArgs0, null, null, "time", limit);
			return listEvent;
		}
	}

	//数据库中某个用户的所有事件中时间最近的事件的时间，没有时取一周前
	public static long getLeastTime(String userid) {
		MyLog.d(TAG, "Event repeat error, 2 Thread id:"
				+ Thread.currentThread().getName());
		List<MonitorEvent> list = getAll(MonitorEvent.class, false,
				"user_id=?", new String[] { userid }, null, null, "time DESC",
				"1");
		long result;
		if (list != null && list.size() > 0 && list.get(0).time > 0) {
			result = list.get(0).time;
		} else {
			// When no usable event is stored, the fallback is now minus seven days in milliseconds
			// (604,800,000).
			result = DateUtil.getNowTime() - (60l * 60l * 24l * 7l * 1000l);
		}
		return result;
	}

	//依据userId，eventId获得事件
	public static MonitorEvent getMonitorByid(String userid, String eventid) {
		String whereClause0 = "user_id=? and event_id=?";
		String[] whereArgs0 = new String[] { userid, eventid };
		return getObject(MonitorEvent.class, whereClause0,
				whereArgs0);
	}

	//依据userId，eventId判断事件是否存在
	public static boolean isExist(String userid, String eventid) {
		return (getMonitorByid(userid, eventid) == null ? false : true);
	}

	//依据userid在数据库中计算监控事件的个数
	public static int getCount(String userid) {
		int result = 0;
		Cursor cursor = null;
		// On any error the exception is logged and 0 is returned. The cursor is closed in finally
		// on every path.
		try {
			String sql = "select count(*) ct from "
					+ PersistenceHelper.getTableName(MonitorEvent.class)
					+ " where user_id= ?";
			cursor = Deeper.database.rawQuery(sql, new String[] { userid });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = CursorHelper.getInt(cursor, "ct");
				}
			}
		} catch (Exception e) {
			 MyLog.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}


	//依据userId，monId查找所有监控事件，并按时间排序
	public static List<MonitorEvent> getEventListByMonitorId(String userid,
			String monitor_id) {
		// Unlike getMonitorEventList, the ordering here is explicitly ascending.
		String whereClause0 = "user_id=? and mon_id=? ";
		String[] whereArgs0 = new String[] { userid, monitor_id };
		return getAll(MonitorEvent.class, false, whereClause0,
				whereArgs0, null, null, "time ASC", null);
	}

//依据monId在数据库中计算监控事件的个数
	public static int getCountByMonId(String monId) {
		int result = 0;
		Cursor cursor = null;
		try {
			// This count is not filtered by user_id, so it includes every user's events for the
			// monitor.
			String sql = "select count(*) ct from "
					+ PersistenceHelper.getTableName(MonitorEvent.class)
					+ " where mon_id = ?";
			cursor = Deeper.database.rawQuery(sql, new String[] { monId });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = CursorHelper.getInt(cursor, "ct");
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, "Get Cursor by monId Exception!", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	//数据库中最近的事件时间
	public static String getLeastTimeStringForPMP() {
		long t = getLeastTime(Deeper.curLoginUserId + "");

		// When the count is zero this returns "无", so the one-week fallback time from getLeastTime
		// is never formatted.
		if (getCount(Deeper.curLoginUserId + "") == 0) {
			return "无";
		}
		String result = DateUtil.getStringYMD_HMS(t);
		return DateUtil.getStringFromMD_HMS(result);
	}

	//数据库中存入事件集合
		public static void addMonitorEventList(ArrayList<MonitorEvent> events,
				String userid) {
			MyLog.d(TAG,
					"Event repeat error, 1 Thread id:"
							+ Thread.currentThread().getName());
			// The whole batch is skipped unless its earliest event is strictly after the newest
			// stored time. With stored newest 1000 and batch times 900 and 1100, 900 is not
			// greater than 1000, so nothing is inserted.
			if (getLeastTimeFromEvent(events) > getLeastTime(userid)) {
		  		if (events != null && events.size() > 0) {
						for (int i = 0; i < events.size(); i++) {
							// Each event goes through addMonitorEvent, so the dates and
							// isFullColor are set per event in list order.
							MonitorEventDao.addMonitorEvent(events.get(i));
		  			}
				}
			}

		}

		// 计算服务器获得的事件中最早的事件的时间
		public static long getLeastTimeFromEvent(ArrayList<MonitorEvent> events) {
			MyLog.d(TAG,
					"Event repeat error, 3 Thread id:"
							+ Thread.currentThread().getName());
			// An empty list yields Long.MAX_VALUE. The guard in addMonitorEventList then passes,
			// but the loop inserts nothing.
			long result = Long.MAX_VALUE;
			for (int i = 0; i < events.size(); i++) {
				if (events.get(i).time < result) {
					result = events.get(i).time;
				}
			}
			return result;

		}

		//获得数据库中时间离现在最近的一个事件，用于将新的数据同步到数据库中
		public static MonitorEvent getLeastMonitorEvent(String userid) {
			MonitorEvent monitorEvent = null;
			List<MonitorEvent> list = getAll(MonitorEvent.class, false,
					"user_id=?", new String[] { userid }, null, null,
					"time DESC", "1");
			// A newest event with time 0 or less counts as no event, and null is returned.
			if (list != null && list.size() > 0 && list.get(0).time > 0) {
				monitorEvent = list.get(0);
			}
			return monitorEvent;
		}
		
		public static String getMonitorEventPicUriByMonId(String monId) {
			String picUri = null;
			// This takes the newest event of the monitor whose caminfo text contains "jpg".
			MonitorEvent monitorEvent = getObject(MonitorEvent.class,
					"mon_id=? and caminfo like '%jpg%'", new String[] { monId },
					null, "time DESC");
			if (monitorEvent != null) {
				Map<String, CamInfo> map = monitorEvent.getCamInfoMap();
				// The result is the last URL of the first camera met in the map's iteration order
				// that has a non-empty picture list. It is null when no camera has one.
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String camId = iterator.next();
					CamInfo camInfo = map.get(camId);
					if (camInfo != null && camInfo.picUrlList != null && camInfo.picUrlList.size() != 0) {
						picUri = camInfo.picUrlList.get(camInfo.picUrlList.size() - 1);
						break;
					}
				}
			}
			return picUri;
		}
}
