/*
 * Parses an insurance quote response into rounded premium and refund figures, mileage rules,
 * coverage items and devices. Coverage items are sorted by kindClassCode into main (1) and
 * additional (2) lists, and a map keyed by kindCode attaches a composite item's child to its
 * parent through pCode. The descList array is read twice, once for the first desc text and once as
 * the device list.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.utils.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报价信息
 */
public class QueryInsurance {
	public float taxRealPrm; // 交强险保费
	public float traRealPrm; // 传统车险保费
	public float realPrm; // 车险保费
	public float discount; // 优惠
	public int type; // 报价类型
	public int redPacket;// 0：不显示 1：显示红包
	public int highMile;// 里程数
	public int lowMile;
	public String traditionDesc; // 商业险说明
	public String deviGoodsDesc; // 红包说明
	public int totalReturnDays;// 总返还天数
	public float prm;// 总保费
	public float r_sumFjx; // 车险总分红额度
	public float onedayReturnMoney; // 单日保费
	public float sumNoAllCanyu; // 分红不全参与合计分红额度
	public float type1sum;
	public float type2sum;
	public float type3sum;
	public float totalReturnMoney;
	public float threshold;
	public String desc;
	public List<kindItem> kindItems;
	public List<kindItem> kindMainItems;
	public Map<String, kindItem> normalKind;
	public List<Device> deviceList;
	/**
	 * Private, and exposed only as one joined string through getMileRule.
	 */
	private List<String> mileRule;
	/**
	 * Sum of prem over class 1 items.
	 */
	public int calculationPrm;// 主险保费总和
	
	public String insureBeginTime;// 保险起期
	public String insureEndTime;// 保险止期
	public String traBeginTime;// 评估报价起期
	public String traEndTime; // 评估报价止期
	public int busiFlag;
	public int traFlag;
	
	public QueryInsurance(JSONObject json){
		
		// Created first so that getMileRule works even when the response has no mileRule array.
		mileRule = new ArrayList<String>();
		
		// Each amount defaults to 0.0 when absent and goes through NumberUtil with two decimal
		// places.
		taxRealPrm = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("taxRealPrm",0.0), 2);
		traRealPrm = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("traRealPrm",0.0), 2);
		realPrm = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("realPrm",0.0), 2);
		discount = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("discount",0.0), 2);
		threshold = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("threshold",0.0), 2);
		type = json.optInt("type");
		redPacket = json.optInt("redPacket");
		highMile = json.optInt("highMile");
		lowMile = json.optInt("lowMile");
		traditionDesc = json.optString("traditionDesc");
		deviGoodsDesc = json.optString("deviGoodsDesc");
		//mileRule
		JSONArray arrayRule = json.optJSONArray("mileRule");
		if(arrayRule!=null&&arrayRule.length()>0){
			for(int i = 0;i<arrayRule.length();i++){
				// Index i always equals the current size, so this appends in array order.
				mileRule.add(i, arrayRule.optString(i));
			}
		}
		totalReturnDays = json.optInt("totalReturnDays",0);
		prm = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("prm",0.0), 2);
		r_sumFjx = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("r_sumFjx",0.0), 2);
		onedayReturnMoney = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("onedayReturnMoney",0.0), 2);
		sumNoAllCanyu = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("sumNoAllCanyu",0.0), 2);
		type1sum = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("type1sum",0.0), 2);
		type2sum = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("type2sum",0.0), 2);
		type3sum = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("type3sum",0.0), 2);
		// Unlike its neighbours, this read has no default, so an absent key passes NaN on.
		totalReturnMoney = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("totalReturnMoney"), 2);
		
		JSONArray descArray =  json.optJSONArray("descList");
		if(descArray!=null&&descArray.length()>0){
			// Only the first descList entry supplies desc.
			JSONObject obj = descArray.optJSONObject(0);
			desc = obj.optString("desc");
		}
		JSONArray array = json.optJSONArray("kindItem");
		kindItem item;
		// The three collections stay null when kindItem is absent or empty, so callers must check
		// before use.
		if(array!=null&&array.length()>0){
			kindItems = new ArrayList<QueryInsurance.kindItem>();
			kindMainItems = new ArrayList<QueryInsurance.kindItem>();
			normalKind = new HashMap<String, QueryInsurance.kindItem>();
			for (int i = 0;i<array.length();i++) {
				item = new kindItem(array.optJSONObject(i));
				// 属于已有组合险的子项挂到该组合险下
				if (normalKind.get(item.pCode)!=null) {
					kindItem itemC=normalKind.get(item.pCode);
					if (itemC!=null) {
						itemC.item=new kindItem(array.optJSONObject(i));
					}
					continue;
				}
				// A repeated kindCode replaces the earlier map entry, though both items remain in
				// their lists.
				normalKind.put(item.kindCode, item);
				// Items of any class other than 1 or 2 stay only in normalKind.
				if(item.kindClassCode==1){
					kindMainItems.add(item);
					// For example, main items with prem 300 and 500 give calculationPrm 800.
					calculationPrm+=item.prem;
				}else
				if(item.kindClassCode==2){
					kindItems.add(item);
				}
			}
		}
		JSONArray deviceArray = json.optJSONArray("descList");
		// deviceList is null when descList is absent and an empty list when it is empty.
		if(deviceArray!=null){
			deviceList = new ArrayList<QueryInsurance.Device>();
			for(int i = 0;i<deviceArray.length();i++){
				Device itemC=new Device(deviceArray.optJSONObject(i));
				deviceList.add(itemC);
			}
		}
	}
	
	/**
	 * Appends "\n\r" after every rule, e.g. rules "a" and "b" give "a\n\rb\n\r", and no rules give
	 * "".
	 */
	public String getMileRule(){
		String ret = "";
		if(mileRule.size()>0){
			for(int i = 0;i< mileRule.size();i++){
				ret = ret + mileRule.get(i) + "\n\r";
			}
		}
		return ret ;
	}
	
	public static class kindItem{
		public String kindName; // 险种名称
		public String kindCode;// 险种代码
		public int kindClassCode;// 险种类代码
		public float  realPrem;// 勾选险种保费
		public float rate;// 险种费率
		public String amt;// 保额
		public String amtLabel;// 保费描述
		public int prem;// 险种折后保费
		public String pCode;// 组合险code
		/**
		 * Holds the single composite child attached by the QueryInsurance constructor, or null.
		 */
		public kindItem item;
		public kindItem(JSONObject json){
			kindName = json.optString("kindName");
			kindCode = json.optString("kindCode");
			kindClassCode = json.optInt("kindClassCode");
			realPrem = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("realPrem",0.0), 2);
			rate = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("rate",0.0), 2);
			amt = json.optString("amt");
			amtLabel = json.optString("amtLabel");
			prem = json.optInt("prem");
			pCode = json.optString("pCode");
		}
	}
	
	/**
	 * One descList entry read as a device, where missing keys give empty strings and prices 0.
	 */
	public static class Device{
		public String deviceName;
		public int devicePrice;
		public String desc;
		public int preferPrice;
		public Device(JSONObject json){
			deviceName = json.optString("deviceName");
			desc = json.optString("desc");
			devicePrice = json.optInt("devicePrice");
			preferPrice = json.optInt("preferPrice");
		}
	}

	
}
