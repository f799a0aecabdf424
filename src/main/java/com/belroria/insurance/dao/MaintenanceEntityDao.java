/*
 * Stores maintenance records in the local database through AbstractDao, stamping the insert time,
 * and lists them ordered by distance ascending.
 */
package com.belroria.insurance.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.insurance.entity.MaintenanceEntity;

import java.util.List;

/**
 * 保养实体类Dao
 */
public class MaintenanceEntityDao extends AbstractDao {
    private static final String TAG = MaintenanceEntityDao.class.getSimpleName();
    private static final String orderBy = "distance asc";

    /**
     * Only inserts get last_update_time set to DateUtil.getNowTime(); updateMaintenanceEntity
     * leaves that field as the caller set it.
     */
    public static void addMaintenanceEntity(MaintenanceEntity entity) {
        entity.last_update_time = DateUtil.getNowTime();
        insert(entity);
    }

    public static void updateMaintenanceEntity(MaintenanceEntity entity) {
        update(entity);
    }

    public static void deleteAll() {
        // Runs raw SQL on Deeper.database against the table name that PersistenceHelper derives
        // from the class, bypassing the AbstractDao helpers.
        Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(MaintenanceEntity.class));
    }

    public static List<MaintenanceEntity> getMaintenanceListSort() {
        return getAll(MaintenanceEntity.class, false, null, null, null, null, orderBy, null);
    }

}
