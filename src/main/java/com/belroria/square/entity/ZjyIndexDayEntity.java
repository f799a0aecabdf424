package com.belroria.square.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;

import org.json.JSONObject;

/**
 * 游记的一天
 */
@Table("t_square_zjy_day")
public class ZjyIndexDayEntity extends BaseEntity {

    /** 所属游记 */
    @Column public String zjyid;
    /** 日期 yyyy-MM-dd */
    @Column public String date;
    /** 星期(周一…周日) */
    @Column public String week;
    /** 第几天，从1开始 */
    @Column public int cal;

    public ZjyIndexDayEntity() {
    }

    public ZjyIndexDayEntity(String zjyid, String date, int cal) {
        this.zjyid = zjyid;
        this.date = date;
        this.cal = cal;
        this.week = DateUtil.getWeekCn(date);
    }

    public static ZjyIndexDayEntity fromJSON(String zjyid, JSONObject obj) {
        ZjyIndexDayEntity entity = new ZjyIndexDayEntity(zjyid, obj.optString("date"), obj.optInt("cal"));
        String week = obj.optString("week");
        if (week.length() > 0) {
            entity.week = week;
        }
        return entity;
    }
}
