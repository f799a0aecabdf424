/*
 * Shows a self-drive trip activity page in an embedded WebView, using the name, URL and share
 * fields passed in the starting Intent. onCreate reads the extras, turns on scripts, storage and
 * geolocation, and installs clients that keep navigation in the view, drive a progress bar and ask
 * the user before a page reads location, then loads the URL. The back arrow and the hardware Back
 * key both step back through web history before closing the screen. Sharing forwards the same five
 * extras to DriveTravelShareActivity when a user is logged in.
 */
package com.belroria.zijiayou.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.wxapi.DriveTravelShareActivity;
import com.belroria.zijiayou.util.DialogUtils;
import com.belroria.zijiayou.constant.ActionConstant;

/**
 * 自驾游活动主页
 *
 */
public class ActionHomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ActionHomeActivity.class.getSimpleName();
    private AlphaImageView iv_back;
    private WebView mWebView;
    private ProgressBar progressBar;
    private TextView tv_action_home;
    /**
     * Extras copied from the starting Intent in onCreate; name titles the page and all five are
     * passed on unchanged to the share screen.
     */
    private String name;
    private String zjyid;
    private String url;
    private String thumb;
    private String content;
    private TextView tv_share;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_home);
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        mWebView = (WebView) findViewById(R.id.wv_action_home);
        tv_action_home = (TextView) findViewById(R.id.tv_action_home);
        tv_share = (TextView) findViewById(R.id.tv_share);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        name = getIntent().getStringExtra("name");
        zjyid = getIntent().getStringExtra("zjyid");

        url = getIntent().getStringExtra("url");
        thumb = getIntent().getStringExtra("thumb");
        content = getIntent().getStringExtra("content");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Private app directory named database, given below as the place the WebView keeps
        // geolocation permission data.
        String dir = this.getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(dir);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link in this same WebView, so navigation stays on this
                // screen and builds the history that the back handling walks.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToastUtils.showStringToast(ActionHomeActivity.this, "打开网页失败。");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setMax(100);
                // Progress runs 0 to 100; at 100 the bar is hidden, and a lower value re-shows it
                // if hidden, so a new load after completion brings it back, e.g. 100 then 10 makes
                // it visible at 10.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);

                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // Asks the user, in a dialog that cannot be cancelled, whether the page origin may
            // read the device location.
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(ActionHomeActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setCancelable(false)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The third argument false means the choice is not retained, so
                                // the same origin may be asked again later.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
        // Loads the Intent URL only after both clients are set, so its progress and errors go
        // through them.
        mWebView.loadUrl(url);
        tv_action_home.setText(name);
        iv_back.setOnClickListener(this);
        tv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intentSharePic;
        switch (v.getId()) {
            case R.id.iv_back:
                // Steps back in web history while any exists, and closes the screen only from the
                // first page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_share:
                // Sharing needs a logged-in user; without one, a login reminder is shown for the
                // SHARE action.
                if (UserDao.getUser() != null) {
                    intentSharePic = new Intent(this, DriveTravelShareActivity.class);
                    intentSharePic.putExtra("name", name);
                    intentSharePic.putExtra("zjyid", zjyid);
                    intentSharePic.putExtra("url", url);
                    intentSharePic.putExtra("thumb", thumb);
                    intentSharePic.putExtra("content", content);
                    startActivity(intentSharePic);
                } else {
                    DialogUtils.loginRemind(this, ActionConstant.SHARE);
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back arrow: the key is consumed while web history remains, otherwise default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView as the activity is destroyed; it must not be used after this.
        mWebView.destroy();
    }
}
