/*
 * Lazily created singleton around a Context. Its search entry point throws a RuntimeException with
 * a fixed message, and a private helper broadcasts an intent with action "ControlService" and
 * extra status "image".
 */
package com.belroria.carinternet.thread;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 历史图像工具类
 */
public class OlderImageDownUtil {
	private static final String TAG = OlderImageDownUtil.class.getSimpleName();
	private Context context;

	private OlderImageDownUtil(Context context) {
		super();
		this.context = context;
	}

	private static volatile OlderImageDownUtil olderUtil = null;

	/**
	 * 
	 * 历史图像工具的实例
	 */
	public static synchronized OlderImageDownUtil getInstance(Context context) {
		// The Context from the first call is kept; contexts passed in later calls are ignored.
		if (null == olderUtil) {
			synchronized (OlderImageDownUtil.class) {
				if (null == olderUtil) {
					olderUtil = new OlderImageDownUtil(context);
				}
			}
		}
		return olderUtil;
	}

	/**
	 * 同步历史图像功能已关闭，调用即抛出异常
	 */
	public synchronized void startSearch(Handler handler) {
		throw new RuntimeException("关闭同步历史行程 --- 未生效");
	}

	/**
	 * 开启线程
	 */
	private synchronized void addAsync() {
		Intent intent = new Intent();
		intent.putExtra("status", "image");
		intent.setAction("ControlService");
		context.sendBroadcast(intent);
	}

}
