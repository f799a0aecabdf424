/*
 * Copies six contact and credential fields from a JSON object into public strings; optString turns
 * each missing key into an empty string, never null.
 */
package com.belroria.insurance.entity;

import org.json.JSONObject;

public class UserInformationEntity {
    public String credentialCode;
    public String credentialNo;
    public String address;
    public String email;
    public String name;
    public String mobile;

    public UserInformationEntity(JSONObject object) {
        credentialCode=object.optString("credentialCode");
        credentialNo=object.optString("credentialNo");
        address=object.optString("address");
        email=object.optString("email");
        name=object.optString("name");
        mobile=object.optString("mobile");
    }
}
