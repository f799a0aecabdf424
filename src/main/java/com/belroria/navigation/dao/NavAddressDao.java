/*
 * Keeps navigation address history as NavAddressEntity rows. Adding stamps both dates before the
 * generic insert, update and remove delegate to AbstractDao by identity, and reads query the
 * t_nav_historyaddress_hint table directly with hand-written column mapping. The list comes back
 * newest first by create_date, and the existence check matches the address text exactly.
 */
package com.belroria.navigation.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.navigation.entity.NavAddressEntity;

import java.util.ArrayList;
import java.util.List;

public class NavAddressDao extends AbstractDao {
    private static final String TAG = NavAddressDao.class.getSimpleName();


    /**
     * Both dates take one DateUtil reading, so a new row starts with equal create and update
     * times. Returns the generated identity, which insert also stores on the entity.
     */
    public static long addNavAddress(NavAddressEntity navAddressEntity) {
        navAddressEntity.createDate = DateUtil.getTimeMillis();
        navAddressEntity.updateDate = navAddressEntity.createDate;
        return insert(navAddressEntity);
    }

    /**
     * Does not touch updateDate, so callers must set it if it should reflect this change; the
     * affected-row count is dropped.
     */
    public static void updateNavAddressEntity(NavAddressEntity navAddressEntity) {
        update(navAddressEntity);
    }

    public static void removeNavAddressEntity(NavAddressEntity navAddressEntity) {
        delete(navAddressEntity);
    }


    /**
     * If the query throws, result is still null and null is returned instead of a list; a failure
     * while reading rows in fornextCursor only cuts the list short.
     */
    public static List<NavAddressEntity> getNavAddressEntityListSortDesc() {
        Cursor cursor = null;
        List<NavAddressEntity> result = null;
        try {
            cursor = Deeper.database.query("t_nav_historyaddress_hint", null, null, null, null,
                    null, "create_date DESC");
            result = new ArrayList<NavAddressEntity>();
            fornextCursor(cursor, result);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Any exception part way through is printed and stops the loop, leaving the rows already added
     * in result.
     */
    private static void fornextCursor(Cursor cursor, List<NavAddressEntity> result) {
        try {
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        NavAddressEntity navAddressEntity = new NavAddressEntity();

                        navAddressEntity.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
                        navAddressEntity.identity = cursor.getLong(cursor
                                .getColumnIndex("identity"));
                        navAddressEntity.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
                        navAddressEntity.address = cursor.getString(cursor.getColumnIndex("address"));
                        navAddressEntity.city = cursor.getString(cursor.getColumnIndex("city"));
                        navAddressEntity.cityCode = cursor.getString(cursor.getColumnIndex("city_code"));
                        navAddressEntity.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                        navAddressEntity.longitude = cursor.getString(cursor.getColumnIndex("longitude"));

                        result.add(navAddressEntity);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * moveToNext on a fresh cursor moves to its first row, so it reports whether any row matched.
     * The inner finally closes the cursor before the result is used, and any failure reads as
     * false.
     */
    public static boolean isExistNavAddress(String address) {
        boolean isExist = false;
        try {
            Cursor cursor = Deeper.database.query("t_nav_historyaddress_hint", null, "address=?",
                    new String[]{address}, null, null, null);
            boolean found;
            try {
                found = cursor.moveToNext();
            } finally {
                cursor.close();
            }
            if (found) {
                isExist = true;
                return isExist;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.d(TAG, "---isExist----" + isExist);
        return isExist;
    }


    /**
     * Removes every row but keeps the table. Unlike the reads here, errors from execSQL are not
     * caught and reach the caller.
     */
    public static void deleteAll() {
        String sql = "DELETE FROM " + PersistenceHelper.getTableName(NavAddressEntity.class);
        Deeper.database.execSQL(sql);
    }

}
