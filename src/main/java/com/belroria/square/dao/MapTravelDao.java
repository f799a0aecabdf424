package com.belroria.square.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.square.entity.MapTravelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记路线(本地表 t_square_map_travel)，行程信息页取到后存入，供路线地图页使用，关闭行程信息页时清空
 */
public class MapTravelDao extends AbstractDao {

    /**
     * 换成这条路线(按天的顺序)
     */
    public static void setTravelEntities(List<MapTravelEntity> travelEntities) {
        clearData();
        if (travelEntities == null) {
            return;
        }
        List<BaseEntity> list = new ArrayList<BaseEntity>(travelEntities);
        batchInsertByTransaction(list);
    }

    /**
     * 存着的路线，没有时为null
     */
    public static List<MapTravelEntity> getTravelEntities() {
        List<MapTravelEntity> list = getAll(MapTravelEntity.class, false, null, null, null, null, "identity ASC", null);
        if (list.size() == 0) {
            return null;
        }
        for (MapTravelEntity entity : list) {
            entity.parsePoints();
        }
        return list;
    }

    public static void clearData() {
        checkTable(MapTravelEntity.class);
        Deeper.database.delete(PersistenceHelper.getTableName(MapTravelEntity.class), null, null);
    }
}
