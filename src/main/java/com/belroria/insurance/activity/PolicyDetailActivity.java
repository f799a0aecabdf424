/*
 * Shows a policy's electronic PDF, downloading it first when no usable copy is cached, and lets
 * the user share it through WeChat. onCreate reads the policy passed in the intent. initData then
 * either opens the cached file, whose path is kept in shared preferences under policy number plus
 * user id, or starts a worker thread that runs policyDownload. The download thread reports
 * progress through the main-thread handler and hands the finished file to displayFromFile, whose
 * load callback sends SUCCESS to reveal the share button. The isDestory flag is set in onDestroy
 * and read by the download thread, which then stops writing and skips displaying once the screen
 * is gone.
 */
package com.belroria.insurance.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.wxapi.SNSManager;
import com.belroria.insurance.entity.PolicyEntity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保单详情
 */
@SuppressLint("HandlerLeak")
public class PolicyDetailActivity extends BaseActivity implements OnClickListener, OnPageChangeListener,
		OnLoadCompleteListener {
	private final String TAG = PolicyDetailActivity.class.getSimpleName();

	/**
	 * Message codes for the handler below: START and DOWNING show different progress texts,
	 * SUCCESS ends loading, and FAIL cleans up a partial download.
	 */
	private final int START = 100;
	private final int SUCCESS = 101;
	private final int FAIL = 102;
	private final int DOWNING = 103;

	private String policyNo;
	private String pdfPath;
	private Context mContext;
	private String userid;

	private ImageView iv_back;
	private PDFView pdfView;
	private TextView tv_title;
	private TextView tv_share;

	/**
	 * Chosen share channel; onClick only ever sets 1 (WeChat), and shareActionUrl maps it to the
	 * value passed to the share SDK.
	 */
	private int shareType;
	private PolicyEntity policy;
	private ImageView iv_share_wx;
	private LinearLayout rl_share_wx;
	private RelativeLayout rl_share_bg;
	private Button btn_cancel;

	private Dialog reDownLoad;

	/**
	 * Source URL of the electronic policy, filled from policy.ePolicy by initData and reused when
	 * the user asks to re-download a damaged file.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_policy_detail);
		// Requests storage read and write permissions with request code 1; the download itself
		// goes to the app-specific external files directory.
		requestPermission(new String[] { "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE" }, 1);
		mContext = this;
		// Prefixed with an empty string so the id becomes text for the preference key used in
		// initData and policyDownload.
		userid = "" + UserDao.getUser().userid;
		initView();
		initData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share_wx = (ImageView) findViewById(R.id.iv_share_wx);
		pdfView = (PDFView) findViewById(R.id.pdfview);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_share = (TextView) findViewById(R.id.tv_share);
		rl_share_bg = (RelativeLayout) findViewById(R.id.rl_share_bg);
		rl_share_wx = (LinearLayout) findViewById(R.id.rl_share_wx);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		iv_back.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		rl_share_wx.setOnClickListener(this);
		iv_share_wx.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	private void initData() {
		policy = (PolicyEntity) getIntent().getSerializableExtra("data");
		policyNo = policy.policyNo;
		tv_title.setText(policyNo);
		// The cache key joins policy number and user id, so the same policy under another account
		// is downloaded separately; the default "" means no cached path.
		pdfPath = Deeper.preferences.getString(policyNo + userid, "");
		File pdf = new File(pdfPath);
		// Only an existing file whose path ends in .pdf is used as a finished download; anything
		// else at the stored path is deleted before fetching again.
		if (pdfPath.endsWith(".pdf") && pdf.exists()) {
			displayFromFile(pdf);
		} else {
			if (pdf.exists()) {
				pdf.delete();
			}
			// Without an electronic-policy URL there is nothing to download, so the screen closes
			// right away.
			if (StringUtils.isValid(policy.ePolicy)) {
				url = policy.ePolicy;
			} else {
				ToastUtils.showStringToast(this, "暂不提供保单！");
				finish();
				return;
			}
			// Network access cannot run on the main thread, so the download goes on a plain worker
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					policyDownload(url);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_share:
			rl_share_bg.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_share_wx:
		case R.id.iv_share_wx:
			MyLog.d(TAG, "rl_share_wx");
			// Both the share row and its icon lead to the same WeChat share path.
			shareType = 1;
			intoShare(shareType);
			break;
		case R.id.btn_cancel:
			rl_share_bg.setVisibility(View.GONE);
			break;
		}
	}

	/***
	 * 根据文件显示PDF文档
	 * 
	 * @param file
	 *            需要显示的文档
	 */
	private void displayFromFile(File file) {
		// The download thread posts this to the main thread, possibly after the screen is gone. The
		// flag stops it from loading into a destroyed view.
		if (!isDestory) {
			// Shows the loading dialog, which stays up until loadComplete sends SUCCESS.
			handler.sendEmptyMessage(START);
			try {
				// Opens on page 1 with horizontal page swiping; if loading throws, the file is
				// treated as damaged, deleted, and a re-download is offered.
				pdfView.fromFile(file).defaultPage(1).onPageChange(this).onLoad(this).showMinimap(false)
						.swipeVertical(false).enableSwipe(true).load();
			} catch (Exception e) {
				file.delete();// 删除损坏的文件
				setReDownLoad();
			}
		}
	}

	/**
	 * 保单损坏重新下载
	 */
	private void setReDownLoad() {
		// Cancel closes the screen, while OK starts a fresh download from the same url on a new
		// thread; either way the dialog is dismissed afterwards.
		reDownLoad = DialogUtil.showRemindDialog(this, "提示", "文件损坏，是否重新下载？", new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:
					finish();
					break;
				case R.id.tv_ok:
					new Thread(new Runnable() {
						@Override
						public void run() {
							policyDownload(url);
						}
					}).start();
					break;
				}
				reDownLoad.dismiss();
			}
		});
		reDownLoad.show();
	}

	/**
	 * 选择分享方式
	 */
	private void intoShare(int sharemedia) {
		// Only value 1 is handled; any other value is just logged.
		if (sharemedia == 1) {// 微信分享
			boolean isWXExist = SNSManager.getInstance().isWXAppInstalled();
			if (!isWXExist) {
				Toast.makeText(getApplicationContext(), "您未安装微信客户端，请先下载安装客户端。", Toast.LENGTH_LONG).show();
			} else {
				shareActionUrl();
			}
		} else {
			MyLog.d(TAG, "shareType 是 非法值：" + shareType);
		}
	}

	private void shareActionUrl() {
		// Maps the screen's channel to the share SDK's: 1 becomes 0, 2 becomes 1, and anything
		// else stays 0.
		int share_type = 0;
		switch (shareType) {
		case 1:
			share_type = 0;
			break;
		case 2:
			share_type = 1;
			break;
		}
		if (pdfPath != null) {
			SNSManager.getInstance().shareFile(pdfPath, "pdf", share_type, "电子保单", this);
		} else {
			ToastUtils.showStringToast(this, getString(R.string.policy_share_toast));
		}
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
	}

	@Override
	public void loadComplete(int nbPages) {
		// Called by the PDF view once the document has loaded; routed through the handler to hide
		// the dialog and show the share button.
		handler.sendEmptyMessage(SUCCESS);
	}

	private void showProgress(String content) {
		// Dismissing first lets the same dialog switch from the download message to the loading
		// message and be shown again.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.setMessage(content);
		progressDialog.show();
	}

	private boolean isDestory = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read by the download thread's loop and by displayFromFile; removing queued messages
		// stops late progress or failure messages after the screen closes.
		isDestory = true;
		handler.removeCallbacksAndMessages(null);
		hideProgress();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Path of the file the current download is writing, kept so the FAIL case can delete the
	 * partial copy.
	 */
	private String srcPath = "";/* 原始未下载完成的文件路径 */

	public void policyDownload(String downloadUrl) {
		try {
			handler.sendEmptyMessage(DOWNING);
			// The download directory is checked and created if needed; any problem throws into the
			// catch, which sends FAIL.
			File file = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (file == null) {
				throw new IllegalStateException("Failed to get external storage files directory");
			} else if (file.exists()) {
				if (!file.isDirectory()) {
					throw new IllegalStateException(file.getAbsolutePath() + " already exists and is not a directory");
				}
			} else {
				if (!file.mkdirs()) {
					throw new IllegalStateException("Unable to create directory: " + file.getAbsolutePath());
				}
			}
			// The name is the last four characters of the policy number plus the current time,
			// e.g. a number ending in "12345" gives "/2345" + time + ".pdf"; a number shorter than
			// four characters makes substring throw, which ends in FAIL.
			String fileName = "/" + policyNo.substring(policyNo.length() - 4) + DateUtil.getNowTime() + ".pdf";
			// Writing goes to a .tmp sibling that is renamed on completion, so a half-written file
			// never carries the .pdf name initData looks for.
			srcPath = file.toString() + fileName + ".tmp";
			File fileSrc = new File(srcPath);
			File fileSave = new File(file.toString() + fileName);

			URL url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			conn.connect();
			// Any status other than 200 is reported as a failure without reading the body.
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int offset = 0;
				// Mode "rwd" writes each chunk's content synchronously to storage; data arrives in
				// reads of up to 1024 bytes.
				RandomAccessFile threadfile = new RandomAccessFile(fileSrc, "rwd");
				while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
					// Stops reading once the activity is destroyed; the partial file is then
					// deleted below instead of being saved.
					if (isDestory) {
						break;
					}
					threadfile.write(buffer, 0, offset);
				}
				threadfile.close();
				inStream.close();
				conn.disconnect();
				if (isDestory) {
					fileSrc.delete();
				} else {
					// The final path is stored in preferences before the rename, so the next visit
					// to this policy opens the saved file instead of downloading again.
					Deeper.editor.putString(policyNo + userid, fileSave.getAbsolutePath());
					Deeper.editor.commit();
					fileSrc.renameTo(fileSave);
					pdfPath = fileSave.getAbsolutePath();
					// The PDF view and the damaged-file dialog belong to the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							displayFromFile(fileSave);
						}
					});
				}
			} else {
				handler.sendEmptyMessage(FAIL);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(FAIL);
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread, so every dialog, toast and view update requested by the
			// download thread passes through here.
			switch (msg.what) {
			case START:
				showProgress("正在加载，请稍后...");
				break;
			case SUCCESS:
				hideProgress();
				tv_share.setVisibility(View.VISIBLE);
				break;
			case FAIL:
				File file = new File(srcPath);
				if (file.exists()) {
					file.delete();
				}
				ToastUtils.showStringToast(PolicyDetailActivity.this, "下载失败！");
				hideProgress();
				break;
			case DOWNING:
				showProgress("保单正在下载，请稍后...");
				break;
			}
		}
	};
}
