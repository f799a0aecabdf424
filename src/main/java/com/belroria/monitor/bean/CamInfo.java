/*
 * Turns camera JSON into CamInfo records: each object gives a camid, picture URLs from "piclist",
 * and at most the first non-empty entry of "videourl". fromJsonArray converts only one- or
 * two-element arrays. getCamMap and both isUploadVideoComplete overloads parse a JSON string
 * through it to check whether video URLs exist for all cameras or for one camid. The two-argument
 * fromJsonObject also sets isUpload when a separate JSON map from camid to timestamp holds a time
 * less than 600000 units before DateUtil.getNowTime().
 */
package com.belroria.monitor.bean;

import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamInfo {
    public int videoCount;
    public String  camId;
    public String  videoUrl;
    public ArrayList<String> picUrlList;
    public boolean isUpload;

    /**
     * Arrays of length 0 or 3 and more give an empty list, and every element must be a JSON object
     * or the cast fails.
     */
    public static List<CamInfo> fromJsonArray(JSONArray caminfo) {
        List<CamInfo> camInfoList = new ArrayList<CamInfo>();
        if (caminfo.length() == 1) {
            camInfoList.add(fromJsonObject((JSONObject) caminfo.opt(0)));
        } else if (caminfo.length() == 2) {
            camInfoList.add(fromJsonObject((JSONObject) caminfo.opt(0)));
            camInfoList.add(fromJsonObject((JSONObject) caminfo.opt(1)));
        }
        return camInfoList;
    }

    public static CamInfo fromJsonObject(JSONObject jsonObject) {
        CamInfo camInfo = new CamInfo();
        String videoUrl = null;
        ArrayList<String> urlList = new ArrayList<String>();
        int videoCount = 0;
        // A null object is parsed as an empty one, giving camId "", videoCount 0, an empty picture
        // list and a null videoUrl.
        if (jsonObject == null) jsonObject = new JSONObject();
        // isNull is true both for a missing key and for a JSON null value.
        if (!jsonObject.isNull("piclist")) {
            JSONArray pictures = jsonObject.optJSONArray("piclist");

            // A "piclist" that is not an array is treated like an empty one.
            int length = pictures != null ? pictures.length() : 0;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // Each element is stored as its text, so a number 5 becomes "5".
                    urlList.add(pictures.opt(i).toString());
                }
            } else {
                urlList = new ArrayList<String>();
            }
        }
        if (!jsonObject.isNull("videourl")) {
            // Only index 0 is read: ["a","b"] gives videoCount 1 and videoUrl "a", while [""]
            // leaves 0 and null.
            if (jsonObject.optJSONArray("videourl") != null && jsonObject.optJSONArray("videourl").length() > 0) {
                if (jsonObject.optJSONArray("videourl").opt(0).toString() != null &&
                        (!jsonObject.optJSONArray("videourl").opt(0).toString().equals(""))) {
                    videoCount = 1;
                    videoUrl = jsonObject.optJSONArray("videourl").opt(0).toString();
                }

            }
        }
        // An absent "camid" becomes the empty string, which is then the key used for upload
        // lookups and in getCamMap.
        camInfo.camId = jsonObject.optString("camid");
        camInfo.videoCount = videoCount;
        camInfo.picUrlList = urlList;
        camInfo.videoUrl = videoUrl;
        return camInfo;
    }

    public static CamInfo fromJsonObject(JSONObject jsonObject, String strUpload) {
        CamInfo camInfo = fromJsonObject(jsonObject);
        if (strUpload != null) {
            try {
                JSONObject upload = new JSONObject(strUpload);
                if (upload.has(camInfo.camId)) {
                    // Example: now 1,000,000 and stored 500,000 give 500,000, below 600,000, so
                    // isUpload is true. A non-numeric stored value reads as -1, so the difference
                    // exceeds the limit and isUpload stays false.
                    long time = DateUtil.getNowTime() - upload.optLong(camInfo.camId, -1);
                    camInfo.isUpload = time < (10 * 60 * 1000);
                }
            } catch (JSONException e) {
                // Malformed upload JSON keeps isUpload false but still returns the parsed camera.
                e.printStackTrace();
            }
        }
        return camInfo;
    }

    /**
     * True only for a two-camera array whose entries both have a valid videoUrl, or a one-camera
     * array whose entry has one; null, malformed or other-length input gives false.
     */
    public static boolean isUploadVideoComplete(String caminfo)
    {
        boolean bIsUploadOK = false;
        if (caminfo != null) {
            JSONArray caminfos = null;
            try {
                caminfos = new JSONArray(caminfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            List<CamInfo> camInfoList = CamInfo.fromJsonArray(caminfos);
            if ((camInfoList.size() == 2) && StringUtils.isValid(camInfoList.get(0).videoUrl)
                            && StringUtils.isValid(camInfoList.get(1).videoUrl))
            {
                bIsUploadOK = true;
            }else if((camInfoList.size() == 1) && StringUtils.isValid(camInfoList.get(0).videoUrl))
            {
                bIsUploadOK = true;
            }
        }
        return bIsUploadOK;
    }

    public static boolean isUploadVideoComplete(String caminfo,String camid)
    {
        // Parses the string again for each getCamMap call; an unknown camid gives false.
        return getCamMap(caminfo).get(camid) != null && StringUtils.isValid(getCamMap(caminfo).get(camid).videoUrl);
    }

    public static Map<String, CamInfo> getCamMap(String camInfo) {
        Map<String,CamInfo> caminfoMap = new HashMap<>();
        if (StringUtils.isValid(camInfo)) {
            JSONArray caminfos = null;
            try {
                caminfos = new JSONArray(camInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return caminfoMap;
            }
            List<CamInfo> camInfos = CamInfo.fromJsonArray(caminfos);
            for (int i = 0; i < camInfos.size(); i++) {
                CamInfo caminfo = camInfos.get(i);
                if(caminfo == null)break;
                // Cameras sharing a camId overwrite earlier entries, so the last one wins.
                caminfoMap.put(caminfo.camId, camInfos.get(i));
            }
        }
        return caminfoMap;
    }

    @Override
    public String toString() {
        return "CamInfo{" +
                "videoCount=" + videoCount +
                ", camId='" + camId + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", picUrlList=" + picUrlList +
                '}';
    }
}
