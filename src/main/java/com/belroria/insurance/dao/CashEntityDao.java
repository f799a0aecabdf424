/*
 * Persists cash-withdrawal account records through the inherited AbstractDao calls, keyed by user
 * and account. save chooses between update and insert, and both queries share the ascending
 * update_time ordering.
 */
package com.belroria.insurance.dao;

import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.insurance.entity.GetCashEntity;

import java.util.List;

public class CashEntityDao extends AbstractDao {
    private static final String TAG = CashEntityDao.class.getSimpleName();
    private static final String orderBy = "update_time asc";

    public static void removeGetCashEntity(GetCashEntity entity) {
        delete(entity);
    }

    /**
     * An entity with identity above zero is updated directly. Otherwise a row for the same userid
     * and account is looked up. If one exists, the incoming entity takes over its identity and
     * bank_icon, which changes the caller's object, and is then updated. So saving the same
     * account twice never adds a second row.
     */
    public static void save(GetCashEntity getCashEntity) {
        if (getCashEntity.identity > 0) {
            update(getCashEntity);
        } else {
            // 同一用户同一账户只保留一条记录，沿用已有记录的 id 和银行图标
            GetCashEntity retEntity = getCashEntityById(getCashEntity.userid, getCashEntity.account);
            if (retEntity == null) {
                insert(getCashEntity);
            } else {
                getCashEntity.identity = retEntity.identity;
                getCashEntity.bank_icon = retEntity.bank_icon;
                update(getCashEntity);
            }
        }
    }

    /**
     * Matches on userid and account, not on identity, with both passed as bound parameters.
     */
    public static GetCashEntity getCashEntityById(String userid, String account) {
        return getObject(GetCashEntity.class, "userid=? and account=?", new String[]{userid,account}, null, orderBy);
    }

    public static List<GetCashEntity> getCashEntityListSortById(String userid) {
        return getAll(GetCashEntity.class, false, "userid=?", new String[]{userid}, null, null, orderBy, null);
    }
}
