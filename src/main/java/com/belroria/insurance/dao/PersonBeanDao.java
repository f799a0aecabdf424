/*
 * Static holder for a single InsuranceOrderDetailEntity.PersonBean owner; setOwner replaces it,
 * and getOwner returns null until it has been set.
 */
package com.belroria.insurance.dao;

import com.belroria.insurance.entity.InsuranceOrderDetailEntity;

public class PersonBeanDao {
    private static InsuranceOrderDetailEntity.PersonBean owner;
    private static final String TAG = PersonBeanDao.class.getSimpleName();
    public static InsuranceOrderDetailEntity.PersonBean getOwner() {
        return owner;
    }

    public static void setOwner(InsuranceOrderDetailEntity.PersonBean owner) {
        PersonBeanDao.owner = owner;
    }
}
