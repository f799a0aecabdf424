package com.belroria.carinternet.net;

import com.belroria.carinternet.utils.IOUtils;
import com.belroria.carinternet.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Synchronous JSON request over HttpHelper. execute() blocks the calling thread: with no params
 * (getParams() returns null) it sends a GET to getURL(), otherwise it POSTs the params as JSON with
 * the headers from getHeader(). A 200 reply is parsed as a JSONObject and passed to handleJSON,
 * which sets isSuccess; any failure before that leaves isSuccess false.
 */
public abstract class Protocol {
	public static final int HTTP_RETRY_TIMES = 3;

	public boolean isSuccess = false;

	/**
	 * 处理结果JSON
	 */
	protected abstract void handleJSON(JSONObject result);

	/**
	 * 获取URL
	 */
	protected abstract String getURL();

	/**
	 * 获取请求头，可以为null
	 */
	protected abstract Map<String, String> getHeader();

	/**
	 * 获取参数，为null时发GET请求
	 */
	protected abstract JSONObject getParams() throws Exception;

	public void execute() {
		isSuccess = false;
		HttpHelper request = new HttpHelper();
		try {
			MyLog.d(getClass().getSimpleName(), "Action begin: " + getURL());
			JSONObject params = getParams();
			HttpResult httpResult;
			if (params == null) {
				httpResult = request.sendGet(getURL(), HTTP_RETRY_TIMES);
			} else {
				Map<String, String> header = getHeader();
				if (header == null) {
					header = new HashMap<String, String>();
				}
				httpResult = request.sendPost(getURL(), params.toString().getBytes("UTF-8"), HTTP_RETRY_TIMES, header);
			}
			if (httpResult.inputStream == null) {
				MyLog.e(getClass().getSimpleName(), "Action failed: status " + httpResult.status);
				return;
			}
			String body;
			try {
				body = new String(IOUtils.toByteArray(httpResult.inputStream), "UTF-8");
			} finally {
				httpResult.inputStream.close();
			}
			handleJSON(new JSONObject(body));
		} catch (Exception e) {
			isSuccess = false;
			MyLog.e(getClass().getSimpleName(), "Action failed: " + e.getMessage(), e);
		}
	}
}
