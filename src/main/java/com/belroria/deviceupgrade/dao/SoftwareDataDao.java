/*
 * Static helpers over the inherited store for SoftWareData rows. save looks up a row with the same
 * version and type to choose between insert and update, and each finder filters on one column plus
 * type. The queries share a group-by on type and mostly an ascending version order.
 */
package com.belroria.deviceupgrade.dao;

import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.deviceupgrade.entity.SoftWareData;

import java.util.List;

public class SoftwareDataDao extends AbstractDao {
    private static final String TAG = "SoftwareData";

    /**
     * Ascending version order, handed to getObject by the version and delete-state finders and to
     * getAll by the list query.
     */
    private static final String orderBy = "version" + " asc"; // 升序
    private static final String groupBy = "type";

    public static void removeSoftUpData(SoftWareData softwareData) {
        delete(softwareData);
    }

    public static void save(SoftWareData softwareData) {
        SoftWareData s = SoftwareDataDao.getSoftWareDataByVT(softwareData.getVersion(), softwareData.getType());
        if (s == null) { // 没有则直接插入
            insert(softwareData);
        } else { // 更新
            // Copies the stored row's identity so that update is aimed at the row already held for
            // this version and type.
            softwareData.identity = s.identity;// 设置id...
            update(softwareData);
        }
    }

    // 通过版本号类型
    public static SoftWareData getSoftWareDataByVT(int ver, int type) {
        // Both ints become strings for the placeholders; for example, ver 12 and type 3 give
        // {"12", "3"}.
        return getObject(SoftWareData.class, "version=? and type=?",
                new String[]{ver + "", type + ""}, groupBy, orderBy);
    }

    // 通过删除状态
    public static SoftWareData getSoftWareDataByDT(int isdelete, int type) {
        return getObject(SoftWareData.class, "isdelete=? and type=?",
                new String[]{isdelete + "", type + ""}, groupBy, orderBy);

    }

    // 通过发布状态
    public static SoftWareData getSoftWareDataByST(int status, int type) {
        // Unlike the other two finders, this one passes no order clause.
        return getObject(SoftWareData.class, "status=? and type=?",
                new String[]{status + "", type + ""}, groupBy, null);

    }

    public static List<SoftWareData> getSoftWareDataListSort() {
        // Every filter argument is null; only the ascending version order is given.
        return getAll(SoftWareData.class, false, null, null, null, null, orderBy, null);
    }

}
