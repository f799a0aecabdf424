/*
 * Wraps one Apache DefaultHttpClient per instance, with a 10 s connect timeout, a 30 s read
 * timeout and the system proxy, and offers GET and POST helpers. The client and HttpContext live
 * as long as the instance, so stored cookies persist across its requests until clearCookies. The
 * retrying methods call single attempts in a loop, pausing after each failure, and report
 * exhaustion as status -1 or a null stream. Single-attempt methods return the body stream only for
 * HTTP 200, except postFile, which returns it for any status.
 */
package com.belroria.carinternet.net;

import android.net.Proxy;

import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpHelper {
	private static final String TAG = HttpHelper.class.getSimpleName();

	/**
	 * 140,000 ms, the wait sendGetSpecial makes before its request.
	 */
	private static final int CAMERA_VIDEO_TIME = 2 * 60 * 1000 + 20 * 1000; // 2min
																			// 20sec
	private static final String HEADER_DEVICE_ID = "device_id";
	private static final String HEADER_TOKEN = "deeper_token";
	private static final String HEADER_PROTOCOL_VERSION = "version";
	private static final String HEADER_IMEI = "client_imei";
	private static final String HEADER_KEY = "key";
	private static final int PROTOCOL_VERSION = 3;

	private static final int CONN_TIMEOUT = 10 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;

	/**
	 * Overwritten by each request, so it only describes the last call made on this instance.
	 */
	private HttpContext localContext;
	private HttpResponse response;
	private DefaultHttpClient httpClient;

	public HttpHelper() {
		HttpParams myParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(myParams, CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(myParams, SO_TIMEOUT);
		// The proxy is read once here; later changes to the system proxy do not reach this client.
		String proxyHost = Proxy.getDefaultHost();
		if (proxyHost != null) {
			myParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
		}
		httpClient = new DefaultHttpClient(myParams);
		localContext = new BasicHttpContext();
	}

	public void clearCookies() {
		httpClient.getCookieStore().clear();
	}

	/**
	 * Send HTTP POST request, retrying until HTTP 200 or the given number of attempts is used up.
	 * 
	 * @param url
	 * @param data
	 * @param times
	 * @param headerMap
	 * @return the HTTP result, or status -1 if every attempt failed
	 */
	public HttpResult sendPost(String url, byte[] data, int times, Map<String, String> headerMap) {
		// Stops at the first HTTP 200. Any other status or an IOException leads to a 500 ms pause,
		// also after the last attempt. With times = 4 and every attempt failing, it makes four
		// requests, sleeps about 2 s and returns status -1; times <= 0 returns -1 at once.
		HttpResult httpResult;
		for (int i = 0; i < times; i++) {
			try {
				httpResult = sendPost(url, data, headerMap);
				if (httpResult.status == HttpURLConnection.HTTP_OK) {
					return httpResult;
				}
			} catch (IOException e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "sendPost Error: total times=" + times + ", request times=" + (i + 1), e);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "sendPost Error: Thread Sleep Exception!", e);
			}
		}
		httpResult = new HttpResult(-1, null);
		return httpResult;
	}

	/**
	 * Same loop as the retrying sendPost: a 500 ms pause after each non-200 or IOException, then
	 * status -1 once times attempts are used. An IOException from a request never reaches the
	 * caller.
	 */
	public HttpResult sendGet(String url, int times) throws IOException {
		HttpResult httpResult;
		for (int i = 0; i < times; i++) {
			try {
				httpResult = sendGet(url);
				if (httpResult.status == HttpURLConnection.HTTP_OK) {
					return httpResult;
				}
			} catch (IOException e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "sendGet Error: total times=" + times + ", request times=" + (i + 1), e);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "sendPost Error: Thread Sleep Exception!", e);
			}
		}
		httpResult = new HttpResult(-1, null);
		return httpResult;
	}

	/**
	 * Blocks the calling thread for CAMERA_VIDEO_TIME, then makes exactly one GET; a non-200 or
	 * IOException becomes status -1. An interrupt cuts the wait short and the request still runs.
	 */
	public HttpResult sendGetSpecial(String url) throws IOException {
		try {
			Thread.sleep(CAMERA_VIDEO_TIME);
		} catch (InterruptedException e) {
			MyLog.printStackTrace(e);
			MyLog.e(TAG, "sendPost Error: Thread Sleep Exception!", e);
		}

		HttpResult httpResult;
		try {
			httpResult = sendGet(url);
			if (httpResult.status == HttpURLConnection.HTTP_OK) {
				return httpResult;
			}
		} catch (IOException e) {
			MyLog.printStackTrace(e);
			MyLog.e(TAG, "sendPost Error: Thread Sleep Exception!", e);
		}
		httpResult = new HttpResult(-1, null);
		return httpResult;
	}

	/**
	 * Adds the device_id and protocol version headers and always attaches data as the body.
	 */
	public HttpResult sendPost(String url, byte[] data) throws ClientProtocolException, IOException {
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		HttpPost httpPost = new HttpPost(url);
		response = null;
		httpPost.setHeader(HEADER_DEVICE_ID, DeviceUtil.getStbId());
		httpPost.setHeader(HEADER_PROTOCOL_VERSION, String.valueOf(PROTOCOL_VERSION));
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setEntity(new ByteArrayEntity(data));
		response = httpClient.execute(httpPost, localContext);
		InputStream inputStream = null;
		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			inputStream = response.getEntity().getContent();
		} else {
			inputStream = null;
		}
		return new HttpResult(response.getStatusLine().getStatusCode(), inputStream);
	}

	/**
	 * Sends only Content-Type plus the caller's headers, and setHeader lets the map replace
	 * Content-Type. headerMap must not be null, since it is iterated. The body is attached only
	 * when data has more than 2 bytes, so "{}" goes out as a POST with no body.
	 */
	private HttpResult sendPost(String url, byte[] data, Map<String, String> headerMap)
			throws ClientProtocolException, IOException {
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		HttpPost httpPost = new HttpPost(url);
		response = null;
		httpPost.setHeader("Content-Type", "application/json");
		for (String key : headerMap.keySet()) {
			httpPost.setHeader(key, headerMap.get(key));
		}
		if (data != null && data.length > 2) {
			httpPost.setEntity(new ByteArrayEntity(data));
		}

		response = httpClient.execute(httpPost, localContext);
		InputStream inputStream = null;
		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			inputStream = response.getEntity().getContent();
		} else {
			inputStream = null;
		}
		return new HttpResult(response.getStatusLine().getStatusCode(), inputStream);
	}

	/**
	 * Send Http Get
	 * 
	 * @param url
	 * @return the status code, with the response body stream on HTTP 200
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpResult doGet(String url) throws ClientProtocolException, IOException {
		// Unlike sendGet, it leaves the cookie policy as last set on the shared client and logs
		// nothing.
		HttpGet httpGet = new HttpGet(url);
		response = httpClient.execute(httpGet, localContext);
		InputStream inputStream = null;
		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			inputStream = response.getEntity().getContent();
		} else {
			inputStream = null;
		}
		return new HttpResult(response.getStatusLine().getStatusCode(), inputStream);
	}

	public HttpResult sendGet(String url) throws ClientProtocolException, IOException {
		// Setting the policy on the shared client params also affects later doGet calls on this
		// instance.
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		HttpGet httpGet = new HttpGet(url);
		response = null;
		response = httpClient.execute(httpGet, localContext);
		InputStream inputStream = null;
		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			inputStream = response.getEntity().getContent();
		} else {
			inputStream = null;
		}
		MyLog.d(TAG, "----SendGet URL:" + url);
		MyLog.d(TAG, "----StatusCode :" + response.getStatusLine().getStatusCode());
		return new HttpResult(response.getStatusLine().getStatusCode(), inputStream);
	}

	/**
	 * Returns the body stream on the first HTTP 200. Failed attempts pause 1500 ms, and null comes
	 * back after times attempts, so callers must check for null.
	 */
	public InputStream sendGetInputStream(String url, int times) throws IOException {
		for (int i = 0; i < times; i++) {
			try {
				httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
				HttpGet httpGet = new HttpGet(url);
				response = httpClient.execute(httpGet, localContext);

				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					return response.getEntity().getContent();
				}
			} catch (IOException e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "sendGet Error: total times=" + times + ", request times=" + (i + 1), e);
			}
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "sendPost Error: Thread Sleep Exception!", e);
			}
		}
		return null;
	}

	/**
	 * Sends the file as a binary/octet-stream body with fileName and hasStream=1 headers. The body
	 * stream is returned whatever the status, so callers must check status before reading it.
	 */
	public HttpResult postFile(String url, File file) throws IOException {
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader(HEADER_DEVICE_ID, DeviceUtil.getStbId());
		httpPost.setHeader(HEADER_PROTOCOL_VERSION, String.valueOf(PROTOCOL_VERSION));
		FileEntity entity = new FileEntity(file, "binary/octet-stream");
		httpPost.setEntity(entity);

		httpPost.addHeader("fileName", file.getName());
		httpPost.addHeader("hasStream", "1");
		response = httpClient.execute(httpPost, localContext);
		return new HttpResult(response.getStatusLine().getStatusCode(), response.getEntity().getContent());
	}
}
