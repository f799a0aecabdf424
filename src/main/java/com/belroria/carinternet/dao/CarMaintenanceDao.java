/*
 * Static helpers store CarMaintenance records through the inherited insert, update and delete
 * calls and read one user's records with a raw query. getCarMaintenanceList builds the SQL from
 * the table name, binds the user id and passes the cursor to forNextCursor, which copies selected
 * columns into new objects; the cursor is closed in finally. Bulk deletes run SQL on
 * Deeper.database directly.
 */
package com.belroria.carinternet.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CarMaintenance;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class CarMaintenanceDao extends AbstractDao {
    private static final String TAG = CarMaintenanceDao.class.getSimpleName();

    /**
     * 添加子对象
     *
     * @param carMaintenance CarMaintenance
     */
    public static void addMaintenanceDao(CarMaintenance carMaintenance) {
        // Both dates come from one timestamp, so a new record starts with equal createDate and
        // updateDate.
        carMaintenance.createDate = DateUtil.getTimeMillis();
        carMaintenance.updateDate = carMaintenance.createDate;
        insert(carMaintenance);
    }

    /**
     * 更新子对象
     *
     * @param carMaintenance CarMaintenance
     */
    public static void updateMaintenanceDao(CarMaintenance carMaintenance) {
        // updateDate is not touched here; it keeps the caller's value.
        update(carMaintenance);
    }

    /**
     * 删除子对象
     *
     * @param carMaintenance CarMaintenance
     */
    public static void removeMaintenanceDao(CarMaintenance carMaintenance) {
        delete(carMaintenance);
    }

    /**
     * 根据用户ID获取用户所有保养数据
     *
     * @param userId
     * @return
     */
    public static List<CarMaintenance> getCarMaintenanceList(String userId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(PersistenceHelper.getTableName(CarMaintenance.class))
                .append(" where userid=?")
                .append(" order by datetime desc,identity desc");
        String[] selectionArgs = new String[]{userId};
        Cursor cursor = null;
        List<CarMaintenance> carMaintenanceList = null;
        try {
            // If the query throws, the list was never created and null is returned; a query with
            // no rows returns an empty list.
            cursor = Deeper.database.rawQuery(sql.toString(), selectionArgs);
            carMaintenanceList = new ArrayList<>();
            forNextCursor(cursor, carMaintenanceList);
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return carMaintenanceList;
    }

    /**
     * Copies only nine columns per row, so any other fields, including createDate and updateDate,
     * keep their defaults on the returned objects. A row is appended only after all of its columns
     * are read. An exception ends the loop and is logged, and the rows added before it remain in
     * the list. The cursor is left open for the caller to close.
     */
    private static void forNextCursor(Cursor cursor, List<CarMaintenance> carMaintenanceList) {
        try {
            if (cursor != null) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            CarMaintenance carMaintenance = new CarMaintenance();

                            carMaintenance.datetime = cursor.getLong(cursor
                                    .getColumnIndex("datetime"));
                            carMaintenance.mileage = cursor.getString(cursor
                                    .getColumnIndex("mileage"));
                            carMaintenance.next_time = cursor.getLong(cursor
                                    .getColumnIndex("next_time"));
                            carMaintenance.next_mileage = cursor.getString(cursor
                                    .getColumnIndex("next_mileage"));
                            carMaintenance.images = cursor.getString(cursor
                                    .getColumnIndex("images"));
                            carMaintenance.items = cursor.getString(cursor
                                    .getColumnIndex("items"));
                            carMaintenance.money = cursor.getString(cursor.getColumnIndex("money"));
                            carMaintenance.remark = cursor.getString(cursor.getColumnIndex("remark"));
                            carMaintenance.type = cursor.getString(cursor.getColumnIndex("type"));
                            carMaintenanceList.add(carMaintenance);

                            cursor.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
            MyLog.e(SynchronPicDao.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    public static void deleteAll() {
        // Clears every user's records, unlike deleteAllById, which limits the delete to one bound
        // userid.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CarMaintenance.class));
    }

    public static void deleteAllById(String userId) {
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CarMaintenance.class)+" where userid=?", new Object[]{userId});
    }
}
