package com.belroria.square.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 游记(自驾游)首页的数据
 */
@Table("t_square_zjy_index")
public class ZjyIndexEntity extends BaseEntity {

    /** 游记：flag为3时两个标签显示"游记/评论"，否则"直播/聊天" */
    public static final int FLAG_TRAVEL = 3;

    @Column public String zjyid;
    @Column public String name;
    /** 封面 */
    @Column public String pic;
    @Column public String intro;
    /** 开始时间 yyyy-MM-dd HH:mm:ss */
    @Column public String s_time;
    /** 结束时间 yyyy-MM-dd HH:mm:ss */
    @Column public String e_time;
    /** 行程安排，逗号分隔 "a,b,c" */
    @Column public String plan;
    /** 景点 */
    @Column public String spot;
    /** 住宿 */
    @Column public String hotel;
    /** 美食 */
    @Column public String cate;
    /** 费用 */
    @Column public String cost;
    /** 备注 */
    @Column public String note;
    @Column public int flag;
    /** 观看数 */
    @Column public int vn;
    /** 分享数 */
    @Column public int sn;
    /** 赞数 */
    @Column public int pn;
    /** 总里程(km) */
    @Column public String mile;
    /** 总驾驶时间(小时) */
    @Column public String drive_time;
    /** 天数 */
    @Column public int day;
    /** 当前用户是否已赞 */
    @Column public boolean liked;

    /** 游记的每一天(另存在ZjyIndexDao的天表里) */
    public List<ZjyIndexDayEntity> dayList;

    public static ZjyIndexEntity fromJSON(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ZjyIndexEntity entity = new ZjyIndexEntity();
        entity.zjyid = obj.optString("zjyid");
        entity.name = obj.optString("name");
        entity.pic = obj.optString("pic");
        entity.intro = obj.optString("intro");
        entity.s_time = obj.optString("s_time");
        entity.e_time = obj.optString("e_time");
        entity.plan = obj.optString("plan");
        entity.spot = obj.optString("spot");
        entity.hotel = obj.optString("hotel");
        entity.cate = obj.optString("cate");
        entity.cost = obj.optString("cost");
        entity.note = obj.optString("note");
        entity.flag = obj.optInt("flag");
        entity.vn = obj.optInt("vn");
        entity.sn = obj.optInt("sn");
        entity.pn = obj.optInt("pn");
        entity.mile = obj.optString("mile", "0");
        entity.drive_time = obj.optString("drive_time", "0");
        entity.day = obj.optInt("day");
        entity.liked = obj.optInt("like") == 1 || obj.optBoolean("like");
        JSONArray days = obj.optJSONArray("days");
        if (days != null) {
            entity.dayList = new ArrayList<ZjyIndexDayEntity>();
            for (int i = 0; i < days.length(); i++) {
                JSONObject d = days.optJSONObject(i);
                if (d != null) {
                    entity.dayList.add(ZjyIndexDayEntity.fromJSON(entity.zjyid, d));
                }
            }
            if (entity.day == 0) {
                entity.day = entity.dayList.size();
            }
        }
        return entity;
    }

    /**
     * 直播中 / 已结束 / 未开始
     */
    public String getLiveStatus(Context context) {
        long start = DateUtil.getLong(s_time);
        long end = DateUtil.getLong(e_time);
        long now = System.currentTimeMillis();
        if (now < start) {
            return context.getString(R.string.square_my_zjy_nostart);
        } else if (now > end) {
            return context.getString(R.string.square_my_zjy_nolive);
        }
        return context.getString(R.string.square_my_zjy_islive);
    }

    private static String currentUserId() {
        return UserDao.getUser() != null ? UserDao.getUser().userid + "" : "0";
    }

    /**
     * 服务器说已赞，或本机赞过(点赞记录与广场共用 hot_like)
     */
    public boolean isLike(Context context) {
        if (liked) {
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences("hot_like", Context.MODE_PRIVATE);
        return sp.getBoolean(currentUserId() + zjyid + "is_like", false);
    }

    public void setLike(boolean like) {
        this.liked = like;
        if (Deeper.context != null) {
            Deeper.context.getSharedPreferences("hot_like", Context.MODE_PRIVATE).edit()
                    .putBoolean(currentUserId() + zjyid + "is_like", like).commit();
        }
    }

    /**
     * 起止日期，如 "2016.05.01 — 2016.05.03"
     */
    public String getDurationStr() {
        String start = s_time == null ? "" : s_time.split(" ")[0].replace('-', '.');
        String end = e_time == null ? "" : e_time.split(" ")[0].replace('-', '.');
        return start + " — " + end;
    }

    /**
     * 游记各天的日期(yyyy-MM-dd)，从早到晚
     */
    public List<String> getDayListByAsc() {
        ArrayList<String> dates = new ArrayList<String>();
        if (dayList != null) {
            for (ZjyIndexDayEntity dayEntity : dayList) {
                dates.add(dayEntity.date);
            }
        }
        Collections.sort(dates);
        return dates;
    }
}
