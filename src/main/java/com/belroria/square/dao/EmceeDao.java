package com.belroria.square.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.square.entity.EmceeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在看的游记的主持人(本地表 t_square_emcee)，游记页取到后存入，关闭游记页时清空
 */
public class EmceeDao extends AbstractDao {

    /**
     * 换成这一组主持人
     */
    public static void setEmcees(List<EmceeEntity> emcees) {
        deleteEmcees();
        if (emcees == null) {
            return;
        }
        List<BaseEntity> list = new ArrayList<BaseEntity>(emcees);
        batchInsertByTransaction(list);
    }

    public static List<EmceeEntity> getEmcees() {
        return getAll(EmceeEntity.class, false, null, null, null, null, "identity ASC", null);
    }

    public static void deleteEmcees() {
        checkTable(EmceeEntity.class);
        Deeper.database.delete(PersistenceHelper.getTableName(EmceeEntity.class), null, null);
    }
}
