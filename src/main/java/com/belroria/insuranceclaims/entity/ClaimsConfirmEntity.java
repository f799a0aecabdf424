/*
 * Holds a claim confirmation parsed from JSON. fromJSON reads money, soc_time, at, aa and rid,
 * formats money to two decimals, and builds the nested Insured holder from the insured object.
 * Missing keys take the org.json opt defaults: absent strings become empty and an absent rid
 * becomes 0.
 */
package com.belroria.insuranceclaims.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.StringUtils;

import org.json.JSONObject;

public class ClaimsConfirmEntity extends BaseEntity {
    private String money;
    private String soc_time;
    private String at;
    private String aa;
    private int rid;
    private Insured insured;

    public static ClaimsConfirmEntity fromJSON(JSONObject jsonObject) {
        ClaimsConfirmEntity claimsConfirmEntity = new ClaimsConfirmEntity();
        // optDouble yields NaN for a missing or non-numeric money, and that NaN is what reaches
        // getMoneyFromDouble in that case.
        claimsConfirmEntity.setMoney(StringUtils.getMoneyFromDouble(jsonObject.optDouble("money"), 2));
        claimsConfirmEntity.setSoc_time(jsonObject.optString("soc_time"));
        claimsConfirmEntity.setAt(jsonObject.optString("at"));
        claimsConfirmEntity.setAa(jsonObject.optString("aa"));
        // A missing or non-numeric rid reads as 0.
        claimsConfirmEntity.setRid(jsonObject.optInt("rid"));
        // optJSONObject yields null when insured is absent or not an object, and an empty
        // object is parsed in its place, so its fields become "".
        JSONObject insuredObject = jsonObject.optJSONObject("insured");
        claimsConfirmEntity.setInsured(Insured.fromJson(insuredObject != null ? insuredObject : new JSONObject()));
        return claimsConfirmEntity;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSoc_time() {
        return soc_time;
    }

    public void setSoc_time(String soc_time) {
        this.soc_time = soc_time;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getAa() {
        return aa;
    }

    public void setAa(String aa) {
        this.aa = aa;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public Insured getInsured() {
        return insured;
    }

    public void setInsured(Insured insured) {
        this.insured = insured;
    }

    /**
     * Name, engine number and plate of the insured party, nested inside the confirmation.
     */
    public static class Insured {
        private String name;
        private String engineNo;
        private String plate;

        /**
         * Each field falls back to the empty string when its key is absent, which is what an empty
         * object from fromJSON produces for all three.
         */
        public static Insured fromJson(JSONObject jsonObject) {
            Insured insured = new Insured();
            insured.setName(jsonObject.optString("name"));
            insured.setEngineNo(jsonObject.optString("engineNo"));
            insured.setPlate(jsonObject.optString("plate"));
            return insured;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEngineNo() {
            return engineNo;
        }

        public void setEngineNo(String engineNo) {
            this.engineNo = engineNo;
        }

        public String getPlate() {
            return plate;
        }

        public void setPlate(String plate) {
            this.plate = plate;
        }
    }


}
