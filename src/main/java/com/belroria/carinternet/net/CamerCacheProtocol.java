/*
 * Overrides Protocol's hooks to fetch cached trip data from the device over HTTP and parse the
 * reply into a distance string and a duration, kept both in seconds and split into hours and
 * minutes.
 */
package com.belroria.carinternet.net;

import com.belroria.carinternet.utils.MyLog;

import java.util.Map;

import org.json.JSONObject;

public class CamerCacheProtocol extends Protocol {
	
	private static final String TAG = CamerCacheProtocol.class.getSimpleName();
	
	private int hour;
	private int minute;
	private int times;
	private String loute;
	
	
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public String getLoute() {
		return loute;
	}
	public void setLoute(String loute) {
		this.loute = loute;
	}
	/**
	 * 处理结果JSON，回填实体
	 */
	@Override
	protected void handleJSON(JSONObject result) {
		// Any non-null "result" member counts as failure, so parsing runs only when the reply has
		// no "result" or a JSON null one.
		if(!result.isNull("result")||result.optString("result").equals("-1")){
			isSuccess = false;
		}else{
			try {
				loute = result.getString("mile");
				// "times" is in seconds: 3725 gives hour 1, minute 2 and times 3725. A missing
				// "mile" or "times" throws and lands in the catch, which marks failure.
				hour = result.getInt("times") / 60 / 60 ;
				minute = result.getInt("times") / 60 % 60;
				times = result.getInt("times");
				isSuccess = true;
			} catch (Exception e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "JSONObject Parse Error!", e);
				isSuccess = false;
			}
			
		}
	}

	/**
	 * 获取URL
	 */
	@Override
	protected String getURL() {
		// The host comes from the carinternet.device.ip system property, with a fixed fallback;
		// port 8080, path /obdcache.
		return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/obdcache";
	}

	/**
	 * 获取请求头
	 */
	@Override
	protected Map<String, String> getHeader() {
		return null;
	}

	/**
	 * 获取参数
	 */
	@Override
	protected JSONObject getParams() throws Exception {
		return null;
	}

}
