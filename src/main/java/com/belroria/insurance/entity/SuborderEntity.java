/*
 * Parses one suborder JSON object. Five scalar fields are read directly. The applicant, vehicle
 * owner and insured are each loaded into a PersonBean that already exists before parsing, so the
 * getters never return null.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

import org.json.JSONObject;

public class SuborderEntity extends BaseEntity {
    public String sysOrderNo;
    public String desc;
    public int bindFlag;
    public String bindMobileNo;
    public String expectedTime;

    public InsuranceOrderDetailEntity.PersonBean getInsured() {
        return insured;
    }

    /**
     * Created during field initialisation, before the constructor body runs, so the fromJson calls
     * below always have a target.
     */
    public InsuranceOrderDetailEntity.PersonBean applicant = new InsuranceOrderDetailEntity.PersonBean();
    public InsuranceOrderDetailEntity.PersonBean vehicleOwner = new InsuranceOrderDetailEntity.PersonBean();
    public InsuranceOrderDetailEntity.PersonBean insured = new InsuranceOrderDetailEntity.PersonBean();



    public SuborderEntity(JSONObject o) {
        sysOrderNo = o.optString("sysOrderNo");
        desc=o.optString("desc");
        bindFlag=o.optInt("bindFlag");
        bindMobileNo=o.optString("bindMobileNo");
        expectedTime=o.optString("expectedTime");

        // optJSONObject yields null for a missing or non-object key, and that null is passed
        // straight to fromJson.
        applicant.fromJson(o.optJSONObject("applicant"));
        vehicleOwner.fromJson(o.optJSONObject("vehicleOwner"));
        insured.fromJson(o.optJSONObject("insured"));

    }

    public InsuranceOrderDetailEntity.PersonBean getApplicant() {
        return applicant;
    }

    public InsuranceOrderDetailEntity.PersonBean getVehicleOwner() {
        return vehicleOwner;
    }

}
