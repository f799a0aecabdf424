package com.belroria.insurance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.ToastUtils;

import java.text.DecimalFormat;

/**
 * 带回调的网页：显示 title、加载 webUrl（支付页另有 money 金额）。
 * 网页确认后调用 window.insurance.confirm()，页面以 RESULT_OK 关闭（投保确认书、支付）；
 * window.insurance.close() 不带结果关闭。
 */
public class WebViewListenerrActivity extends BaseActivity implements View.OnClickListener {

    /** 网页中调用本页的对象名 */
    public static final String JS_NAME = "insurance";

    private WebView mWebView;
    private ProgressBar progressBar;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_activity_webview);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_money = (TextView) findViewById(R.id.tv_money);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        mWebView = (WebView) findViewById(R.id.webview);
        iv_back.setOnClickListener(this);

        tv_title.setText(getIntent().getStringExtra("title"));
        double money = getIntent().getDoubleExtra("money", 0);
        if (money > 0) {
            tv_money.setText("￥" + new DecimalFormat("0.00").format(money));
            tv_money.setVisibility(View.VISIBLE);
        } else {
            tv_money.setVisibility(View.GONE);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new JsListener(), JS_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToastUtils.showStringToast(WebViewListenerrActivity.this, "打开网页失败。");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        String url = getIntent().getStringExtra("webUrl");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /** 网页回调：在主线程上关闭页面 */
    private class JsListener {
        @JavascriptInterface
        public void confirm() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            goBack();
        }
    }

    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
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
        mWebView.removeJavascriptInterface(JS_NAME);
        mWebView.destroy();
        super.onDestroy();
    }
}
