/*
 * Holds one user row, built either from JSON or through the explicit constructor, plus a headerId
 * and moth that a caller sets for grouping rows by month.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;

import org.json.JSONObject;

public class ZHMyUserEntity extends BaseEntity {

    public int stat;
    public String time;
    public String mobile;
    public String head;

    private long headerId;
    private String moth;
    public boolean isFirstOfMoth = false;

    public ZHMyUserEntity() {
    }

    /**
     * Sets the inherited id field, which fromJSON does not fill.
     */
    public ZHMyUserEntity(int id, String time, String mobile, int stat, String head) {
        this.id = id;
        this.time = time;
        this.mobile = mobile;
        this.stat = stat;
        this.head = head;
    }

    public static ZHMyUserEntity fromJSON(JSONObject obj) {
        ZHMyUserEntity entity = new ZHMyUserEntity();

        entity.time = obj.optString("time");
        entity.mobile = obj.optString("mobile");
        entity.head = obj.optString("head");
        entity.stat = obj.optInt("stat");

        return entity;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    /**
     * Unlike the same method in ZHCommissionEntity, this getter first replaces a moth that
     * StringUtils.isEmpty reports as empty with "01" and stores it back in the field, so reading
     * it changes state. The rest works the same way: if the current-month text after its first
     * four characters contains moth, it returns 本月; otherwise it returns moth plus 月.
     */
    public String getMoth() {
        if (StringUtils.isEmpty(moth)) {
            moth = "01";
        }
        String mounth = moth;
        String nowMonth = DateUtil.getNowMonth().substring(4);
        if (nowMonth.contains(mounth)) {
            mounth = "本月";
        } else {
            mounth += "月";
        }
        return mounth;
    }

    public void setMoth(String moth) {
        this.moth = moth;
    }
}
