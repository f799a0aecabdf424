package com.belroria.carinternet.net;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.IOUtils;
import com.belroria.carinternet.utils.MyLog;

/**
 * 向摄像头取直播地址：GET http://<ip>:18080/cmlive，回复为文字 "k=<协议>&k=<端口/路径>"
 * (如 "type=rtmp&url=8099/live")，调用方拼成 协议://ip:端口/路径。
 * 不给ip时用 Constant.IP(当前摄像头)。execute() 阻塞调用线程。
 */
public class ZBUrlCameraProtocol {
	public boolean isSuccess = false;
	private String ip;

	public static final int HTTP_RETRY_TIMES = 3;

	public ZBUrlCameraProtocol() {
		this(null);
	}

	public ZBUrlCameraProtocol(String ip) {
		this.ip = ip;
	}

	/**
	 * isSuccess means only that no exception was thrown. A non-200 response gives "" with
	 * isSuccess still true, as in DownUrlCamerProtocol.
	 */
	public String execute() {
		HttpHelper request = new HttpHelper();
		String r = "";
		try {
			MyLog.d(getClass().getSimpleName(), "Action begin: " + getURL());
			HttpResult httpResult = request.sendGet(getURL(), HTTP_RETRY_TIMES);
			byte[] result;
			if (httpResult.inputStream == null) {
				result = "".getBytes();
			} else {
				result = IOUtils.toByteArray(httpResult.inputStream);
			}
			r = new String(result, "UTF-8").trim();
			isSuccess = true;
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			isSuccess = false;
			MyLog.e(getClass().getSimpleName(), "Action failed: " + e.getMessage(), e);
		}
		return r;
	}

	private String getURL() {
		return Constant.HTTP_PRE + (ip != null ? ip : Constant.IP) + Constant.HTTP_CONNECT_1 + Constant.PORT_18080
				+ Constant.HTTP_CONNECT_3 + Constant.ZB_URL;
	}
}
