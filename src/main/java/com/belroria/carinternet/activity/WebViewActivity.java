package com.belroria.carinternet.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.HistoryShare;

/**
 * 网页：标题栏（返回、标题）和WebView。
 * extra "title"、"webUrl"；或 "HistoryShare"（历史分享，打开它的 share_url，标题为它的 title）
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WebViewActivity";
	private ImageView iv_back;
	private TextView tv_title;
	private WebView webView;
	private ProgressBar pb_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);
		pb_web = (ProgressBar) findViewById(R.id.pb_web);
		iv_back.setOnClickListener(this);

		String title = getIntent().getStringExtra("title");
		String webUrl = getIntent().getStringExtra("webUrl");
		HistoryShare historyShare = (HistoryShare) getIntent().getSerializableExtra("HistoryShare");
		if (historyShare != null) {
			title = historyShare.title;
			webUrl = historyShare.share_url;
		}
		if (title != null) {
			tv_title.setText(title);
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb_web.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb_web.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// 没有传标题时显示网页自己的标题
				if (tv_title.getText().length() == 0 && pageTitle != null) {
					tv_title.setText(pageTitle);
				}
			}
		});
		if (webUrl != null) {
			webView.loadUrl(webUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		}
	}

	/**
	 * 网页能后退时后退，否则关闭
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
