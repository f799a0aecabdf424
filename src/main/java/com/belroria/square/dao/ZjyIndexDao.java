package com.belroria.square.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.square.entity.ZjyIndexDayEntity;
import com.belroria.square.entity.ZjyIndexEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在看的游记首页数据(本地表 t_square_zjy_index)和它的各天(t_square_zjy_day)，
 * 游记页取到后存入，供行程信息、时间线等使用，关闭游记页时清空
 */
public class ZjyIndexDao extends AbstractDao {

    /**
     * 换成这个游记；它带着天的列表时一并换掉
     */
    public static void setIndexData(ZjyIndexEntity entity) {
        checkTable(ZjyIndexEntity.class);
        Deeper.database.delete(PersistenceHelper.getTableName(ZjyIndexEntity.class), null, null);
        if (entity == null) {
            return;
        }
        insert(entity);
        if (entity.dayList != null) {
            checkTable(ZjyIndexDayEntity.class);
            Deeper.database.delete(PersistenceHelper.getTableName(ZjyIndexDayEntity.class), null, null);
            batchInsertByTransaction(new ArrayList<BaseEntity>(entity.dayList));
        }
    }

    /**
     * 存着的游记(带天的列表)，没有时为null
     */
    public static ZjyIndexEntity getZjyIndexEntity() {
        List<ZjyIndexEntity> list = getAll(ZjyIndexEntity.class);
        if (list.size() == 0) {
            return null;
        }
        ZjyIndexEntity entity = list.get(list.size() - 1);
        entity.dayList = getDayList();
        return entity;
    }

    /**
     * 游记的各天，从第一天起；没有时为null
     */
    public static List<ZjyIndexDayEntity> getDayList() {
        List<ZjyIndexDayEntity> list = getAll(ZjyIndexDayEntity.class, false, null, null, null, null, "cal ASC, date ASC", null);
        return list.size() == 0 ? null : list;
    }

    public static void clearData() {
        checkTable(ZjyIndexEntity.class);
        checkTable(ZjyIndexDayEntity.class);
        Deeper.database.delete(PersistenceHelper.getTableName(ZjyIndexEntity.class), null, null);
        Deeper.database.delete(PersistenceHelper.getTableName(ZjyIndexDayEntity.class), null, null);
    }
}
