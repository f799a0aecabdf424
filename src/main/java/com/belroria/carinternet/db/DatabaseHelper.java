/*
 * Opens the app database and keeps each entity's table in step with a per-entity version recorded
 * in t_entity_version. A fresh database gets every table built from its annotated entity class,
 * plus a row with the current version of each entity. On an upgrade, each entity's recorded
 * version is compared with its current one, and changed or untracked tables are handed to
 * onUpgradeUtil. After that, the whole version table is rewritten. ENTITIES and
 * ENTITIES_version_table are paired by index, and insertEntityVersion refuses to run if their
 * lengths differ.
 */
package com.belroria.carinternet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarCheck;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CarMaintenance;
import com.belroria.carinternet.entity.CarRank;
import com.belroria.carinternet.entity.CarViolation;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.EntityVersion;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.entity.HistoryShare;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.entity.SycData;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.entity.TroubleCode;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.SQLiteUtil;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.entity.ActionPhoto;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	/**
	 * Every entity that gets a table; this order is the order in which createTables builds them.
	 */
	private static final Class<?>[] ENTITIES = {
			EntityVersion.class,			CarInfo.class,					CarLocus.class,
			CarMaintenance.class,			CarCheck.class,					CarRank.class,
			CarViolation.class,				User.class,						SynchronPic.class,
			CaptureVideo.class,				CuttingVideo.class,				HistoryShare.class,
			TroubleCode.class,				FlowManage.class,				ActionCreate.class,
			ActionCollect.class,			ActionPhoto.class,				MusicData.class,
			NavAddressEntity.class,			SycData.class};
	
	/**
	 * 各个实体类的版本号，顺序与 ENTITIES 一致
	 */
	private static final String[][] ENTITIES_version_table = {
		{ EntityVersion.class.getSimpleName(), "10" },
		{ CarInfo.class.getSimpleName(), "10" },
		{ CarLocus.class.getSimpleName(), "10" },
		{ CarMaintenance.class.getSimpleName(), "11" },
		{ CarCheck.class.getSimpleName(), "10" },
		{ CarRank.class.getSimpleName(), "10" },
		{ CarViolation.class.getSimpleName(), "10" },
		{ User.class.getSimpleName(), "11" },
		{ SynchronPic.class.getSimpleName(), "10" },
		{ CaptureVideo.class.getSimpleName(), "11" },
		{ CuttingVideo.class.getSimpleName(), "11" },
		{ HistoryShare.class.getSimpleName(), "11" },
		{ TroubleCode.class.getSimpleName(), "10" },
		{ FlowManage.class.getSimpleName(), "10" },
		{ ActionCreate.class.getSimpleName(), "10" },
		{ ActionCollect.class.getSimpleName(), "10" },
		{ ActionPhoto.class.getSimpleName(), "10" },
		{ MusicData.class.getSimpleName(), "10" },
		{ NavAddressEntity.class.getSimpleName(), "10" },
		{ SycData.class.getSimpleName(), "10" }};
	
	/**
	 * databasePath goes to SQLiteOpenHelper as the database name, with no cursor factory.
	 * databaseVersion decides whether onCreate or onUpgrade runs when the database is opened.
	 */
	public DatabaseHelper(Context context,
			String databasePath, int databaseVersion) {
		super(context, databasePath, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
		// Records current versions, since every table was just built from the present entity
		// classes.
		insertEntityVersion(db, false);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade_do(db, oldVersion, newVersion);
	}
	private void onUpgrade_do(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Handles a database with no version table: every entity is recorded at "10", then the
		// method calls itself once and now takes the else branch. Example: User, whose current
		// version is "11", differs from "10" and is upgraded, while CarInfo at "10" is left alone.
		if (SQLiteUtil.isTableExist(db, "t_entity_version") == false) {
			createTable(db, EntityVersion.class);
			insertEntityVersion(db, true); // 先把 t_entity_version 的版本号都初始成'10'
			onUpgrade_do(db, oldVersion, newVersion);
		} else {
			final Map<String, String> entity_version = getAllEntityVersion(db);
			for (int i=0; i<ENTITIES_version_table.length; i++) {
				final String entity_name = ENTITIES_version_table[i][0];
				final String cur_version = ENTITIES_version_table[i][1];
				// The class is found by simple name, so simple names must be unique within
				// ENTITIES.
				final Class<?> clazz = getClassByName(entity_name);
				
				// A recorded version that differs from the current one triggers that class's
				// upgrade when its table exists. Any other entity gets its table created if
				// missing, and is upgraded otherwise.
				if (entity_version.containsKey(entity_name) && SQLiteUtil.isTableExist(db, PersistenceHelper.getTableName(clazz))) {
					// Equal versions mean the table is left untouched on this upgrade.
					if (!entity_version.get(entity_name).equals(cur_version)) {
						onUpgradeUtil.getInstance().onUpgrade(db, oldVersion, newVersion, clazz);
					}
				} else if (!SQLiteUtil.isTableExist(db, PersistenceHelper.getTableName(clazz))) { // 该实体类对应的表不存在
					createTable(db, clazz);
				} else {
					// Reached for a table that exists but has no recorded version, such as one
					// created outside this version tracking.
					onUpgradeUtil.getInstance().onUpgrade(db, oldVersion, newVersion, clazz);
				}
			}
			// Deletes all rows and writes the current versions, so the next upgrade compares
			// against these.
			updateEntityVersion(db);
		}
	}
	
	private void createTable(SQLiteDatabase db, Class<?> clazz) {
		String ddl = PersistenceHelper.getDDL(clazz);
		db.execSQL(ddl);
	}

	/**
	 * All DDL runs in one transaction. A failure is logged and rethrown. The DDL uses CREATE
	 * TABLE IF NOT EXISTS, so existing tables are kept.
	 */
	private void createTables(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			for (Class<?> clazz : DatabaseHelper.ENTITIES) {
				String ddl = PersistenceHelper.getDDL(clazz);
				db.execSQL(ddl);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			MyLog.e(TAG, "Create Database Failed! ", e);
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 把这个DB的各个实体类的版本号都插入t_entity_version
	 * @param db
	 * @param version10 true:全部使用'10'版本号; false:全部使用当前版本号
	 */
	private void insertEntityVersion(SQLiteDatabase db, boolean version10) {
		// Checked before any write, so a version is never recorded against a class from a
		// different index.
		if (ENTITIES.length != ENTITIES_version_table.length) {
			String msg = "ENTITIES 和 ENTITIES_version_table 数组长度不一致";
			MyLog.e(TAG, msg);
			throw new RuntimeException(msg);
		}
		db.beginTransaction();
		for (int i=0; i<ENTITIES_version_table.length; i++) {
			final String entity_name = ENTITIES_version_table[i][0];
			// Class names and versions come from the constant table above and are formatted
			// directly into the statement.
			final String sql = String.format("INSERT INTO t_entity_version (class_name, table_version) VALUES ('%s', '%s')",
					entity_name,
					version10 ? "10" : ENTITIES_version_table[i][1]);
			db.execSQL(sql);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	private void updateEntityVersion(SQLiteDatabase db) {
		SQLiteUtil.clearTableData(db, "t_entity_version");
		insertEntityVersion(db, false);
	}
		
	/**
	 * 获取所有实体类的当前版本号
	 * @param db
	 * @return 类名到版本号的 {@link Map}
	 */
	private Map<String, String> getAllEntityVersion(SQLiteDatabase db) {
		final String sql = String.format("SELECT * FROM %s",
				"t_entity_version");
		Cursor cursor = db.rawQuery(sql, null);
		Map<String, String> resultSet = new HashMap<String, String>();
		if (null != cursor && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				try {
					EntityVersion object = new EntityVersion();
					object.className = cursor.getString(cursor.getColumnIndex("class_name"));
					object.tableVersion = cursor.getString(cursor.getColumnIndex("table_version"));
					resultSet.put(object.className, object.tableVersion);
				} catch (Exception e) {
					MyLog.printStackTrace(e);
					MyLog.e(TAG, "getAllEntityVersion(): sql error");
				}
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return resultSet;
	}
	
	/**
	 * Linear search by simple name; returns null when no entity matches.
	 */
	private Class<?> getClassByName(String entity_name) {
		for (int i=0; i<ENTITIES.length; i++) {
			if (ENTITIES[i].getSimpleName().equals(entity_name)) {
				return ENTITIES[i];
			}
		}
		return null;
	}
}
