/*
 * Runs CorrelationDao.placeOnFile for the current user. Then, when the preference "is_synchro" is
 * true, it calls OlderImageDownUtil.startSearch, which as shown throws a RuntimeException that
 * ends this thread.
 */
package com.belroria.carinternet.thread;

import android.content.Context;
import android.os.Handler;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.CorrelationDao;
import com.belroria.carinternet.dao.UserDao;

/**
 * 归档thread
 */
public class PlaceOnFileThread extends Thread {

	private static final String TAG = PlaceOnFileThread.class.getSimpleName();
	
	private Handler handler;

	private Context context;
	
	public PlaceOnFileThread(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The thread was built without a Runnable, so Thread.run does nothing here.
		super.run();
		CorrelationDao.placeOnFile(UserDao.getUser());
		// 若开启了同步，则开始搜索历史图像
		boolean is_synchro = Deeper.preferences.getBoolean("is_synchro", false);
		if (is_synchro) {
			OlderImageDownUtil.getInstance(context).startSearch(handler);
		}
	}
}
