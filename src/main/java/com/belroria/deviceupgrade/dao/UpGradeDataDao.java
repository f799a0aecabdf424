/*
 * Static helpers over the inherited store for UpGradeData rows, one per device id, version and
 * type. save uses that triple to choose between insert and update. Each finder returns null
 * without querying when the device id, or the version in getUpGradeDataByOVT, is empty.
 */
package com.belroria.deviceupgrade.dao;

import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.deviceupgrade.entity.UpGradeData;

public class UpGradeDataDao extends AbstractDao {
    private static final String TAG = "UpGradeDataDao";

    /**
     * Descending version order, so getMaxVerUpGradeData gets the highest version first.
     */
    private static final String orderBy = "version" + " desc"; // 降序
    private static final String groupBy = "type";

    public static void removeUpGradeData(UpGradeData upGradeData) {
        delete(upGradeData);
    }

    public static void save(UpGradeData updata) {
        // The int version becomes a string, so 5 gives "5". An empty obdId makes the lookup return
        // null, so such a record is always inserted.
        UpGradeData u = UpGradeDataDao.getUpGradeDataByOVT(updata.getObdId(), updata.getVersion() + "", updata.getType());
        if (u == null) { // 没有则直接插入
            insert(updata);
        } else { // 更新
            // Copies the stored row's identity so that update is aimed at that row rather than
            // adding another.
            updata.identity = u.identity;// 设置id...
            update(updata);
        }
    }

    // 通过obdid查询更新记录
    public static UpGradeData getUpGradeDataByOIT(String obdid, int isreport, int type) {
        if (StringUtils.isEmpty(obdid))
            return null;
        return getObject(UpGradeData.class, "obd_id=? and isreport=? and type=?", new String[]{obdid, isreport + "", type + ""}, groupBy, orderBy);
    }

    // 通过obdid,version,type查询更新记录
    public static UpGradeData getUpGradeDataByOVT(String obdid, String ver, int type) {
        if (StringUtils.isEmpty(obdid) || StringUtils.isEmpty(ver))
            return null;
        // Exact match on all three columns, so no order clause is passed.
        return getObject(UpGradeData.class, "obd_id=? and version=? and type=?", new String[]{obdid, ver + "", type + ""}, groupBy, null);
    }

    // 通过obdid查询最高版本号更新记录
    public static UpGradeData getMaxVerUpGradeData(String obdid, int type) {
        if (StringUtils.isEmpty(obdid))
            return null;
        // Leaves out the group-by and keeps only the descending version order.
        return getObject(UpGradeData.class, "obd_id=? and type=?", new String[]{obdid, type + ""}, null, orderBy);
    }
}
