/*
 * Base activity for screens that overlay a progress layout and show a download-rate label
 * refreshed once per second. Subclasses must call initView after setting their content view, since
 * it binds by id the views that showProgress, hideProgress and the rate ticker use. The ticker is
 * started in initView and onResume and stopped in onPause. Other code can toggle the overlay by
 * sending MSG_TYPE_SHOW_PROGRESS or MSG_TYPE_HIDE_PROGRESS to baseHandler.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.view.MyProgressBar;

public class ProgressbarBaseActivity extends BaseActivityMonitorService implements
		View.OnClickListener {

	private Context context;
	private LinearLayout layoutProgress;
	private MyProgressBar myprogressbar;

	public static final int MSG_TYPE_SHOW_PROGRESS = 10000;
	public static final int MSG_TYPE_HIDE_PROGRESS = 10001;

	private TextView textDown;
	/**
	 * Hold the last received total in KB and the difference since the previous tick; both are
	 * public and rewritten on every tick.
	 */
	public long old_KB = 0;
	public long new_KB = 0;
	private Handler handlerDown = new Handler();

	/**
	 * Each tick subtracts the previous total from the current one and reposts itself one second
	 * later. For example, old_KB at 1000 and a current total of 1150 shows "150kb/s" and stores
	 * 1150. The first tick shows the whole total because old_KB starts at 0.
	 */
	private Runnable runnabledown = new Runnable() {
		@Override
		public void run() {
			new_KB = getUidRxBytes() - old_KB;
			old_KB = getUidRxBytes();
			textDown.setText(new_KB + "kb/s");
			handlerDown.postDelayed(this, 1000);
		}
	};

	public void onResume() {
		super.onResume();
		// Removing before posting keeps a single ticker chain running even when initView has
		// already started one.
		handlerDown.removeCallbacks(runnabledown);
		handlerDown.postDelayed(runnabledown, 100);
	}

	public void onPause() {
		super.onPause();
		handlerDown.removeCallbacks(runnabledown);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		context = this;
		layoutProgress = (LinearLayout) findViewById(R.id.video_progress_layout);
		myprogressbar = (MyProgressBar) findViewById(R.id.video_progress);
		myprogressbar.init(1);
		textDown = (TextView) findViewById(R.id.textDown);
		handlerDown.removeCallbacks(runnabledown);
		handlerDown.postDelayed(runnabledown, 100);
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * The visibility checks make repeated calls harmless. Hiding uses INVISIBLE, so the layout
	 * keeps its space.
	 */
	public void showProgress() {
		if (!progressIsShow())
			layoutProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		if (progressIsShow())
			layoutProgress.setVisibility(View.INVISIBLE);
	}

	public boolean progressIsShow() {
		return layoutProgress.getVisibility() == View.VISIBLE;
	}

	Handler baseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_SHOW_PROGRESS:
				showProgress();
				break;
			case MSG_TYPE_HIDE_PROGRESS:
				hideProgress();
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Returns 0 when the device reports per-uid receive stats as unsupported; otherwise returns
	 * the device-wide received byte total divided by 1024.
	 */
	public long getUidRxBytes() {// 计算流量
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = getPackageManager(); // 获取packagemanager
		try {
			applicationInfo = packageManager.getApplicationInfo(
					"com.belroria.carinternet",
					PackageManager.GET_ACTIVITIES); // 获取应用信息
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.printStackTrace(e);
		}
		if (TrafficStats.getUidRxBytes(applicationInfo.uid) == TrafficStats.UNSUPPORTED)
			return 0;
		else
			return (TrafficStats.getTotalRxBytes() / 1024); // 转为KB
	}
}
