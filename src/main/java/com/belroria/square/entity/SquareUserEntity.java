package com.belroria.square.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 广场用户资料(个人主页、资料页)
 */
public class SquareUserEntity implements Serializable {

    public String uid;
    public String nick;
    /** 头像地址 */
    public String head;
    /** 车标地址 */
    public String logo;
    /** 车品牌 */
    public String brand;
    /** 车型 */
    public String model;
    public String sex;
    /** 生日 yyyy-MM-dd */
    public String birth;
    public String city;
    public String prov;
    public String qq;
    public String wx;
    /** 签名 */
    public String sign;
    /** 关注数 */
    public int attend;
    /** 粉丝数 */
    public int fans;
    /** 发布数 */
    public int pub;
    /** 是否是当前登录用户自己 */
    public boolean isMyself;

    public static SquareUserEntity fromJSON(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        SquareUserEntity entity = new SquareUserEntity();
        entity.uid = obj.optString("uid");
        entity.nick = obj.optString("nick");
        entity.head = obj.optString("head");
        entity.logo = obj.optString("logo");
        entity.brand = obj.optString("brand");
        entity.model = obj.optString("model");
        entity.sex = obj.optString("sex");
        entity.birth = obj.optString("birth");
        entity.city = obj.optString("city");
        entity.prov = obj.optString("prov");
        entity.qq = obj.optString("qq");
        entity.wx = obj.optString("wx");
        entity.sign = obj.optString("sign");
        entity.attend = obj.optInt("attend");
        entity.fans = obj.optInt("fans");
        entity.pub = obj.optInt("pub");
        return entity;
    }
}
