/*
 * Holds one HTTP outcome: the status code (HttpHelper uses -1 when attempts run out), an optional
 * body stream and optional info text.
 */
package com.belroria.carinternet.net;

import java.io.InputStream;

public class HttpResult {
	public int status;
	public InputStream inputStream;
	public String info;

	public HttpResult() {
	}

	public HttpResult(int status, InputStream inputStream) {
		this.status = status;
		this.inputStream = inputStream;
	}

	public HttpResult(int status, InputStream inputStream, String info) {
		this.status = status;
		this.inputStream = inputStream;
		this.info = info;
	}

}
