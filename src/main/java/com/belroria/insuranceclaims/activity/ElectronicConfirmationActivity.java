/*
 * Loads the settlement details of the current claim from the server and lets the user confirm them
 * against the payout account passed in. onCreate reads the user, the shared claim from ClamisDao
 * and a GetCashEntity from the "data" extra. It fills the account rows and then sends a GET
 * through SocConfirmOrderProtocol. The method field records which request was sent last, and
 * mHandler uses it to read a reply either as settlement details or as the result of the confirming
 * PUT. A successful PUT opens ClamisOverActivity.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.mrocker.util.NetWorkUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsConfirmEntity;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.protocol.SocConfirmOrderProtocol;

public class ElectronicConfirmationActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView iv_back;
    private TextView tv_money;
    private TextView tv_account;
    private TextView tv_bank;
    private TextView tv_next;
    private TextView tv_bank_num;
    private TextView tv_time;
    private TextView tv_report_id;
    private TextView tv_out_time;
    private TextView tv_site;
    private TextView tv_name;
    private TextView tv_plate;
    private TextView tv_engine;
    private CheckBox check;
    /**
     * Holds SocConfirmOrderProtocol.GET or PUT for the latest request. handleMessage decides how
     * to treat a reply from this field, not from the message.
     */
    private int method;
    private User user;
    private ClaimsEntity claimsEntity;
    private GetCashEntity getCashEntity;
    private ClaimsConfirmEntity claimsConfirmEntity;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so replies can update views directly.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case SocConfirmOrderProtocol.MSG_REQUEST_SUCCESS:
                    if (method==SocConfirmOrderProtocol.GET){
                        claimsConfirmEntity=(ClaimsConfirmEntity)msg.obj;
                        // On a null GET reply every detail row stays empty. The dialog is
                        // dismissed here because the return skips the shared dismiss below.
                        if (claimsConfirmEntity==null){
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            return;
                        }
                        tv_time.setText(getResources().getString(R.string.insurance_claims_settlement_time)+claimsConfirmEntity.getSoc_time());
                        tv_money.setText(claimsConfirmEntity.getMoney());
                        // Concatenating with "" turns the id into a String, so setText never
                        // receives a number it would read as a string resource id.
                        tv_report_id.setText(""+claimsConfirmEntity.getRid());
                        tv_out_time.setText(claimsConfirmEntity.getAt());
                        tv_site.setText(claimsConfirmEntity.getAa());
                        // A GET reply is expected to carry an insured record. Its name, plate and
                        // engine number fill the policyholder rows.
                        tv_name.setText(claimsConfirmEntity.getInsured().getName());
                        tv_plate.setText(claimsConfirmEntity.getInsured().getPlate());
                        tv_engine.setText(claimsConfirmEntity.getInsured().getEngineNo());
                    }else {
                        // Success while method is PUT means the confirmation was accepted. The
                        // summary screen opens while this activity stays on the stack.
                        startActivity(new Intent(mContext,ClamisOverActivity.class));
                    }
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                case SocConfirmOrderProtocol.MSG_REQUEST_FAIL:
                    // GET failures show a fixed localized message. PUT failures show the text
                    // carried as a String in msg.obj.
                    if (method==SocConfirmOrderProtocol.GET){
                        ToastUtils.showStringToast(mContext,getResources().getString(R.string.square_list_fail));
                    }else {
                        ToastUtils.showStringToast(mContext,(String) msg.obj);
                    }
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_electronic_confirmation);
        mContext = this;
        user = UserDao.getUser();
        claimsEntity = ClamisDao.getClaimsEntity();
        // The payout account comes from the launching intent. initView reads it at once, so the
        // "data" extra is required.
        getCashEntity=(GetCashEntity)getIntent().getSerializableExtra("data");
        initView();
        getHttpData();
    }


    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_plate = (TextView) findViewById(R.id.tv_plate);
        tv_engine = (TextView) findViewById(R.id.tv_engine);
        tv_bank_num = (TextView) findViewById(R.id.tv_bank_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_report_id = (TextView) findViewById(R.id.tv_report_id);
        tv_out_time = (TextView) findViewById(R.id.tv_out_time);
        tv_site = (TextView) findViewById(R.id.tv_site);
        check=(CheckBox) findViewById(R.id.check);

        tv_account .setText(getCashEntity.name);
        // The branch name is appended directly after the bank name only when StringUtils.isValid
        // accepts it. Otherwise only the bank is shown.
        if (StringUtils.isValid(getCashEntity.bank_branch))
        tv_bank.setText(getCashEntity.bank+getCashEntity.bank_branch);
        else
            tv_bank.setText(getCashEntity.bank);
        tv_bank_num.setText(getCashEntity.account);

        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                // Confirmation is sent only once the agreement box is ticked. The PUT carries the
                // cash item id in the position where the GET carries the plate.
                if (check.isChecked()){
                    method=SocConfirmOrderProtocol.PUT;
                    new SocConfirmOrderProtocol(user.userid, method, claimsEntity.getCaseid(), getCashEntity.item_id, mHandler).execute();
                }else {
                    ToastUtils.showStringToast(this,getResources().getString(R.string.claims_confirm_info));
                }
                break;
            default:
                break;
        }
    }
    private void getHttpData() {
        // Without a connection no request is made and the dialog is never shown, so the screen
        // keeps only the account rows set in initView.
        if (NetWorkUtil.checkNetworkConnection(Deeper.context)) {
            progressDialog.setMessage(getString(R.string.claims_get_data));
            progressDialog.show();//显示正在获取数据对话框
            method=SocConfirmOrderProtocol.GET;
            new SocConfirmOrderProtocol(user.userid, method, claimsEntity.getCaseid(), claimsEntity.getPlate(), mHandler).execute();//调用协议发送请求到服务器
        } else {  //否则提示没有连接网络
            ToastUtils.showLongToast(mContext, getString(R.string.toast_no_network));
        }
    }


}
