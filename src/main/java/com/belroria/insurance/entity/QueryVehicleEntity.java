/*
 * Parses a vehicle-query JSON response into vehicle fields and a set of insurance kind items. Each
 * ordinary kind item goes into one of three lists according to its kindType. An item whose amtFlag
 * is SWITCH is not listed; instead a kidItemSwitch copy of it is attached to the earlier item
 * whose id equals its pid. A temporary id-to-item map links the two during parsing and is then
 * dropped.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryVehicleEntity extends BaseEntity {
    public static String TAG = "QueryVehicleEntity";
    public String lastTraEnd;
    public String brand;
    public String code;
    public String lastBusEnd;
    public String TOrderNo;
    public String marketValue;
    public String modelName;
    public int ivid;
    public String series;
    /**
     * rtaFlag, busiFlag, isNewCar, carEntities, traffBeginTime, insurBeginTime and sex are never
     * read from JSON, so they keep these defaults (or null) until other code assigns them.
     */
    public int rtaFlag = 1;
    public int busiFlag = 1;
    public String genPlate;
    public List<CarEntity> carEntities;
    public List<KindItem> kindList;
    public List<KindItem> kindMainList;
    public List<KindItem> taxList;
    public boolean isNewCar = false;
    public String traffBeginTime;
    public String insurBeginTime;
    public String sex;

    /**
     * Filled only inside the constructor loop and reset to null afterwards, so it is null on every
     * constructed instance.
     */
    public Map<Integer, KindItem> normalKind;

    /**
     * One selectable amount option; pCode is set only by the three-argument constructor.
     */
    public static class Amt {


        public Amt(JSONObject o) {
            label = o.optString("label");
            value = o.optString("value");
        }

        public Amt(String label, String value, String pCode) {
            this.label = label;
            this.value = value;
            this.pCode = pCode;
        }

        public String label;
        public String value;
        public String pCode;
    }

    public static class KindItem {
        public int optionLen;
        public int pid;
        public String kindName;
        public String desc;
        public int order;
        public String kindKey;
        public String kindCode;
        public int coverFlag;
        public String amtFlag;
        public String defaultAmt;
        public List<Amt> amtList;
        public kidItemSwitch kidItemSwitch;
        public int kindType;
        public int kindClass;
        public int id;
        public int main;
        public String seatNum;
        public String recommend;
        public int aboutSeat;

        /**
         * Missing keys fall back to -1 for pid, coverFlag, id and aboutSeat, to 0 for the other
         * ints, and to empty strings for strings.
         */
        public KindItem(JSONObject o) {
            optionLen = o.optInt("optionLen", 0);
            pid = o.optInt("pid", -1);
            kindName = o.optString("kindName");
            kindKey = o.optString("kindKey");
            kindCode = o.optString("kindCode");
            kindClass = o.optInt("kindClass");
            kindType = o.optInt("kindType");
            defaultAmt = o.optString("defaultAmt");
            coverFlag = o.optInt("coverFlag", -1);
            id = o.optInt("id", -1);
            aboutSeat = o.optInt("aboutSeat", -1);
            desc = o.optString("desc");
            // amtList is built only when amtFlag is exactly SELECT and an amtList array exists,
            // with one Amt per element in array order; otherwise it stays null.
            if ((amtFlag = o.optString("amtFlag")).equals("SELECT")) {
                JSONArray amtList = o.optJSONArray("amtList");
                if (amtList != null) {
                    this.amtList = new ArrayList<>();
                    for (int i = 0; i < amtList.length(); i++) {
                        this.amtList.add(new Amt(amtList.optJSONObject(i)));
                    }
                }
            }
            seatNum = o.optString("seatNum");
            recommend = o.optString("recommend");
            main = o.optInt("main");

        }
    }

    public static class kidItemSwitch {
        public int optionLen;
        public int pid;
        public String kindName;
        public String kindCode;
        public int coverFlag;
        public int id;

        public kidItemSwitch(KindItem kindItem) {
            optionLen = kindItem.optionLen;
            pid = kindItem.pid;
            kindName = kindItem.kindName;
            kindCode = kindItem.kindCode;
            coverFlag = kindItem.coverFlag;
            id = kindItem.id;
        }
    }

    public static final String SWITCH = "SWITCH";

    public QueryVehicleEntity(JSONObject o) {
        lastTraEnd = o.optString("lastTraEnd");
        brand = o.optString("brand");
        code = o.optString("code");
        lastBusEnd = o.optString("lastBusEnd");
        TOrderNo = o.optString("TOrderNo");
        marketValue = o.optString("marketValue");
        modelName = o.optString("modelName");
        ivid = o.optInt("ivID");
        series = o.optString("series");
        genPlate = o.optString("genPlate");
        /*******************************险种列表解析********************************/
        JSONArray kindItem = o.optJSONArray("kindItem");
        // With no kindItem array, all three lists stay null rather than empty.
        if (kindItem != null) {
            kindList = new ArrayList<>();
            kindMainList = new ArrayList<>();
            taxList = new ArrayList<>();
            normalKind = new HashMap<>();
            KindItem kindItemm;
            for (int i = 0; i < kindItem.length(); i++) {
                kindItemm = new KindItem(kindItem.optJSONObject(i));
                // The parent must come earlier in the array. For [id 5, SWITCH pid 5] the switch
                // is attached to item 5, but for [SWITCH pid 5, id 5] it is dropped. A second
                // SWITCH for the same parent replaces the first.
                if (kindItemm.amtFlag.equals(SWITCH)) {
                    KindItem masterItem;
                    if ((masterItem = normalKind.get(kindItemm.pid)) != null) {
                        masterItem.kidItemSwitch = new kidItemSwitch(kindItemm);
                    }
                } else {
                    // Values 1 and 2 pick the main and regular lists; any other value, including
                    // the default 0, goes to taxList. A duplicate id replaces the earlier map
                    // entry.
                    if (kindItemm.kindType == 1) {
                        kindMainList.add(kindItemm);
                    } else if (kindItemm.kindType == 2) {
                        kindList.add(kindItemm);
                    } else {
                        taxList.add(kindItemm);
                    }
                    normalKind.put(kindItemm.id, kindItemm);
                }
            }
            normalKind = null;
        }
    }
}
