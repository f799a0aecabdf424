/*
 * Crops the image at the "path" extra and uploads it as the user's head picture. On select, the
 * clipped bitmap is saved under Constant.HEAD with the source file's base name. Two requests are
 * then chained through mHandler: first an upload URL, then PublishHeadProtocol with that URL and
 * the saved file. On upload success the saved path goes back to the caller and the activity
 * finishes; each failure only shows a toast and closes the progress dialog. file is set in onClick
 * and read later by the handler, so the upload relies on that order.
 */
package com.belroria.newui.activiity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.newui.protocol.PublishHeadProtocol;
import com.belroria.newui.view.ClipImageLayout;
import com.belroria.zijiayou.util.BitmapUtils;

import java.io.File;

public class EditHeadActivity extends BaseActivityMonitorService implements View.OnClickListener {

    private ClipImageLayout clipImageLayout;
    private TextView tv_cancle;
    private TextView tv_select;
    /**
     * Source image path from the intent, shown for cropping and used to name the saved file;
     * onClick calls lastIndexOf on it, so it must not be null.
     */
    private String path;

    private static final String TAG = EditHeadActivity.class.getSimpleName();

    /**
     * Upload address from the first request, kept only for logging and the second request.
     */
    private String url;
    private File file;
    /**
     * Path of the saved crop; it goes back to the caller in the "path" extra on success.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edithead);
        this.requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"}, 1 );
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clipimagelayout);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_select = (TextView) findViewById(R.id.tv_select);

        path = getIntent().getStringExtra("path");

        clipImageLayout.setSrc(path);
        tv_cancle.setOnClickListener(this);
        tv_select.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select:
                Bitmap bitmap = clipImageLayout.clip();
                // The name is the text after the last slash, cut at the last dot only when that
                // dot lies inside it: "/sdcard/DCIM/a.jpg" gives nameStart 13 and dotIndex 14, so
                // "a". "/tmp/x.y/pic" gives nameStart 9 and dotIndex 6 < 9, so the whole "pic".
                int nameStart = path.lastIndexOf('/') + 1;
                int dotIndex = path.lastIndexOf('.');
                String filename = path.substring(nameStart, dotIndex < nameStart ? path.length() : dotIndex);
                filePath = BitmapUtils.savePhotoToSDCard(bitmap, Constant.HEAD, filename);
                // A null path means the save failed; then nothing is sent and no message is shown.
                if (filePath != null) {
                    file = new File(filePath);
                    // The network is checked only here, before the first request.
                    if (CommonUtils.hasNetWork(this)) {
                        // Step one gets an upload URL; the answer comes back to mHandler as
                        // MSG_REQUEST_SUCCESS or MSG_REQUEST_FAIL.
                        new GetServerUrlProtocol(17, mHandler).execute();
                        // The dialog stays up through both requests and is closed only on
                        // MSG_REQUEST_FAIL, SUCCESS or FAIL.
                        progressDialog.setMessage(getString(R.string.square_diglog_text));
                        // progressDialog comes from the base class.
                        progressDialog.show();
                    } else {
                        ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                    }
                }
                break;
            case R.id.tv_cancle:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * MSG_REQUEST_SUCCESS means the URL arrived, so the upload starts. MSG_REQUEST_FAIL means the
     * URL failed, SUCCESS means the upload succeeded and FAIL means the upload failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //得到Url的网络请求
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
                    url = (String) msg.obj;
                    MyLog.d(TAG, "url: " + url);
                    // UserDao.getUser() must return a user here; its id is turned into a decimal
                    // string.
                    String userid = "" + UserDao.getUser().userid;
                    //发送图片的请求
                    new PublishHeadProtocol(userid, url, file, mHandler).execute();
                    break;
                //得到url的网络请求失败
                case GetServerUrlProtocol.MSG_REQUEST_FAIL:
                    ToastUtils.showStringToast(EditHeadActivity.this, getString(R.string.square_get_url_fail));
                    progressDialog.dismiss();
                    break;
                //发送图片成功
                case PublishHeadProtocol.SUCCESS:
                    ToastUtils.showStringToast(EditHeadActivity.this, getString(R.string.square_upload_success));
                    progressDialog.dismiss();
                    // The caller reads only the intent's extras; the target class plays no part in
                    // a result intent.
                    Intent intent = new Intent(EditHeadActivity.this, ProfileActivity.class);
                    intent.putExtra("path", filePath);
                    // Result code EDIT_HEAD tells the caller a new head picture was set.
                    setResult(ProfileActivity.EDIT_HEAD, intent);
                    EditHeadActivity.this.finish();
                    break;
                //发送后失败
                case PublishHeadProtocol.FAIL:
                    ToastUtils.showStringToast(EditHeadActivity.this, getString(R.string.square_upload_fail));
                    progressDialog.dismiss();
                    break;
            }
        }
    };

}
