/*
 * Static helpers store CarCheck records for the current user through the inherited insert, update,
 * delete and getAll calls, and run SQL on Deeper.database directly for bulk deletes. Reads are
 * limited to UserDao.getUser().userid and sorted with the newest check_time first.
 */
package com.belroria.carinternet.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.CarCheck;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.util.List;

public class CarCheckDao extends AbstractDao {

    private static final String TAG = CarCheckDao.class.getSimpleName();

    /**
     * 添加子对象
     *
     * @param carCheck CarCheck
     */
    public static long addCarCheckDao(CarCheck carCheck) {
        // One timestamp fills both fields, so a new record starts with createDate equal to
        // updateDate; the insert result is returned unchanged.
        carCheck.createDate = DateUtil.getTimeMillis();
        carCheck.updateDate = carCheck.createDate;
        return insert(carCheck);
    }

    /**
     * 更新子对象
     *
     * @param carCheck CarCheck
     */
    public static void updateCarCheckDao(CarCheck carCheck) {
        // updateDate is not refreshed here; it keeps whatever value the caller set.
        update(carCheck);
    }

    /**
     * 删除子对象
     *
     * @param carCheck CarCheck
     */
    public static void removeCarCheckDao(CarCheck carCheck) {
        delete(carCheck);
    }

    public static List<CarCheck> getCarLocusListSort() {
        return getAll(CarCheck.class, false, "userid = ?",
                new String[]{UserDao.getUser().userid + ""}, null, null, "check_time DESC", null);
    }

    public static List<CarCheck> getCarcheckFalseData() {
        // Selects the rows with id -1, which is the set that deleteFalseData removes.
        return getAll(CarCheck.class, false, "userid=? and id=-1",
                new String[]{UserDao.getUser().userid + ""}, null, null, "check_time DESC", null);
    }

    public static int deleteFalseData() {
        int count = 0;
        List<CarCheck> list = getCarcheckFalseData();

        if (null != list && list.size() > 0) {
            Deeper.database.beginTransaction();  // 手动设置开始事务
            try {
                for (CarCheck car : list) {
                    // Each delete result is added to count, so count reports the rows removed
                    // across the whole batch.
                    count += delete(car);
                }
                Deeper.database.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                // Any failure sets count back to zero; the success flag was never set, so
                // endTransaction below discards the deletions already made.
                count = 0;
                MyLog.printStackTrace(e);
                MyLog.e(TAG, "batch Insert By Transaction Failed! ", e);
            } finally {
                Deeper.database.endTransaction();
            }
        }
        return count;
    }

    public static void deleteAll() {
        MyLog.i(TAG, "----DELETE Table " + PersistenceHelper.getTableName(CarCheck.class));
        // Clears the table for every user, unlike deleteAllById, which binds userId as its only
        // parameter.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CarCheck.class));
    }

    public static void deleteAllById(String userId) {
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(CarCheck.class)+" where userid=?", new Object[]{userId});
    }
    
    
}
