/*
 * Shares a page to WeChat as a chat message or a timeline post. onCreate reads the title, url,
 * logo path, content, type, id and zjyid from the intent, and it builds a thumbnail before any
 * click. A click on either share view first sends an InteractionProtocol request. Only when
 * mHandler receives SUCCESS does intoShare check that WeChat is installed and call shareWebPage.
 * The chosen target is stored in shareType by onClick and read later by the handler, so it carries
 * the choice across the asynchronous request.
 */
package com.belroria.square.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ShareUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UILUtils;
import com.belroria.carinternet.wxapi.SNSManager;
import com.belroria.square.protocol.InteractionProtocol;

public class SquareShareActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = "SquareShareActivity";
    public static final String INTENT_KEY_TITLE = "TITLE";
    public static final String INTENT_KEY_LOGO_PATH = "LOGO_PATH";
    public static final String INTENT_KEY_CONTENT = "CONTENT";
    private String shareTitle;
    private String url;
    private String logoPath;
    private String content;
    private Bitmap thumbBmp;
    private String fromInfo;
    private int type;
    /**
     * Stays 0 until a share view is clicked; intoShare only logs values other than 1 and 2.
     */
    private int shareType;//微信或朋友圈
    private String userid = "0";
    private String id;
    private String zjyid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_share);
        LinearLayout layout_top = (LinearLayout) findViewById(R.id.layout_top);
        TextView iv_share = (TextView) findViewById(R.id.tv_timeLine);
        TextView iv_friend = (TextView) findViewById(R.id.tv_friend);
        TextView tv_cancleshare = (TextView) findViewById(R.id.tv_cancleshare);
        // Defaults to 1 when the extra is absent; it picks the source label below and is also sent
        // with the interaction request.
        type = getIntent().getIntExtra("type", 1);
        id = getIntent().getStringExtra("id");
        zjyid = getIntent().getStringExtra("zjyid");
        shareTitle = getIntent().getStringExtra(INTENT_KEY_TITLE);
        if(UserDao.getUser()!=null){
            userid = UserDao.getUser().userid+"";
        }
        url = getIntent().getStringExtra("url");
        logoPath = getIntent().getStringExtra(INTENT_KEY_LOGO_PATH);
        content = getIntent().getStringExtra(INTENT_KEY_CONTENT);
        if (StringUtils.isEmpty(content)) {
            content = "";
        }
        // Every type above 2 uses label 6; lower types use type + 7, so type 1 gives 8 and type 2
        // gives 9.
        if (type > 2) {
            fromInfo = ShareUtil.getShareFromTitle(6);
        }else{
            fromInfo = ShareUtil.getShareFromTitle(type + 7);
        }

        MyLog.d(TAG, "url:" + url + ",logoPath:" + logoPath);
        // The thumbnail comes only from an image already held by UILUtils' cache; a missing path
        // or a cache miss leaves thumbBmp null so the default logo is used.
        if (StringUtils.isValid(logoPath)) {
            Bitmap bitmap = UILUtils.getImageFromCache(logoPath);
            if (bitmap != null) {
                thumbBmp = BitmapUtil.createBitmapThumbnail_WX(bitmap);
            }
        }
        if (thumbBmp == null) {
            thumbBmp = SNSManager.getInstance().getDefShareLogo(this);
        }
        layout_top.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_friend.setOnClickListener(this);
        tv_cancleshare.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the two share views start a request; layout_top and the cancel view match no case,
        // and every click ends with finish().
        switch (v.getId()) {
            case R.id.tv_timeLine:
                shareType = 2;
                new InteractionProtocol(userid,type, 3, id, mHandler).execute();
                break;
            case R.id.tv_friend:
                shareType = 1;
                MyLog.d(TAG,"type:"+type+",id:"+id+",zjyid:"+zjyid);
                    // The chat share also sends zjyid, while the timeline request above does not.
                    new InteractionProtocol(userid, type, 3, id,zjyid,mHandler).execute();
                break;
        }
        finish();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case InteractionProtocol.SUCCESS:
                    intoShare(shareType);
                    break;
                case InteractionProtocol.FAIL:
                    // On FAIL the protocol puts the error text in msg.obj, which is shown as a
                    // toast; no share happens.
                    final String errMsg = (String) msg.obj;
                    ToastUtils.showStringToast(SquareShareActivity.this.getApplication(), errMsg);
                    break;
            }
        }
    };

    private void intoShare(int shareType) {
        switch (shareType) {
            case 1:
            case 2:
                if(SNSManager.getInstance().isWXAppInstalled()){
                    shareActionUrl();
                }else{
                    Toast.makeText(getApplicationContext(),"您未安装微信客户端，请先下载安装客户端。",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                MyLog.d(TAG, "shareType 是 非法值：" + shareType);
                break;
        }
    }

    private void shareActionUrl() {
        String title = ShareUtil.remakeShareTitle(fromInfo, shareTitle);
        // This local shadows the field and holds the scene code passed to shareWebPage: shareType
        // 1 maps to 0 and 2 maps to 1.
        int type = 0;
        switch (shareType) {
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                // For a timeline post, non-empty content replaces the remade title, because only
                // the title is shown there.
                if (StringUtils.isValid(content)) {
                    title = content;
                }
                break;
        }
        SNSManager.getInstance().shareWebPage(url, title, content, thumbBmp, type, "Web");
    }

}
