/*
 * Asks atb_queryinsurcost for an insurance quote on an order and reports it to a Handler.
 * getHttpEntity posts the order, dates, insurer, fuel type, claim flag, city and certificate
 * fields. When busiFlag is positive it also appends a kindItem array, built from the coverage
 * selections held by InsuranceDao and ordered by kind code. A zero result is wrapped in a
 * QueryInsurance and sent as SUCCESS. A nonzero result sends FAIL with the server's msg text, and
 * a failed request sends FAIL with no payload.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.QueryInsurance;
import com.belroria.insurance.entity.QueryVehicleEntity.Amt;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryInsuranceCostProtocol extends AbstractAsyncProtocol {

	private String TAG = QueryInsuranceCostProtocol.class.getSimpleName();

	private String TOrderNo; // 订单号

	private String userId; // 用户ID
	private String BeginTime; // 商业险保险起期
	public String cityCode; // 城市
	private String taxBeginTime; // 交强险保险起日期
	private int fuelType; // 燃油类型
	private Handler mHandler;
	private int insurerid;
	public static final int SUCCESS = 2000;
	public static final int FAIL = 3000;
	private int traFlag; // 一年内是否赔付
	private String cert_code; // 证件号码
	private String cert_date; // 证件到期日期
	private String cert_owner_id; // 证件持有人id
	/**
	 * Only its sign matters: a value above zero adds kindItem to the request, and zero or less
	 * leaves it out.
	 */
	private int busiFlag;

	public QueryInsuranceCostProtocol(String userId, String tOrderNo,
			int insurerid, String beginTime, String taxBeginTime,
			int fuelType, int traFlag, String cityCode, Handler mHandler,
			String cert_code, String cert_date, String cert_owner_id,
			int busiFlag) {
		this.userId = userId;
		this.TOrderNo = tOrderNo;
		this.BeginTime = beginTime;
		this.taxBeginTime = taxBeginTime;
		this.mHandler = mHandler;
		this.insurerid = insurerid;
		this.fuelType = fuelType;
		this.traFlag = traFlag;
		this.cityCode = cityCode;
		this.cert_date = cert_date;
		this.cert_code = cert_code;
		this.cert_owner_id = cert_owner_id;
		this.busiFlag = busiFlag;
	}

	@Override
	public String getUrl() {
		return "http://api.carinsurance.example/atb_queryinsurcost";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userId);
			jsonObject.put("token", "token");

			jsonObject.put("TOrderNo", TOrderNo);
			jsonObject.put("insurBeginTime", BeginTime);
			jsonObject.put("insurerid", insurerid);
			jsonObject.put("traBeginTime", taxBeginTime);
			jsonObject.put("fuelType", fuelType);
			jsonObject.put("traFlag", traFlag);
			jsonObject.put("cityCode", cityCode);
			jsonObject.put("cert_date", cert_date);
			jsonObject.put("cert_code", cert_code);
			jsonObject.put("cert_owner_id", cert_owner_id);

			// For example, selections {"B": x, "A": y} with busiFlag 1 produce kindItem entries
			// with kindCode "A" first, then "B". A null or empty selection map becomes an empty
			// TreeMap, so kindItem is sent as an empty array.
			if (busiFlag > 0) {
				JSONArray jsonArray = new JSONArray();
				Map<String, Amt> map = InsuranceDao.getSelectKindItem();

				Map<String, Amt> resultMap = sortMapByKey(map);
				if (resultMap == null) {
					resultMap = new TreeMap<String, Amt>();
				}

				Iterator<Map.Entry<String, Amt>> iterator = resultMap
						.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, Amt> entry = iterator.next();

					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("kindCode", entry.getKey());

					// pCode is added only when StringUtils.isEmpty reports it non-empty, while amt
					// and amtLabel are put for every entry.
					if (!StringUtils.isEmpty(entry.getValue().pCode)) {
						jsonObject2.put("pCode", entry.getValue().pCode);
					}

					jsonObject2.put("amt", entry.getValue().value);
					jsonObject2.put("amtLabel", entry.getValue().label);
					jsonArray.put(jsonObject2);
				}
				jsonObject.put("kindItem", jsonArray);
			}

			MyLog.d(TAG, "json=" + jsonObject.toString());
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());

		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	/**
	 * Orders kind codes by String.compareTo, which compares UTF-16 code units. So "10" sorts
	 * before "9", and uppercase letters sort before lowercase.
	 */
	public class MapKeyComparator implements Comparator<String> {

		@Override
		public int compare(String str1, String str2) {

			return str1.compareTo(str2);
		}
	}

	/**
	 * Returns null for a null or empty map, which getHttpEntity replaces with an empty TreeMap.
	 * Otherwise it copies the entries into a new TreeMap and leaves the given map untouched.
	 */
	public Map<String, Amt> sortMapByKey(Map<String, Amt> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}

		Map<String, Amt> sortMap = new TreeMap<String, Amt>(
				new MapKeyComparator());

		sortMap.putAll(map);

		return sortMap;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		Message msg = Message.obtain();
		int result = response.optInt("result");
		// optInt treats a missing result as 0, so such a response is parsed as a quote.
		if (result == 0) {
			QueryInsurance queryInsurance = new QueryInsurance(response);
			msg.obj = queryInsurance;
			msg.what = SUCCESS;
		} else {
			msg.what = FAIL;
			// optString yields an empty string when the server sends no msg. So on FAIL the
			// Handler may get "" from this path and null from onReqFail.
			msg.obj = response.optString("msg");
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "onReqFail: " + throwable);
		Message msg = Message.obtain();
		msg.what = FAIL;
		mHandler.sendMessage(msg);
	}

}
