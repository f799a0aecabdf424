/*
 * Static helpers store CarRank records through the inherited insert, update, delete and getObject
 * calls, plus a delete that clears the whole table.
 */
package com.belroria.carinternet.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CarRank;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

public class CarRankDao extends AbstractDao {

    private static final String TAG = CarRankDao.class.getSimpleName();

    /**
     * 添加子对象
     *
     * @param carRank CarRank
     */
    public static long addCarRankDao(CarRank carRank) {
        // One timestamp sets both dates so they start equal; the insert result is returned to the
        // caller.
        carRank.createDate = DateUtil.getTimeMillis();
        carRank.updateDate = carRank.createDate;
        return insert(carRank);
    }

    /**
     * 更新子对象
     *
     * @param carRank CarRank
     */
    public static void updateCarRankDao(CarRank carRank) {
        update(carRank);
    }

    /**
     * 删除子对象
     *
     * @param carRank CarRank
     */
    public static void removeCarRankDao(CarRank carRank) {
        delete(carRank);
    }

    public static CarRank getCarRank() {
        // No selection is given, so getObject decides which row is returned.
        return getObject(CarRank.class, null, null);
    }

    public static void deleteAll(){
        MyLog.i(TAG, "----DELETE Table " + PersistenceHelper.getTableName(CarRank.class));
        // Removes all rows; the table name is logged first.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CarRank.class));
    }

}
