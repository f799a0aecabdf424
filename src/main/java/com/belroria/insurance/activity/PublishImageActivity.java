/*
 * Uploads one image, whose path arrives under the FILE_PATH intent extra, and attaches it to the
 * current user in three chained asynchronous steps. First a server URL is requested, then the file
 * is uploaded to that URL, then the returned cloud URL is registered as the user's photo. Each
 * protocol reports back to mHandler, which starts the next step on success and shows iv_fail on
 * any failure. The progress dialog stays up for the whole chain, and iv_success appears only after
 * the last step succeeds.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.insurance.protocol.AddUserPhotoPrtotocol;
import com.belroria.insurance.protocol.UploadFilesProtocol;

import java.io.File;

public class PublishImageActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = PublishImageActivity.class.getSimpleName();
    private ImageView iv_back;
    private TextView photo_albums;
    private String filePath;
    /**
     * Intent extra key for the image path; a caller that omits it gets a screen where no upload
     * starts and no result icon appears.
     */
    public static final String FILE_PATH = "file_path";
    private Context mContext;
    private String userId;
    /**
     * Set in getData before the URL request is sent, so it is already in place when mHandler later
     * passes it to the upload step.
     */
    private File imgFile;
    private String uploadUrl;
    private ImageView iv_success;
    private ImageView iv_fail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_image);
        mContext = this;
        // The numeric user id is turned into a string here, because AddUserPhotoPrtotocol takes it
        // in that form at the end of the chain.
        userId = UserDao.getUser().userid+"";
        initView();
        getData();
    }

    private void initView() {
        iv_back = (AlphaImageView) findViewById(R.id.back);
        photo_albums = (TextView) findViewById(R.id.photo_albums);
        iv_success = (ImageView) findViewById(R.id.iv_success);
        iv_fail = (ImageView) findViewById(R.id.iv_fail);
        iv_back.setOnClickListener(this);
        photo_albums.setOnClickListener(this);
    }

    private void getData() {
        filePath = getIntent().getStringExtra(FILE_PATH);
        // With no valid path nothing is requested: no dialog appears and both result icons keep
        // their layout visibility.
        if(StringUtils.isValid(filePath)) {
            imgFile = new File(filePath);
            if (CommonUtils.hasNetWork(mContext)) {
                // Results of this request come back to mHandler as MSG_REQUEST_SUCCESS or
                // MSG_REQUEST_FAIL, which starts the rest of the chain.
                new GetServerUrlProtocol(79, mHandler).execute();
                progressDialog.setMessage(getString(R.string.square_diglog_text));
                // The dialog cannot be cancelled by the user; every success-terminal and failure
                // branch in mHandler is what dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                ToastUtils.showStringToast(mContext, getString(R.string.square_list_no_network));
                iv_fail.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();

                break;
            case R.id.photo_albums:
                startActivity(new Intent(this, InsurancePicActivity.class));
                break;
            default:
                break;

        }
    }
    /**
     * One handler receives messages from all three protocols, so it relies on their what codes
     * being distinct; the dialog is deliberately left open between steps.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GetServerUrlProtocol.MSG_REQUEST_FAIL:
                    ToastUtils.showStringToast(mContext, getString(R.string.square_get_url_fail));
                    iv_fail.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    break;
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS://获取upload文件url成功
                    // The upload URL comes as the message payload, and the same handler is passed
                    // on so the upload result returns here.
                    uploadUrl = (String) msg.obj;
                    MyLog.d(TAG, "url: " + uploadUrl);
                    new UploadFilesProtocol(uploadUrl, UploadFilesProtocol.TYPE_APP, imgFile, mHandler).execute();
                    break;
                case UploadFilesProtocol.SUCCESS: //upload成功,结果。
                    Bundle bundle = (Bundle) msg.obj;
                    // A missing or invalid cloudUrl is treated like a failed upload, so the dialog
                    // closes and the fail icon shows.
                    String cloudUrl = bundle.getString("cloudUrl");
                    if (StringUtils.isValid(cloudUrl)) {
                        new AddUserPhotoPrtotocol(userId, cloudUrl, AddUserPhotoPrtotocol.PUSH, mHandler).execute();
                    }else {
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        iv_fail.setVisibility(View.VISIBLE);
                    }
                    break;
                case UploadFilesProtocol.FAIL:
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    iv_fail.setVisibility(View.VISIBLE);
                    break;
                case AddUserPhotoPrtotocol.SUCCESS:  //添加成功
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // Clears any fail icon from an earlier message before the success icon is
                    // shown.
                    iv_fail.setVisibility(View.GONE);
                    iv_success.setVisibility(View.VISIBLE);
                    break;
                case AddUserPhotoPrtotocol.FAIL: //添加失败
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    iv_fail.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
