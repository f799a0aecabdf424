/*
 * Parses one exchangeable goods item from a JSON object into read-only fields and a list of rule
 * strings; fromJSON is the only writer, and the getters return the values unchanged.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZHExcGoodsEntity extends BaseEntity {

    private String googsid;
    private int equalto;
    private int incrday;
    private int type;
    private float rate;
    private String name;
    private String url;
    private String goodsdesc;

    private List<String> rule = new ArrayList<>();

    public static ZHExcGoodsEntity fromJSON(JSONObject obj) {
        ZHExcGoodsEntity entity = new ZHExcGoodsEntity();
        entity.equalto = obj.optInt("equalto");
        entity.incrday = obj.optInt("incrday");
        entity.type = obj.optInt("type");
        // Unlike the rate in ZHCacheBackEntity, this one goes through NumberUtil with a scale
        // argument of 2.
        entity.rate = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("rate", 0.00), 2);
        // The JSON key is goodsid, while the field and its getter are spelled googsid.
        entity.googsid = obj.optString("goodsid");
        entity.name = obj.optString("name");
        entity.url = obj.optString("url");
        entity.goodsdesc = obj.optString("goodsdesc");

        // Each rule is inserted at index i in order, which on the initially empty list is the same
        // as appending. An absent or empty rule array leaves the list empty, so getRule never
        // returns null.
        JSONArray ruleArray = obj.optJSONArray("rule");
        if (ruleArray != null && ruleArray.length() > 0) {
            for (int i = 0; i < ruleArray.length(); i++) {
                entity.rule.add(i, ruleArray.optString(i));
            }
        }

        return entity;
    }

    public String getGoogsid() {
        return googsid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public float getRate() {
        return rate;
    }

    public int getIncrday() {
        return incrday;
    }

    public int getEqualto() {
        return equalto;
    }

    public int getType() {
        return type;
    }

    public List<String> getRule() {
        return rule;
    }
}
