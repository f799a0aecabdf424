/*
 * Holds the state of one insurance quote flow in static fields: car, car type, insurer company,
 * quote query, suborder, selected coverage kinds, bank list and cash accounts. Each piece is
 * written through a setter and read back later through its getter. Nothing here is persisted, so
 * the values last only as long as the class stays loaded.
 */
package com.belroria.insurance.dao;

import com.belroria.insurance.entity.BankEntity;
import com.belroria.insurance.entity.CarEntity;
import com.belroria.insurance.entity.CarTypeEntity;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insurance.entity.InsurerCompanyEntity;
import com.belroria.insurance.entity.QueryInsurance;
import com.belroria.insurance.entity.QueryVehicleEntity;
import com.belroria.insurance.entity.SuborderEntity;

import java.util.HashMap;
import java.util.List;

public class InsuranceDao {
    private static CarEntity carEntity;
    private static InsurerCompanyEntity insurerCompanyEntity;
    private static QueryInsurance queryInsurance;
    /**
     * Stays -1 until setInsurerCompanyEntity runs; after that it mirrors that entity's
     * insurerCode.
     */
    private static int insurerID = - 1;
    private static SuborderEntity suborderEntity;
    private static List<GetCashEntity> cashList;
    private static QueryVehicleEntity queryVehicleEntity;
    private static CarTypeEntity carTypeEntity;
    private static List<BankEntity> banklist;
    /**
     * Created lazily by setKindItem, removeKindItem or getKindValue. getSelectKindItem returns
     * null until one of those three has run, and clearSelectKindItem does not create it.
     */
    private static HashMap<String, QueryVehicleEntity.Amt> selectKindItem;

    public static QueryVehicleEntity getQueryVehicleEntity() {
        return queryVehicleEntity;
    }

    public static void setBanklist(List<BankEntity> banklist) {
        InsuranceDao.banklist = banklist;
    }

    public static List<BankEntity> getbanklist() {
        return banklist;
    }

    /**
     * Walks the bank list in order and returns the name of the first entry whose code equals the
     * argument. An unset list or no match gives an empty string.
     */
    public static String getbank(String code) {
        if (banklist != null)
            for (BankEntity entity : banklist) {
                if (entity.code.equals(code))
                    return entity.name;
            }
        return"";
    }


    public static void setCashEntityList(List<GetCashEntity> list) {
        cashList = list;
    }

    public static List<GetCashEntity> getCashEntityList() {
        return cashList;
    }

    public static void setQueryVehicleEntity(QueryVehicleEntity queryVehicleEntity) {
        InsuranceDao.queryVehicleEntity = queryVehicleEntity;
    }

    /**
     * Putting the same key again replaces the earlier Amt for that key.
     */
    public static void setKindItem(String s,QueryVehicleEntity.Amt amt){
        if (selectKindItem == null)
            selectKindItem = new HashMap<>();
        selectKindItem.put(s,amt);
    }
    public static void removeKindItem(String s){
        if (selectKindItem == null)
            selectKindItem = new HashMap<>();
       selectKindItem.remove(s);
    }

    public static SuborderEntity getSuborderEntity() {
        return suborderEntity;
    }

    public static void setSuborderEntity(SuborderEntity suborderEntity) {
        InsuranceDao.suborderEntity = suborderEntity;
    }

    public static QueryVehicleEntity.Amt getKindValue(String s) {
        if (selectKindItem == null)
            selectKindItem = new HashMap<>();
        return selectKindItem.get(s);
    }

    public static HashMap<String, QueryVehicleEntity.Amt> getSelectKindItem() {
        return selectKindItem;
    }
    public static void clearSelectKindItem() {
        if (selectKindItem != null)
            selectKindItem.clear();
    }
    public static QueryInsurance getQueryInsurance() {
        return queryInsurance;
    }


    public static void setQueryInsurance(QueryInsurance queryInsurance) {
        InsuranceDao.queryInsurance = queryInsurance;
    }

    public static InsurerCompanyEntity getInsurerCompanyEntity() {
        return insurerCompanyEntity;
    }


    /**
     * The argument must be non-null, because insurerCode is read from it right after it is stored.
     */
    public static void setInsurerCompanyEntity(InsurerCompanyEntity insurerCompanyEntity) {
        InsuranceDao.insurerCompanyEntity = insurerCompanyEntity;
        insurerID = insurerCompanyEntity.insurerCode;
    }

    public static int getInsurerID() {
        return insurerID;
    }

    public static CarEntity getCarEntity() {
        return carEntity;
    }


    public static void setCarEntity(CarEntity carEntity) {
        InsuranceDao.carEntity = carEntity;
    }

    public static CarTypeEntity getCarTypeEntity() {
        return carTypeEntity;
    }

    public static void setCarTypeEntity(CarTypeEntity carTypeEntity) {
        InsuranceDao.carTypeEntity = carTypeEntity;
    }

    /**
     * Resets only these five entity fields. insurerID, the bank and cash lists, the vehicle query
     * and the selected kinds keep their values; clearSelectKindItem empties the last of these
     * separately.
     */
    public static void clearAllData() {
        carEntity = null;
        insurerCompanyEntity = null;
        queryInsurance = null;
        suborderEntity = null;
        carTypeEntity = null;
    }
}
