package com.belroria.square.entity;

import android.content.Context;

import com.belroria.carinternet.R;
import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 自驾游(游记)的主持人
 */
@Table("t_square_emcee")
public class EmceeEntity extends BaseEntity {

    /** 主持人的用户ID */
    @Column public String eid;
    @Column public String head;
    @Column public String nick;
    /** 当前用户与主持人的关系："1" 已关注，"3" 互相关注，其它未关注 */
    @Column public String attend = "0";
    @Column public String car_model;
    /** 车标地址 */
    @Column public String cbi;
    /** 粉丝数 */
    @Column public String fans = "0";
    /** 1 为车主 */
    @Column public int car_owner;

    public EmceeEntity() {
    }

    public EmceeEntity(JSONObject obj) {
        if (obj == null) {
            return;
        }
        eid = obj.optString("eid");
        head = obj.optString("head");
        nick = obj.optString("nick");
        attend = obj.optString("attend", "0");
        car_model = obj.optString("car_model");
        cbi = obj.optString("cbi");
        fans = obj.optString("fans", "0");
        car_owner = obj.optInt("car_owner");
    }

    /**
     * 由用户资料组成的主持人(游记作者)
     */
    public EmceeEntity(String cbi, String fans, String eid, String nick, String car_model, String head,
                       String attend) {
        this.cbi = cbi;
        this.fans = fans;
        this.eid = eid;
        this.nick = nick;
        this.car_model = car_model;
        this.head = head;
        this.attend = attend;
        this.car_owner = car_model != null && car_model.length() > 0 ? 1 : 0;
    }

    /**
     * 游记页显示的名字：车主后面加"（车主）"
     */
    public String getEmceeNameForIndex(Context context) {
        String name = nick == null ? "" : nick;
        if (car_owner == 1) {
            name += context.getResources().getString(R.string.zjy_info_car_owner);
        }
        return name;
    }
}
