/*
 * Parses an insurance order detail JSON response into one mutable object tree. fromJson reads the
 * top-level scalar fields and hands the "vehicle", "insurInfo", "applicant", "vehicleOwner" and
 * "insured" objects to the nested beans' own fromJson methods. InsurInfoBean is an inner class
 * that also writes the policy start time into the enclosing vehicleRequestEntity, so it can only
 * be created and parsed through an outer instance. Coverage kinds become a flat list of main
 * items, with riders attached under their parent through KindItemBean.item. The getters then
 * filter that list by class code or reformat fields for display.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceOrderDetailEntity {

    /**
     * Created eagerly, together with insurInfo, vehicleRequestEntity and the three PersonBean
     * fields, so fromJson fills them in place rather than replacing them.
     */
    public VehicleBean vehicle = new VehicleBean();
    public int busiFlag;
    public String msg;
    public int result;
    public int Insurerid;
    public String busiDate;
    public String traDate;
    private String bindMobileNo;
    public InsurInfoBean insurInfo = new InsurInfoBean();
    public PersonBean applicant = new PersonBean();
    private PersonBean vehicleOwner = new PersonBean();
    private PersonBean insured = new PersonBean();
    /**
     * Filled by fromJson from doubles defaulting to 0, each passed through
     * NumberUtil.getFloatFromDoubletRoundHalfUp with 2; the same holds for traRealPrm, taxRealPrm,
     * discount and camPrice.
     */
    public float type1sum;
    public float type2sum;
    public float type3sum;
    public float traRealPrm;
    public float taxRealPrm;
    public float discount;
    public String policyNo; //商业保险单号
    public int needInvoice;
    /**
     * Receives startTime from InsurInfoBean.fromJson, and afterwards the vehicle JSON from the
     * outer fromJson.
     */
    public QueryVehicleRequestEntity vehicleRequestEntity = new QueryVehicleRequestEntity();// 报价用到的对象
    public String policyNoTraff;//交强险单号
    public int camNum;//e保安摄像头数量
    public int bindMobileType;
    public String bindMobileDesc;//绑定服务描述
    public String modelDesc;//报价车型描述
    public String TOrderNo;//支付前先拿到的orderNo
    public float camPrice;//e保安摄像头钱

    /**
     * Every string starts as "" and sex as "M", so an untouched bean prints empty fields and
     * getSex reports male.
     */
    public static class PersonBean {
        public String credentialNo = "";     // 证件号
        public String address = "";          // 住址
        public String email = "";

        public String mobile = "";
        public String name = "";
        public String credentialCode = "";   // 证件类型
        public String zipCode = "";
        public String birth = "";            //出生日期

        public String nationality = "";  //民族
        public String issue = "";    //发证机关
        public String start_date = "";  //身份证有效期起始日期
        public String end_date = "";    //身份证有效截至日期
        public String card_address = ""; //身份证中的地址。
        public String sex = "M";  //性别  F 为女, 其他为男

        public String getCredentialNo() {
            return credentialNo;
        }

        public String getAddress() {
            return address;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * birth is set only by from(String), not by fromJson. The stored text goes through
         * DateUtil.getLong_yyyyMMdd and then DateUtil.getYearMonthDay, so the returned format can
         * differ from the stored one.
         */
        public String getBirth() {
            return DateUtil.getYearMonthDay(DateUtil.getLong_yyyyMMdd(birth));
        }

        public String getStart_date() {

            return start_date;
        }

        public String getEnd_date() {

            return end_date;
        }

        public String getName() {
            return name;
        }

        public String getCredentialCode() {
            return credentialCode;
        }

        /**
         * Only the exact value "F" maps to 女; "M", "", a lowercase "f" or any other value gives 男.
         */
        public String getSex() {
            return "F".equals(sex) ? "女" : "男";
        }

        /**
         * A null object leaves every field as it was. On a non-null object, missing keys yield ""
         * (sex falls back to "M") and overwrite earlier values. The card fields come from
         * differently named keys such as "faddr", "idenddate" and "certauth", and birth is not
         * read here.
         */
        public void fromJson(JSONObject obj) {
            if (obj == null)
                return;
            credentialNo = obj.optString("credentialNo");
            address = obj.optString("address");
            email = obj.optString("email");
            mobile = obj.optString("mobile");
            name = obj.optString("name");
            credentialCode = obj.optString("credentialCode");
            sex = obj.optString("sex", "M");
            zipCode = obj.optString("zipCode");

            nationality = obj.optString("nationality");  //民族
            card_address = obj.optString("faddr");
            end_date = obj.optString("idenddate");    //身份证有效截至日期
            start_date = obj.optString("idstartdate");  //身份证有效期起始日期
            issue = obj.optString("certauth");    //发证机关

        }


        /**
         * Fills one of two field groups, depending on whether the JSON carries a name that
         * StringUtils.isValid accepts. With a name, it fills the holder fields, taking the number
         * from "num" and card_address from "address". Without one, it fills the issuer and the two
         * validity dates, reformatted through DateUtil. Two calls, one with each kind of JSON, are
         * needed to fill both groups. Text that is not valid JSON fails in the JSONObject
         * constructor before any assignment, so it is only logged through MyLog.
         */
        public void from(String str) {
            try {
                JSONObject json = new JSONObject(str);

                if (StringUtils.isValid(json.optString("name"))) {
                    name = json.optString("name");
                    nationality = json.optString("nationality");  //民族
                    credentialNo = json.optString("num");
                    birth = json.optString("birth");
                    card_address = json.optString("address");
                } else {
                    issue = json.optString("issue");
                    start_date = DateUtil.getYearMonthDay(DateUtil.getLong_yyyyMMdd(json.optString("start_date")));
                    end_date = DateUtil.getYearMonthDay(DateUtil.getLong_yyyyMMdd(json.optString("end_date")));
                }


            } catch (Exception e) {
                MyLog.e("InsuranceOrderDetailEntity", "Make JSONObject Exception!", e);
            }
        }

        /**
         * Prints only part of the fields; nationality, start_date, card_address and sex are left
         * out.
         */
        @Override
        public String toString() {
            return "PersonBean{" +
                    "credentialNo='" + credentialNo + '\'' +
                    ", address='" + address + '\'' +
                    ", email='" + email + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", name='" + name + '\'' +
                    ", zipCode='" + zipCode + '\'' +
                    ", credentialCode='" + credentialCode + '\'' +
                    ", birth='" + birth + '\'' +
                    ", issue='" + issue + '\'' +
                    ", end_date='" + end_date + '\'' +
                    '}';
        }
    }

    public static class VehicleBean {
        public String VIN;
        public String engineNo;
        public String mobile;
        public String cityCode;
        public String plate;
        public String name;
        public String cityName;
        public String regDate;
        public String idcard;

        public String getVIN() {
            return VIN;
        }

        public void setVIN(String VIN) {
            this.VIN = VIN;
        }

        public String getEngineNo() {
            return engineNo;
        }

        public void setEngineNo(String engineNo) {
            this.engineNo = engineNo;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        /**
         * Plates that begin with "LS" are masked as "*-*"; any other plate is returned as stored.
         */
        public String getPlate() {
            if (plate.startsWith("LS")) {
                return "*-*";
            } else {
                return plate;
            }
        }

        public void setPlate(String plate) {
            this.plate = plate;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        /**
         * Missing keys become "", so each call overwrites every field, including regDate and
         * idcard, which have no getters.
         */
        public void fromJson(JSONObject obj) {
            VIN = obj.optString("VIN");
            engineNo = obj.optString("engineNo");
            mobile = obj.optString("mobile");
            cityCode = obj.optString("cityCode");
            plate = obj.optString("plate");
            name = obj.optString("name");
            cityName = obj.optString("cityName");
            regDate = obj.optString("regDate");
            idcard = obj.optString("idcard");
        }

        @Override
        public String toString() {
            return "VehicleBean{" +
                    "VIN='" + VIN + '\'' +
                    ", engineNo='" + engineNo + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", cityCode='" + cityCode + '\'' +
                    ", plate='" + plate + '\'' +
                    ", name='" + name + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", idcard='" + idcard + '\'' +
                    '}';
        }
    }

    /**
     * Non-static so that fromJson can write the enclosing entity's vehicleRequestEntity; for the
     * same reason it, DescBean and KindItemBean need an outer instance to be constructed.
     */
    public class InsurInfoBean {

        public String insurBeginTime;
        public String insurEndTime;
        public int lowMile;
        public int highMile;
        public int type;
        public String cert_date;
        public String cert_code;
        public int totalReturnDays;
        public int redPacket;
        public float totalReturnMoney;
        public int rtaFlag;
        /**
         * Holds only top-level entries; a rider whose parent appeared earlier sits in that
         * parent's item field instead. It stays null until fromJson runs, and the three filtering
         * getters iterate it directly.
         */
        public List<KindItemBean> kindItem;
        public List<DescBean> descList;
        /**
         * Rebuilt only when "kindItem" arrives in object form; with the array form it keeps its
         * earlier content.
         */
        private List<String> mileRule = new ArrayList<>();
        public String traffBeginTime;
        public String traffEndTime;
        public double onedayReturnMoney;

        public String getInsurBeginTime() {
            return insurBeginTime;
        }

        public String getInsurEndTime() {
            return insurEndTime;
        }

        public List<KindItemBean> getKindItem() {
            return kindItem;
        }

        /**
         * Builds a new list on every call with the kindClassCode 1 entries in their original
         * order. getOtherKindItem and getCarKindItem do the same for codes 2 and 3. Riders
         * attached through item are never returned by any of the three.
         */
        public List<KindItemBean> getMainKindItem() {
            List<KindItemBean> kindMainItem = new ArrayList<>();
            for (int i = 0; i < kindItem.size(); i++) {
                if (kindItem.get(i).kindClassCode == 1) {
                    kindMainItem.add(kindItem.get(i));
                }
            }
            return kindMainItem;
        }

        public List<KindItemBean> getOtherKindItem() {
            List<KindItemBean> kindOtherItem = new ArrayList<>();
            for (int i = 0; i < kindItem.size(); i++) {
                if (kindItem.get(i).kindClassCode == 2) {
                    kindOtherItem.add(kindItem.get(i));
                }
            }
            return kindOtherItem;
        }

        public List<KindItemBean> getCarKindItem() {
            List<KindItemBean> kindCarItem = new ArrayList<>();
            for (int i = 0; i < kindItem.size(); i++) {
                if (kindItem.get(i).kindClassCode == 3) {
                    kindCarItem.add(kindItem.get(i));
                }
            }
            return kindCarItem;
        }

        /**
         * Maps the integer form of each top-level kindCode, as a string, to its bean. fromJson
         * uses it to find a rider's parent by pCode, and it is kept afterwards.
         */
        public Map<String, KindItemBean> normalKind;

        /**
         * "kindItem" may arrive as an object that wraps mileage, refund, certificate and
         * description data together with the real item array, or directly as that array. Both
         * paths end in the same item loop below.
         */
        public void fromJson(JSONObject obj) {
            insurBeginTime = obj.optString("insurBeginTime");
            insurEndTime = obj.optString("insurEndTime");
            traffBeginTime = obj.optString("traffBeginTime");
            traffEndTime = obj.optString("traffEndTime");
            JSONArray kindArray;
            // Copies the start time into the enclosing entity's quote request.
            vehicleRequestEntity.startTime = obj.optString("insurBeginTime");
            rtaFlag = obj.optInt("rtaFlag");
            JSONObject micbIObj = obj.optJSONObject("kindItem");
            if (micbIObj != null) {
                type = micbIObj.optInt("type");
                lowMile = micbIObj.optInt("lowMile");
                highMile = micbIObj.optInt("highMile");
                // mileRule is cleared before the rules are read, so each parse starts from an empty list.
                mileRule.clear();
                JSONArray arrayMileRule = micbIObj.optJSONArray("mileRule");
                if(arrayMileRule!=null && arrayMileRule.length()>0){
                    for(int i=0;i<arrayMileRule.length();i++){
                        // After the clear, inserting at index i is the same as appending, since i
                        // equals the list size at each step.
                        mileRule.add(i,arrayMileRule.optString(i));
                    }
                }
                onedayReturnMoney = micbIObj.optDouble("onedayReturnMoney", 0);
                // The certificate fields change only when certInfo is present; otherwise they keep
                // earlier values.
                if (null != micbIObj.optJSONObject("certInfo")) {
                    cert_date = micbIObj.optJSONObject("certInfo").optString("cert_date");
                    cert_code = micbIObj.optJSONObject("certInfo").optString("cert_code");
                }
                totalReturnDays = micbIObj.optInt("totalReturnDays", 0);
                redPacket = micbIObj.optInt("redPacket", 0);
                totalReturnMoney = NumberUtil.getFloatFromDoubletRoundHalfUp(micbIObj.optDouble("totalReturnMoney"), 2);
                JSONArray kindArrayList = micbIObj.optJSONArray("descList");
                // Replaced here only in the object form; a missing or empty "descList" yields an
                // empty list.
                descList = new ArrayList<>();
                if (kindArrayList != null && kindArrayList.length() > 0) {
                    for (int j = 0; j < kindArrayList.length(); j++) {
                        JSONObject kindObj = kindArrayList.optJSONObject(j);
                        DescBean descBean = new DescBean(kindObj);
                        descList.add(descBean);
                    }
                }
                kindArray = micbIObj.optJSONArray("kindItem");
            } else {
                kindArray = obj.optJSONArray("kindItem");
            }

            // Both collections are recreated on every parse, so repeated calls do not accumulate
            // items.
            normalKind = new HashMap<>();
            kindItem = new ArrayList<>();
            if (kindArray != null) {
                for (int i = 0; i < kindArray.length(); i++) {
                    KindItemBean kindItemBean = new KindItemBean(kindArray.optJSONObject(i));
                    // An item becomes top-level when its pCode is not valid or no earlier item has
                    // that code; otherwise it becomes that parent's rider. Keys are the int parse
                    // of the code turned back into text. Example: [{kindCode "1"}, {kindCode "21",
                    // pCode "1"}] leaves kindItem with one bean whose item is the second. With the
                    // two in reverse order, both stay top-level. A second rider for the same
                    // parent replaces the first.
                    if (!StringUtils.isValid(kindItemBean.pCode) || normalKind.get(NumberUtil.parseInt(kindItemBean.pCode, 0) + "") == null) {
                        normalKind.put(NumberUtil.parseInt(kindItemBean.kindCode, 0) + "", kindItemBean);
                        kindItem.add(kindItemBean);
                    } else {
                        KindItemBean kindBean = normalKind.get(NumberUtil.parseInt(kindItemBean.pCode, 0) + "");
                        // Reaching this branch means the same lookup just returned a bean, so the
                        // check always passes here. The rider is built afresh from the same JSON
                        // element.
                        if (kindBean != null)
                            kindBean.item = new KindItemBean(kindArray.optJSONObject(i));
                    }


                }
            }

        }

        /**
         * Appends "\n\r" after each rule, including the last: ["a","b"] gives "a\n\rb\n\r", and an
         * empty list gives "".
         */
        public String getMileRule(){
            String ruleDesc ="";
            if(mileRule.size()>0){
                for(int i=0;i<mileRule.size();i++){
                    ruleDesc =ruleDesc+ mileRule.get(i)+"\n\r";
                }
            }
            return ruleDesc;
        }

        @Override
        public String toString() {
            return "InsurInfoBean{" +
                    "insurBeginTime='" + insurBeginTime + '\'' +
                    ", insurEndTime='" + insurEndTime + '\'' +
                    ", kindItem=" + kindItem +
                    '}';
        }
    }

    /**
     * switch is a Java keyword, so the "switch" key is stored in switc. Missing int keys become 0
     * and missing strings "".
     */
    public class DescBean {
        public String deviceName;
        public int devicePrice;
        public int preferPrice;
        public String desc;
        public String url;
        public int switc;

        public DescBean(JSONObject jsonObject) {
            this.deviceName = jsonObject.optString("deviceName");
            this.devicePrice = jsonObject.optInt("devicePrice");
            this.preferPrice = jsonObject.optInt("preferPrice");
            this.desc = jsonObject.optString("desc");
            this.url = jsonObject.optString("url");
            this.switc = jsonObject.optInt("switch");
        }
    }


    /**
     * Missing realPrem or rate become NaN, because optDouble has no default here. item is never
     * set by the constructor; InsurInfoBean.fromJson fills it when a later entry names this one as
     * its pCode.
     */
    public class KindItemBean {
        public String kindCode;
        public int kindClassCode;
        public int prem;
        public int sumLimit;
        public String kindName;
        public double realPrem;
        public double rate;
        public String amt;//保额，是"不限"或者对应实际保额金额
        public String amtLabel; //保额，折合成金额的描述法
        public String pCode;//主险代码
        public KindItemBean item;//附加险对象封装

        public KindItemBean(JSONObject kindObj) {
            this.kindCode = kindObj.optString("kindCode");
            this.kindClassCode = kindObj.optInt("kindClassCode");
            this.prem = kindObj.optInt("prem");
            this.sumLimit = kindObj.optInt("sumLimit");
            this.kindName = kindObj.optString("kindName");
            this.realPrem = kindObj.optDouble("realPrem");
            this.rate = kindObj.optDouble("rate");
            this.amt = kindObj.optString("amt");
            this.amtLabel = kindObj.optString("amtLabel");
            this.pCode = kindObj.optString("pCode");
        }
    }

    public VehicleBean getVehicle() {
        return vehicle;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }


    public InsurInfoBean getInsurInfo() {
        return insurInfo;
    }

    public PersonBean getApplicant() {
        return applicant;
    }

    public PersonBean getVehicleOwner() {
        return vehicleOwner;
    }

    public PersonBean getInsured() {
        return insured;
    }

    public String getBindMobileNo() {
        return bindMobileNo;
    }

    public void setBindMobileNo(String bindMobileNo) {
        this.bindMobileNo = bindMobileNo;
    }

    /**
     * PersonBean.fromJson ignores a null object, so a missing person section keeps its earlier
     * values. The vehicle JSON is read twice, once into vehicle and once into
     * vehicleRequestEntity, and insurInfo is parsed before that second read.
     */
    public void fromJson(JSONObject obj) {

        vehicle.fromJson(obj.optJSONObject("vehicle"));
        msg = obj.optString("msg");
        deviGoodsDesc = obj.optString("deviGoodsDesc");
        busiFlag = obj.optInt("busiFlag");
        result = obj.optInt("result");
        Insurerid = obj.optInt("Insurerid");
        busiDate = obj.optString("busiDate");
        traDate = obj.optString("traDate");
        setBindMobileNo(obj.optString("bindMobileNo"));
        insurInfo.fromJson(obj.optJSONObject("insurInfo"));
        applicant.fromJson(obj.optJSONObject("applicant"));
        vehicleOwner.fromJson(obj.optJSONObject("vehicleOwner"));
        insured.fromJson(obj.optJSONObject("insured"));
        //构建QueryVehicleRequestEntity
        vehicleRequestEntity.fromJson(obj.optJSONObject("vehicle"));
        type1sum = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("type1sum", 0), 2);
        type2sum = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("type2sum", 0), 2);
        type3sum = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("type3sum", 0), 2);
        traRealPrm = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("traRealPrm", 0), 2);
        taxRealPrm = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("taxRealPrm", 0), 2);
        discount = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("discount", 0), 2);
        camPrice = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("camPrice",0),2);
        TOrderNo = obj.optString("TOrderNo");

        policyNo = obj.optString("policyNo");
        needInvoice = obj.optInt("needInvoice");
        policyNoTraff = obj.optString("policyNoTraff");
        bindMobileType = obj.optInt("bindMobileType");
        camNum = obj.optInt("camNum");
        bindMobileDesc = obj.optString("bindMobileDesc");
        modelDesc = obj.optString("modelDesc");
    }
    /**
     * Filled by fromJson from "deviGoodsDesc".
     */
    public String deviGoodsDesc;

    @Override
    public String toString() {
        return "InsuranceOrderDetailEntity{" +
                "vehicle=" + vehicle +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", insurInfo=" + insurInfo +
                ", applicant=" + applicant +
                '}';
    }

    /**
     * Prints a freshly constructed entity, showing the default field values through toString.
     */
    public static void main(String[] args) {
        InsuranceOrderDetailEntity deteil = new InsuranceOrderDetailEntity();
        System.out.println(deteil);
    }
}
