/*
 * Represents one balance movement parsed from JSON, with constant sets for the entry's direction
 * (income), review state (status) and kind (type). fromJSON fills every field, using -1 for a
 * missing type or income and 0 for a missing status. getMoney takes its sign from income, and
 * getDetailUrl builds a detail address from the logged-in user id held in Deeper and this entry's
 * id.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;

import java.util.Comparator;

import org.json.JSONObject;

public class ZHInoutEntity extends BaseEntity implements Comparator {

    public static final int INCOME_TYPE_OUT = 0;
    public static final int INCOME_TYPE_IN = 1;

    /**
     * Values of the status field; a missing status reads as INCOME_STATUS_ING.
     */
    public static final int INCOME_STATUS_ING = 0;
    public static final int INCOME_STATUS_SUCCESS = 1;
    public static final int INCOME_STATUS_FAIL = 2;

    public static final int TYPE_INCOME_BROKERAGE = 1; // 佣金
    public static final int TYPE_INCOME_DISCOUNT = 2; // 优惠
    public static final int TYPE_INCOME_RETURN = 3; // 退回
    public static final int TYPE_OUTGO_ALIPAY = 4; // 支付宝
    public static final int TYPE_OUTGO_BANK = 5; // 银行
    public static final int TYPE_OUTGO_BUY = 6; // 购买
    public static final int TYPE_RED_BACK = 7; // 红包
    public static final int TYPE_BANK_BACK = 8; //银行卡回退
    public static final int TYPE_ALIPAY_BACK = 9; //支付宝回退
    public static final int TYPE_TRIAL_BACK = 10;
    public static final int TYPE_REWARD_BACK = 11; //奖励金回退
    public static final int TYPE_DEPOSIT_BACK = 12; //保证金回退
    public static final int TYPE_MILE_BACK = 13;
    public static final int TYPE_TRIAL_DEPOSIT_BACK = 14;
    public static final int TYPE_TRIAL_RED = 15;

    public int id;
    public String time;
    public float money;
    public String plate;
    /** -1 when missing **/
    public int type;
    /** 0:支出； 1：收入 **/
    public int income;
    /**  0审核中， 1审核成功, 2审核失败。 **/
    public int status;
    public String stopDate;
    /**
     * Kept as preformatted text from StringUtils.getMoneyFromDouble, unlike money, which stays a
     * float and is formatted when read.
     */
    public String balance;

    public static ZHInoutEntity fromJSON(JSONObject obj) {
        ZHInoutEntity entity = new ZHInoutEntity();
        entity.id = obj.optInt("id");
        entity.time = obj.optString("time");
        entity.money = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("money", 0.00), 2);
        entity.balance = StringUtils.getMoneyFromDouble(obj.optDouble("balance", 0), 2);
        entity.plate = obj.optString("plate");
        entity.stopDate = obj.optString("stopDate");
        entity.type = obj.optInt("type", -1);
        entity.income = obj.optInt("income", -1);
        entity.status = obj.optInt("status", 0);
        return entity;
    }

    /**
     * An income of 0 yields StringUtils.getMoneyFormat text prefixed with a minus, and 1 yields it
     * prefixed with a plus. Any other value, including the -1 used for a missing income, falls
     * back to String.valueOf, so money 12.5 gives "12.5" with no sign.
     */
    public String getMoney() {
        String ret;
        switch (income) {
            case INCOME_TYPE_OUT:
                ret = "-" + StringUtils.getMoneyFormat(money);
                break;
            case INCOME_TYPE_IN:
                ret = "+" + StringUtils.getMoneyFormat(money);
                break;
            default:
                ret = String.valueOf(money);
                break;
        }

        return ret;
    }

    /**
     * Reads Deeper.curLoginUserId at call time, so the address reflects whoever is logged in when
     * it is built, not when the entry was parsed.
     */
    public String getDetailUrl() {
        return "http://i.auto.example//atb_inoutdetail?userid=" + Deeper.curLoginUserId + "&token=t&id=" + id;
    }

    @Override
    public int compare(Object o, Object o2) {
        return 0;
    }
}
