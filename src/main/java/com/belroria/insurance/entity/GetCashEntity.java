package com.belroria.insurance.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**提现账号信息
 */
@Table("t_cash_entity")
public class GetCashEntity extends BaseEntity implements Comparable<GetCashEntity>,Serializable {
    public static final int ZFB=0;//支付宝
    public static final int BANK=1;//普通银行卡
    public static final int BANK_CODE_ZG=104;//中行
    public static final int BANK_CODE_JT=301;//交通
    public static final int BANK_CODE_MS=305;//民生
    public static final int BANK_CODE_HX=304;//华夏
    public static final int BANK_CODE_GD=303;//光大
    public static final int BANK_CODE_ZS=308;//招商
    public static final int BANK_CODE_XY=309;//兴业
    public static final int BANK_CODE_GF=306;//广发
    public static final int BANK_CODE_PA=410;//平安
    public static final int BANK_CODE_PF=310;//浦发
    public static final int BANK_CODE_ZX=302;//中信
    public static final int BANK_CODE_GS=102;//工行
    public static final int BANK_CODE_JS=105;//建行
    @Column
    public String orderId;//订单id
    @Column
    public int item_id;//提现动作id
    @Column
    public int bank_id;//银行id
    @Column
    public String userid;// 用户编号
    @Column
    public int channel;// 提现渠道
    @Column
    public String account;// 提现账号
    @Column
    public String name;// 提现姓名
    @Column
    public String bank;// 开户银行
    @Column
    public String reason;
    @Column
    public String time;
    @Column
    public int stat;
    @Column
    public float money;
    @Column
    public String bank_branch;
    @Column
    public String bank_address;
    @Column
    public String payer;
    @Column
    public String iccard;//一卡通
    @Column
    public int bank_icon;//图标int
    @Column
    public long updateTime;

    /**
     * updateTime is stamped with the current time when the object is built.
     */
    public GetCashEntity(String userid, int channel, String account, String name, String bank) {
        this.userid = userid;
        this.channel = channel;
        this.account = account;
        this.name = name;
        this.bank = bank;
        this.updateTime = DateUtil.getNowTime();
    }
    public GetCashEntity() {
    }

    /**
     * JSON keys differ from field names: username→name, method→channel, bankID→bank_id,
     * bankName→bank, subBranch→bank_branch. A withdrawal record also carries orderId, time,
     * stat, money, payer and reason; userid stays unset.
     */
    public static GetCashEntity fromJSON(JSONObject obj){
       GetCashEntity getCashEntity=new GetCashEntity();
       getCashEntity.name=obj.optString("username");
       getCashEntity.account=obj.optString("account");
       getCashEntity.iccard=obj.optString("iccard");
       getCashEntity.channel=obj.optInt("method");
       getCashEntity.bank_id=obj.optInt("bankID");
       getCashEntity.item_id=obj.optInt("item_id");
       getCashEntity.bank=obj.optString("bankName");
       getCashEntity.bank_branch=obj.optString("subBranch");
       // Province and city are joined with "_", e.g. "A" and "B" give "A_B". If both are missing
       // the result is just "_". The key is read as spelled, "privince".
       getCashEntity.bank_address=obj.optString("privince")+"_"+obj.optString("city");
       getCashEntity.orderId=obj.optString("orderId");
       getCashEntity.time=obj.optString("time");
       getCashEntity.stat=obj.optInt("stat");
       getCashEntity.money=(float)obj.optDouble("money",0);
       getCashEntity.payer=obj.optString("payer");
       getCashEntity.reason=obj.optString("reason");
       getCashEntity.updateTime = DateUtil.getNowTime();
       return getCashEntity;
    }

    @Override
    public int compareTo(GetCashEntity another) {

        // Sorts by time text in descending order. Both entities need a non-null time; fromJSON
        // sets it ("" when absent).
        return another.time.compareTo(time);
    }


}
