/*
 * Caches a user's footprint history rows locally and reads them back newest first by l_date. The
 * list queries return at most ten rows. Inserts are batched in one transaction on Deeper.database.
 */
package com.belroria.carinternet.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.HistoryShare;
import com.belroria.carinternet.utils.MyLog;

import java.util.List;

/** 足迹历史缓存查询库 */

public class HistoryShareDao extends AbstractDao {
	private static final String TAG = "HistoryShareDao";

	/** 插入历史数据到缓存数据库 */
	public static void addHistoryShare(List<HistoryShare> historyShares) {
		if (historyShares != null) {
			// One transaction, so either every row is inserted or none is; an empty list commits
			// nothing.
			Deeper.database.beginTransaction();
			try {
				for (HistoryShare historyShare : historyShares) {
					insert(historyShare);
				}
				Deeper.database.setTransactionSuccessful();
			} catch (Exception e) {
				MyLog.printStackTrace(e);
			} finally {
				Deeper.database.endTransaction();
			}
		}
	}

	public static List<HistoryShare> getHistoryShareList(String userid, String timemilli) {
		// Returns the ten newest rows strictly older than timemilli, which is bound unchanged.
		return getAll(HistoryShare.class, false, "userid=? and l_date<?",
				new String[] { userid + "", timemilli }, null, null, "l_date DESC", "10");

	}

	public static List<HistoryShare> getHistoryShareList(String userid) {
		return getAll(HistoryShare.class, false, "userid=?", new String[] { userid + "" }, null, null, "l_date DESC", "10");
	}

	public static String getHistoryShareMaxDate(String userid) {
		String maxdate = "";
		List<HistoryShare> historyShares = getAll(HistoryShare.class, false, "userid=?",
				new String[] { userid }, null, null, "l_date DESC", "5");
		// Only the first of up to five rows is used. An empty string is returned when the user has
		// no rows.
		if (historyShares != null && historyShares.size() > 0) {
			maxdate = historyShares.get(0).date;
		}
		return maxdate;
	}

	public static List<HistoryShare> getHistoryShareListByDate(long timemilli, String userid) {
		// Converts milliseconds to seconds, so 1,500 becomes "1". Results are ordered by the date
		// column.
		return getAll(HistoryShare.class, false, "l_date>=? and userid=?", new String[] { timemilli / 1000 + "", userid }, null,
				null, "date DESC", "10");
	}

	public static boolean getDateHistoryShare(long start, long end,String userid) {
		// Both bounds are converted to seconds and are inclusive; the method returns true if any
		// row falls in range.
		List<HistoryShare> shareLocusList = getAll(HistoryShare.class, false, "l_date>=? and l_date<=? and userid=?",
			new String[] { start / 1000 + "", end / 1000 + "", userid }, null, null, "l_date DESC" , null);
		boolean isHave = false;
		if (shareLocusList != null && shareLocusList.size() > 0) {
			isHave = true;
		}
		return isHave;
	}

}
