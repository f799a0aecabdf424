/*
 * Carries one system message for display, built either by fromJSON from server JSON or by the
 * constructor from a title, content, type and unread count. getTime shortens the stored time text
 * to a clock time for today's messages and to the date part for others.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 系统消息bean
 */
public class GreMsgEntity extends BaseEntity {

    public static final int MSG_TYPE_SYSTEM = 0;// 系统消息
    public static final int MSG_TYPE_DYNAMICS = 1;// 动态消息
    public static final int MSG_TYPE_PREFER = 2;

    public int msg_id;// 消息id

    public String title; // 标题
    public String content;// 内容
    public int msg_type;// 消息类型
    public int msg_num;// 未读消息数
    public String url;//跳转连接
    public String time;



    public GreMsgEntity(String title, String content, int msg_type, int msg_num) {
        this.title = title;
        this.content = content;
        this.msg_type = msg_type;
        this.msg_num = msg_num;
    }
    public GreMsgEntity() {
    }

    /**
     * The keys differ from the fields: msgid goes to msg_id and type to msg_type. msg_num is never
     * read here and stays 0.
     */
    public static GreMsgEntity fromJSON(JSONObject obj){
        GreMsgEntity wgMsgEntity=new GreMsgEntity();
        wgMsgEntity.msg_id=obj.optInt("msgid");
        wgMsgEntity.msg_type=obj.optInt("type");
        wgMsgEntity.title=obj.optString("title");
        wgMsgEntity.content= obj.optString("content");
        wgMsgEntity.time=obj.optString("time");
        wgMsgEntity.url=obj.optString("url");
        return wgMsgEntity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }


    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getMsg_num() {
        return msg_num;
    }

    public void setMsg_num(int msg_num) {
        this.msg_num = msg_num;
    }

    /**
     * Assumes text laid out as 'yyyy-MM-dd HH:mm...': characters 11 to 15 give 'HH:mm' for today,
     * and characters 0 to 9 give the date otherwise. A null or empty time returns an empty string.
     */
    public String getTime() {
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        // 是今天显示 时钟 不是今天显示日期
        if (DateUtil.isSameDay(DateUtil.getDate(time), new Date()))
            return time.trim().substring(11, 16);
        else
            return time.trim().substring(0, 10);

    }

    public void setTime(String time) {
        this.time = time;
    }
}
