/*
 * Builds a camera record from its JSON description and stamps both its creation and update times
 * with the current time.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import org.json.JSONObject;

public class CarCamera {
    public String cameraId;
    public String ip;
    public String status;
    public String version;
    public String isValid;
    public long createDate;
    public long updateDate;

    /**
     * {"id":"FRONT-CAMERA-ID","status":2,"ip":"192.168.1.101","v":"10011","isValid":1}
     */
    public static CarCamera fromJsonCamera(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;
        try {
            CarCamera cameraDevice = new CarCamera();
            cameraDevice.cameraId = jsonObj.optString("id");
            cameraDevice.status = jsonObj.optString("status");
            cameraDevice.ip = jsonObj.optString("ip");
            cameraDevice.version = jsonObj.optString("v");
            cameraDevice.isValid = jsonObj.optString("isValid");
            cameraDevice.createDate = DateUtil.getNowTime();
            cameraDevice.updateDate = DateUtil.getNowTime();
            if (!cameraDevice.ip.contains("."))//ip是192.168.1.101
                return null;
            return cameraDevice;
        } catch (Exception e) {
            MyLog.printStackTrace(e);
            return null;
        }
    }
}
