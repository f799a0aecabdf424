/*
 * Collects a vehicle owner's identity data by photographing both sides of an ID card and having
 * InsuranceOcrIdCardProtocol recognize them. Each card image opens TakePictureSingleActivity, and
 * the returned file path is stored per side and previewed. Either upload button sends both paths
 * only when both exist. The handler takes the recognized PersonBean, fills the form and unlocks
 * the confirm button. Confirm stores that bean through PersonBeanDao.setOwner and returns
 * RESULT_OK, so photos must come before recognition and recognition before confirm.
 */
package com.belroria.insurance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.dao.PersonBeanDao;
import com.belroria.insurance.entity.InsuranceOrderDetailEntity;
import com.belroria.insurance.protocol.InsuranceOcrIdCardProtocol;
import com.belroria.insuranceclaims.activity.TakePictureSingleActivity;
import com.belroria.zijiayou.util.BitmapUtils;

public class InsurancePushIdCardActivity extends BaseActivityMonitorService implements View.OnClickListener {

    private static final String TAG = InsurancePushIdCardActivity.class.getSimpleName();
    /**
     * Request codes that tell onActivityResult which side of the card a returned photo belongs to.
     */
    private static final int PHOTO_IDENTITY = 111;
    private static final int PHOTO_REVERSE = 112;
    // 头部
    private ImageView iv_back;
    /*身份证正面*/
    private ImageView iv_card_identity;
    /*身份证反面*/
    private ImageView iv_card_reverse;
    /*户主姓名*/
    private EditText et_host_name;
    /*证件号*/
    private EditText et_identity_no;
    /*地址*/
    private EditText et_address;

    private TextView tv_nationality,tv_issue,tv_start_date,tv_end_date;
    //上传身份证
    private TextView tv_upload_identity;
    //上传反面
    private TextView tv_upload_reverse;
    //确认设置
    private TextView tv_set;
    /*个人信息*/
    private InsuranceOrderDetailEntity.PersonBean personInfo;

    private Context mContext;

    /**
     * Stays 0 when no user is logged in.
     */
    private int userID = 0;


    /**
     * Both paths start out empty, so the emptiness checks before upload ask for a photo until
     * one has been taken in this screen.
     */
    private String picpath_identity = "";
    private String paipath_reverse = "";


    /**
     * SUCCESS carries the recognized PersonBean in msg.obj and FAIL carries an error string to
     * toast. Both close the progress dialog first.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case InsuranceOcrIdCardProtocol.SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // A null result leaves the form untouched and personInfo null, so confirm
                    // stays blocked.
                    personInfo = (InsuranceOrderDetailEntity.PersonBean) msg.obj;
                    if (personInfo != null){
                        initData();
                    }
                    break;
                case InsuranceOcrIdCardProtocol.FAIL:
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showStringToast(mContext,errorMsg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_id_card);
        mContext = this;
        if (UserDao.getUser() != null){
            userID = UserDao.getUser().userid;
        }

        initView();
    }

    /**初始化UI控件
     * */
    public void initView(){
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_card_identity = (ImageView) findViewById(R.id.iv_card_identity);
        iv_card_reverse = (ImageView) findViewById(R.id.iv_card_reverse);
        et_host_name = (EditText) findViewById(R.id.et_host_name);
        et_identity_no = (EditText) findViewById(R.id.et_identity_no);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_nationality = (TextView) findViewById(R.id.tv_nationality);
        tv_issue = (TextView) findViewById(R.id.tv_issue);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_upload_identity = (TextView) findViewById(R.id.tv_upload_identity);
        tv_upload_reverse = (TextView) findViewById(R.id.tv_upload_reverse);
        tv_set = (TextView) findViewById(R.id.tv_set);

        iv_back.setOnClickListener(this);
        iv_card_identity.setOnClickListener(this);
        iv_card_reverse.setOnClickListener(this);
        tv_upload_identity.setOnClickListener(this);
        tv_upload_reverse.setOnClickListener(this);
        tv_set.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_set:
                if (personInfo == null){
                    ToastUtils.showStringToast(mContext,"请先识别身份证信息");
                    break;
                }
                Intent intent2 = new Intent();
                // The name extra is added only when it is valid, so the caller may receive an
                // intent without it.
                if (StringUtils.isValid(personInfo.getName())) {
                    intent2.putExtra("name", personInfo.getName());
                }
                // The recognized bean is stored as it is; text typed into the form fields is not
                // copied into it.
                PersonBeanDao.setOwner(personInfo);
                setResult(Activity.RESULT_OK, intent2);
                finish();
                break;
            case R.id.iv_card_reverse:
            case R.id.iv_card_identity:
                // Both image views open the same capture screen with isIcCard set; only the
                // request code differs.
                intent  = new Intent(mContext, TakePictureSingleActivity.class);
                intent.putExtra("isIcCard",true);
                if (v.getId() == R.id.iv_card_identity){
                    startActivityForResult(intent,PHOTO_IDENTITY);
                }else{
                    startActivityForResult(intent,PHOTO_REVERSE);
                }
                break;
            case R.id.tv_upload_identity:
            case R.id.tv_upload_reverse:
                // Both upload buttons run the same checks and send both photos together. The front
                // is checked first, so with neither taken only the front prompt shows.
                if (StringUtils.isEmpty(picpath_identity)){
                    ToastUtils.showStringToast(mContext,"请拍摄身份证正面照片");
                    break;
                }
                if (StringUtils.isEmpty(paipath_reverse)){
                    ToastUtils.showStringToast(mContext,"请拍摄身份证反面照片");
                    break;
                }
                // Closed by the handler on either SUCCESS or FAIL.
                progressDialog.setMessage("正在识别身份信息，请稍候...");
                progressDialog.show();
                new InsuranceOcrIdCardProtocol(picpath_identity,paipath_reverse,handler).execute();
                break;
        }
    }

    public void initData() {

        // A field is set only when its recognized value is valid, so a blank value keeps whatever
        // the field already held.
        if (StringUtils.isValid(personInfo.getName())){
            et_host_name.setText(personInfo.getName());
        }
        if (StringUtils.isValid(personInfo.credentialNo)){
            et_identity_no.setText(personInfo.credentialNo);
        }
        if (StringUtils.isValid(personInfo.nationality)){
            tv_nationality.setText(personInfo.nationality);
        }
        if (StringUtils.isValid(personInfo.issue)){
            tv_issue.setText(personInfo.issue);
        }
        if (StringUtils.isValid(personInfo.getStart_date())){
            tv_start_date.setText(personInfo.getStart_date());
        }
        if (StringUtils.isValid(personInfo.getEnd_date())){
            tv_end_date.setText(personInfo.getEnd_date());
        }
        if (StringUtils.isValid(personInfo.card_address)){
            et_address.setText(personInfo.card_address);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picPath;
        // The result code is not checked. A photo counts whenever data carries a valid path, and
        // retaking a side replaces its stored path.
        if (requestCode == PHOTO_IDENTITY && data != null){
            picPath = data.getStringExtra("path");
            if (StringUtils.isValid(picPath)){
                picpath_identity = picPath;
                iv_card_identity.setImageBitmap(BitmapUtils.revitionImageSize(picpath_identity));
            }
        }else if (requestCode == PHOTO_REVERSE && data != null){
            picPath = data.getStringExtra("path");
            if (StringUtils.isValid(picPath)){
                paipath_reverse = picPath;
                iv_card_reverse.setImageBitmap(BitmapUtils.revitionImageSize(paipath_reverse));
            }

        }
    }
}
