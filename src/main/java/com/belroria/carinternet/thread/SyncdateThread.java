package com.belroria.carinternet.thread;

import android.os.Handler;

import com.belroria.carinternet.protocol.SyncdatePrococol;

/**
 * 手机与盒子对时：向盒子取它的时间(SyncdatePrococol，GET :8080/syncdate)，
 * 算出手机比盒子快的秒数存入 ObdEntity.SYNCDATE。
 * 结果发给 handler：SyncdatePrococol.DATE_SUCCESS(obj 为盒子时间文字)或 DATE_FAIL，最后 DATE_FINISH。
 */
public class SyncdateThread extends Thread {

	private Handler handler;

	public SyncdateThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// 同步请求，在本线程里等回复
		new SyncdatePrococol(handler).execute();
	}
}
