package com.belroria.square.entity;

import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条评论(聊天)
 */
public class SquareChat implements Serializable {

    public String id;
    /** 被回复评论的id，"0"为不是回复 */
    public String tid;
    /** 评论人的用户ID */
    public String fid;
    /** 评论人头像 */
    public String head;
    /** 评论人昵称 */
    public String name;
    /** 评论时间 yyyy-MM-dd HH:mm:ss */
    public String time;
    public String content;
    /** 显示在左边还是右边，由ChatAdapter设置 */
    public int type;

    public SquareChat() {
    }

    /**
     * 当前用户刚发出的一条评论(服务器还没有返回它的id)
     */
    public SquareChat(String text) {
        this.id = "0";
        this.tid = "0";
        this.content = text;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        User user = UserDao.getUser();
        if (user != null) {
            this.fid = user.userid + "";
            this.name = user.username;
            this.head = user.head_image;
        } else {
            this.fid = "0";
        }
        if (UserDao.userEntity != null) {
            this.name = UserDao.userEntity.nick;
            this.head = UserDao.userEntity.head;
        }
    }

    public static SquareChat fromJSON(JSONObject obj) {
        SquareChat chat = new SquareChat();
        if (obj == null) {
            return chat;
        }
        chat.id = obj.optString("id");
        chat.tid = obj.optString("tid", "0");
        chat.fid = obj.optString("fid");
        chat.head = obj.optString("head");
        chat.name = obj.optString("name");
        chat.time = obj.optString("time");
        chat.content = obj.optString("content");
        return chat;
    }
}
