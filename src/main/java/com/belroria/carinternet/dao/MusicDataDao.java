/*
 * Keeps local music entries in t_music_data, keyed by bmid. save upserts by looking up the bmid
 * first. Reads go through AbstractDao's getObject and getAll, and getMusicDataListFromId finds
 * which of a batch of bmids already exist with one IN query. Every method is static and none is
 * synchronized.
 */
package com.belroria.carinternet.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.utils.MyLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicDataDao extends AbstractDao {
	private final static String TAG = "MusicDataDao";

	/**
	 * Grouping by bmid makes getMusicDataListSort return one row per bmid.
	 */
	private static final String groupBy = "bmid";
	private static final String orderBy = "name asc";

	/** 移除某一条音乐数据 */
	public static void removeMusicData(MusicData musicData) {
		delete(musicData);
	}

	/** 存储数据，判断本地数据是否已经存在,有就更新，否则就存储 */
	public static void save(MusicData musicData) {
		// Upsert keyed on bmid. The passed object is what gets written, into the found row.
		MusicData data = getMusicDataById(musicData.bmid);
		if (data == null) {
			insert(musicData);
		} else {
			// Copying the stored identity makes update target the existing row; its other fields
			// are replaced by those of the passed object.
			musicData.identity = data.identity;
			update(musicData);
		}
	}

	/** 通过id获取音乐数据 */
	public static MusicData getMusicDataById(String bmid) {
		return getObject(MusicData.class, "bmid=?", new String[] { bmid }, "bmid", orderBy);
	}

	/**
	 * 获取默认的音乐数据
	 */
	public static MusicData getMusicDataByDef(String isdefault) {
		// Returns the first row whose is_default equals the given string.
		return getObject(MusicData.class, "is_default=?", new String[] { isdefault }, "bmid", null);
	}

	/** 获取音乐列表，按名字排序 */
	public static List<MusicData> getMusicDataListSort() {
		return getAll(MusicData.class, false, null, null, groupBy, null, orderBy, null);
	}

	private static void forNextCursor(Cursor cursor, List<MusicData> list) {
		try {
			if (cursor != null && cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					MusicData musicData = new MusicData();
					musicData.userid = cursor.getString(cursor.getColumnIndex("userid"));
					musicData.bmid = cursor.getString(cursor.getColumnIndex("bmid"));
					musicData.name = cursor.getString(cursor.getColumnIndex("name"));
					musicData.time = cursor.getString(cursor.getColumnIndex("time"));
					musicData.url = cursor.getString(cursor.getColumnIndex("url"));
					musicData.isDefault = cursor.getInt(cursor.getColumnIndex("isDefault"));
					musicData.path = cursor.getString(cursor.getColumnIndex("path"));
					musicData.identity = cursor.getLong(cursor.getColumnIndex("identity"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
	}

	/** 依据列表数据获取数据库中已存在的id */
	public static Set<String> getMusicDataListFromId(List<MusicData> musicDatas) {
		Set<String> set = new HashSet<>();
		Cursor cursor = null;
		StringBuilder bmidInCondition = new StringBuilder();
		// One argument per placeholder. A null list throws here, before the try block.
		String[] bmids = new String[musicDatas.size()];
		bmidInCondition.append("(");
		int i = 1;
		for (MusicData musicData : musicDatas) {
			bmidInCondition.append("?");
			// With three items the condition becomes "(?,?,?)" and bmids[0] to bmids[2] are
			// filled; a comma is added only while i is below the size. A null bmid becomes the
			// string "null".
			bmids[i - 1] = String.valueOf(musicData.bmid);
			if (i < musicDatas.size()) {
				bmidInCondition.append(",");
			}
			i++;
		}
		bmidInCondition.append(")");
		try {
			// If the query throws, the exception is caught and the set may be empty or hold only
			// the ids read before the failure.
			cursor = Deeper.database.rawQuery("select bmid from " + "t_music_data where bmid in " + bmidInCondition.toString(), bmids);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String bmid = CursorHelper.getString(cursor, "bmid");
					set.add(bmid);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return set;
	}

	/** 删除数据库中所有的数据 */
	public static void deleteAll() {
		Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(MusicData.class));
	}

	/** 获取数据库中数据的条数 */
	public static int getCount() {
		return getCount(MusicData.class);
	}

}
