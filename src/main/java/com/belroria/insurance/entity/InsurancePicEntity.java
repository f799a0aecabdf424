/*
 * Models one accident photo (url, capture time, pid) with a selection flag, and can also act as a
 * group that holds other photos and their urls. fromJSON builds the photo list from the "list"
 * array, and getDay and getTime format time through DateUtil.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsurancePicEntity extends BaseEntity {
    public String url;//事故图片
    public String time; //拍摄时间
    private boolean isSelect = false;//是否选中
    public List<String> listUrl = new ArrayList<>();
    public List<InsurancePicEntity> listImage;
    public int position = 0;
    public int pid;

    public InsurancePicEntity() {
    }

    public InsurancePicEntity(String url, int pid) {
        this.url = url;
        this.pid = pid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getPid() {
        return pid;
    }

    /**
     * A missing or empty "list" gives an empty list; each element supplies url, time and pid.
     */
    public static List<InsurancePicEntity> fromJSON(JSONObject obj) {
        List<InsurancePicEntity> listUploadImage = new ArrayList<>();
        JSONArray jsonArray = obj.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                InsurancePicEntity entity = new InsurancePicEntity();
                entity.url = jsonArray.optJSONObject(i).optString("url");
                entity.time = jsonArray.optJSONObject(i).optString("time");
                entity.pid = jsonArray.optJSONObject(i).optInt("pid");
                listUploadImage.add(entity);
            }
        }
        return listUploadImage;
    }

    /**
     * Keeps the list in listImage only when it is non-empty, then appends each url to listUrl.
     * listUrl is never cleared, so a second call adds the urls again.
     */
    public void setListUrl(List<InsurancePicEntity> list) {

        if(list!=null&&list.size()>0){
            listImage=list;
        }
        for (int i = 0; i < list.size(); i++) {
            listUrl.add(list.get(i).url);
        }

    }

    public String getDay() {
        return DateUtil.getMonthAndDate(time);
    }

    public String getTime() {
        return DateUtil.getHourMinute(DateUtil.getDate(time).getTime());
    }

}
