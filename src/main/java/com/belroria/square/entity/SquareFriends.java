package com.belroria.square.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;

/**
 * 关注关系：当前用户关注的人(本地表)，或关注/粉丝列表的一行
 */
@Table("t_square_friends")
public class SquareFriends extends BaseEntity {

    /** 服务器上这条关系的id(分页用) */
    @Column public String relationId;
    /** 对方的用户ID */
    @Column public String userid;
    @Column public String nick;
    @Column public String head;
    /** 关注时间 */
    @Column public String time;
    /** 关系：0 未关注，1 已关注，3 互相关注 */
    @Column public int attend;

    public SquareFriends() {
    }

    public SquareFriends(String id, String userid, String nick, String head, String time, int attend) {
        this.relationId = id;
        this.userid = userid;
        this.nick = nick;
        this.head = head;
        this.time = time;
        this.attend = attend;
    }

    public String getId() {
        return relationId;
    }

    public void setId(String id) {
        this.relationId = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getAttend() {
        return attend;
    }

    public void setAttend(int attend) {
        this.attend = attend;
    }

    /**
     * 一份新的副本(未入库)，用于存入本地关注表
     */
    public SquareFriends getSquareFriends() {
        return new SquareFriends(relationId, userid, nick, head, time, attend);
    }
}
