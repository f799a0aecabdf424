/*
 * Holds one photo of a drive activity, built from a server JSON object with the owning activity id
 * supplied by the caller. l_time is derived from the time text and drives newest-first ordering.
 * equals rests on the text built by toString, and hashCode on imagePath and time. The imagePath,
 * isLocal, headerId and slideView fields are not filled by fromJSON, and slideView is transient.
 */
package com.belroria.zijiayou.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.zijiayou.view.SlideListView;

import org.json.JSONObject;

@Table(value = "t_action_photo")
public class ActionPhoto extends BaseEntity implements Comparable<ActionPhoto> {
    public static final String ID = "id";
    public static final String TIME = "time";
    public static final String REMARK = "remark";
    public static final String URL = "url";
    public static final String THUMB = "thumb";

    @Column
    public String zjyid;
    @Column
    public String imgid;
    @Column
    public String url;
    @Column
    public String thumb;
    @Column
    public String time;
    @Column
    public String remark;
    @Column
    public String location;
    @Column
    public String gps;
    @Column
    public long l_time;
    @Column
    public String amend_time;
    public String imagePath;
    public boolean isLocal;
    /**
     * Read and written only through getHeaderId and setHeaderId; fromJSON leaves it at 0.
     */
    private long headerId;
    public transient SlideListView slideView;

    public static ActionPhoto fromJSON(JSONObject json, String zjyid) {
        ActionPhoto photo = new ActionPhoto();
        photo.zjyid = zjyid;
        // The server's "id" key becomes imgid, and absent keys become empty strings via optString.
        photo.imgid = json.optString(ID);
        photo.time = json.optString(TIME);
        photo.remark = json.optString(REMARK);
        photo.l_time = DateUtil.getLong(photo.time);
        photo.thumb = json.optString(THUMB);
        photo.url = json.optString(URL);
        return photo;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    @Override
    public int compareTo(ActionPhoto another) {
        // Newest first: comparing l_time 50 with 20 returns -1, so the 50 photo sorts ahead.
        return this.l_time > another.l_time ? -1 : (this.l_time < another.l_time ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        ActionPhoto photo = (ActionPhoto) obj;
        // Two photos are equal when their toString texts match. That text covers imgid, url,
        // thumb, remark, time and imagePath, but not zjyid, location or l_time.
        return this.toString().equals(photo.toString());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only imagePath and time, both of which appear in toString, so photos that equals
        // accepts get the same hash.
        result = prime * result + ((imagePath == null) ? 0 : imagePath.hashCode());
        result = prime * result + ((time == null) ? 0 : time.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "retObj{" +
                "imgid=" + imgid +
                ", url=" + url +
                ", thumb=" + thumb +
                ", remark=" + remark +
                ", time=" + time +
                ", imagePath=" + imagePath +
                "}";

    }
}
