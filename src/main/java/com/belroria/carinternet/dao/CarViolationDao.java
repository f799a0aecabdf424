/*
 * Static data access for traffic violation records, built on the AbstractDao helpers. Add, update
 * and remove pass the entity straight through, while the queries select by date or by the handled
 * flag, or clear the whole table.
 */
package com.belroria.carinternet.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CarViolation;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.util.List;

public class CarViolationDao extends AbstractDao {
    private static final String TAG = CarViolationDao.class.getSimpleName();

    public static void addCarViolationDao(CarViolation carViolation) {
        // The creation and update stamps get the same value, so a new record starts out
        // unmodified.
        carViolation.createDate = DateUtil.getTimeMillis();
        carViolation.updateDate = carViolation.createDate;
        insert(carViolation);
    }

    public static void updateCarViolationDao(CarViolation carViolation) {
        update(carViolation);
    }

    public static void removeCarViolationDao(CarViolation carViolation) {
        delete(carViolation);
    }

    public static List<CarViolation> getCarViolationListSort() {
        return getAll(
                CarViolation.class, false, null, null, null, null,
                "date DESC", null);
    }

    /**
     * Counts violations whose handled column is 0 by loading all of them and taking the list size;
     * a null or empty result gives 0.
     */
    public static int getCarViolationCount() {
        int count = 0;
        List<CarViolation> carViolationList = getAll(
                CarViolation.class, false, "handled=?", new String[]{"0"}, null, null,
                null, null);
        if (carViolationList != null && carViolationList.size() > 0) {
            count = carViolationList.size();
        }
        return count;
    }

    /**
     * timestamps must hold two values, lower bound then upper bound, both inclusive on date; one
     * matching record is returned.
     */
    public static CarViolation queryIsExit(String[] timestamps){
        CarViolation carViolation = getObject(CarViolation.class, " date>=? and date<=?", timestamps);
        return carViolation;
    }

    /**
     * 清空表
     */
    public static void deleteAll() {
        MyLog.i(TAG, "----DELETE Table " + PersistenceHelper.getTableName(CarViolation.class));
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CarViolation.class));
    }
}
