/*
 * Holds a Context and a Handler, but its background step throws a RuntimeException with a fixed
 * message, so executing the task always fails without producing a result.
 */
package com.belroria.carinternet.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public class HistoryImageThread extends AsyncTask {
	private static final String TAG = HistoryImageThread.class.getSimpleName();

	@SuppressWarnings("unused")
	private Context context;

	@SuppressWarnings("unused")
	private Handler handler;

	public HistoryImageThread(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		throw new RuntimeException("关闭同步历史行程 --- 未生效");
	}
	
}
