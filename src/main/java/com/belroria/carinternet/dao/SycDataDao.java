/*
 * Reads and writes SycData upload and download tasks through AbstractDao.
 */
package com.belroria.carinternet.dao;

import com.belroria.carinternet.entity.SycData;

import java.util.List;

/** 同步数据库管理 */
public class SycDataDao extends AbstractDao {
	private final static String TAG = "SycDataDao";

	public static void updateSycData(SycData sycData) {
		update(sycData);
	}

	public static void removeSycData(SycData sycData) {
		delete(sycData);
	}

	/** 获取所有要上传或者下载的数据 */
	public static List<SycData> fetchAllTasks(String userid) {
		// Pending tasks are the user's rows with status 0, ordered by type ascending, with no
		// limit.
		return getAll(SycData.class, false, "status=0 and userid = ?", new String[] { userid }, null, null, "type asc", null);
	}

}
