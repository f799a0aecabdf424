/*
 * Asks the device to merge recorded video between two time strings and returns the reply body as
 * text, setting isSuccess as a side effect. iszb chooses between one request after a long wait and
 * a normal GET retried up to HTTP_RETRY_TIMES times.
 */
package com.belroria.carinternet.net;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.IOUtils;
import com.belroria.carinternet.utils.MyLog;

public class DownUrlCamerProtocol {
	public String start_time;
	public String end_time;
	public boolean isSuccess = false;
	public boolean iszb = false;
	
	public static final int HTTP_RETRY_TIMES = 4;


	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public boolean isIszb() {
		return iszb;
	}

	public void setIszb(boolean iszb) {
		this.iszb = iszb;
	}

	/**
	 * isSuccess is false only when an exception is thrown. A non-200 or exhausted retry yields a
	 * null stream, which becomes "" with isSuccess still true. Bytes are decoded with the platform
	 * default charset.
	 */
	public String execute() {
		HttpHelper request = new HttpHelper();
		String r = "";
		try {
			MyLog.d(getClass().getSimpleName(), "Action begnin: " + getURL());
			MyLog.d("-----DownUrl----", "----下载视频的url----" + getURL());
			HttpResult httpResult;
			if(iszb){
				httpResult = request.sendGetSpecial(getURL());
			}else{
				httpResult = request.sendGet(getURL(),HTTP_RETRY_TIMES);
			}
			byte[] result;
			if (httpResult.inputStream == null) {
				result = "".getBytes();
			} else {
				result = IOUtils.toByteArray(httpResult.inputStream);
			}

			r = new String(result);
			isSuccess = true;
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			isSuccess = false;
			MyLog.e(getClass().getSimpleName(), "Action failed: " + e.getMessage(), e);
		}

		return r;
	}

	private String getURL() {
		// The start and end times are inserted as given, and audio=1 is always sent.
		return "http://" + Constant.IP + ":18080/mergefile?starttime=" + getStart_time() + "&endtime=" + getEnd_time() + "&audio=1";
	}

}
