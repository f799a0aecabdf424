/*
 * Builds a device-verification record from a JSON object by copying appealURL, url, trialStatus
 * and type under the same keys. Absent strings become empty and absent numbers zero.
 */
package com.belroria.insurance.entity;

import org.json.JSONObject;

/**设备认证实体类
 */
public class DevTrialEntity {
   public String  appealURL;
   public String url;
   public int trialStatus;
   public int type;
    public static DevTrialEntity fromJSON(JSONObject obj){
        DevTrialEntity devTrialEntity = new DevTrialEntity();
        devTrialEntity.appealURL = obj.optString("appealURL");
        devTrialEntity.url = obj.optString("url");
        devTrialEntity.trialStatus = obj.optInt("trialStatus");
        devTrialEntity.type = obj.optInt("type");
        return devTrialEntity;
    }
}
