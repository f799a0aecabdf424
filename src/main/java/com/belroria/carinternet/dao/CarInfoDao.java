/*
 * Static helpers store and read CarInfo rows through the inherited insert, update, delete,
 * getObject and getAll calls, with no user filter on reads.
 */
package com.belroria.carinternet.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.util.List;

public class CarInfoDao extends AbstractDao {

    private static final String TAG = CarInfoDao.class.getSimpleName();

    /**
     * 添加子对象
     *
     * @param carInfo CarInfo
     */
    public static long addCarInfoDao(CarInfo carInfo) {
        carInfo.createDate = DateUtil.getTimeMillis();
        carInfo.updateDate = carInfo.createDate;
        return insert(carInfo);
    }

    /**
     * 更新子对象
     *
     * @param carInfo CarInfo
     */
    public static void updateCarInfoDao(CarInfo carInfo) {
        // The add path sets both dates once; an update moves only updateDate forward and leaves
        // createDate as stored.
        carInfo.updateDate = DateUtil.getTimeMillis();
        update(carInfo);
    }

    /**
     * 删除子对象
     *
     * @param carInfo CarInfo
     */
    public static void removeCarInfoDao(CarInfo carInfo) {
        delete(carInfo);
    }

    public static CarInfo getCarInfo() {
        // A null selection and null arguments mean no filter; getObject decides which row is
        // returned.
        return getObject(CarInfo.class, null, null);
    }

    public static List<CarInfo> getCarInfoList() {
        return getAll(CarInfo.class, false, null, null, null, null, null, null);
    }

    public static void deleteAll() {
        MyLog.i(TAG, "----DELETE Table " + PersistenceHelper.getTableName(CarInfo.class));
        // Empties the whole table for every user.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CarInfo.class));
    }
}
