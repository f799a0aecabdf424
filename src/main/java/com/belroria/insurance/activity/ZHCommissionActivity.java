/*
 * Shows the signed-in user's commission summary: total income, settled and pending commission,
 * follower count, policy count and trial count. onCreate reads the user id, binds the views and
 * click listeners, then starts a ZHCommissionProtocol request that reports back through the
 * handler field. On SUCCESS the handler fills the text views from the returned JSON object and
 * keeps the follower count. On FAIL it shows a toast. Tapping a row opens a list screen, and the
 * follower row also passes the kept count.
 */
package com.belroria.insurance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.protocol.ZHCommissionProtocol;

import org.json.JSONObject;

/*
我的佣金
 */
public class ZHCommissionActivity extends BaseActivity implements View.OnClickListener{
    private  ImageView iv_back;
    private TextView income;//我的总收入
    private  TextView ok_income; // 已结佣金
    private TextView wait_income; // 待结佣金
    private TextView person_num; // 粉丝数量
    private TextView tv_my_commission_policy_number;//保单数量
    private TextView tv_my_commission_trial_number;//成交量数量
    private RelativeLayout rl_ok;
    private RelativeLayout rl_wait;
    private RelativeLayout rl_person;
    private RelativeLayout rl_policy;
    private RelativeLayout rl_trial;
    /**
     * Stays 0 until a successful response arrives, so tapping the follower row before then passes
     * 0.
     */
    private int userNum=0;//粉丝总数
    private int userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_accout_commission);
        // Read once here. The request sends this id, so a different user needs a new instance of
        // this screen.
        userid = UserDao.getUser().userid;
        // Views must be bound before getData, because the handler writes straight into these
        // fields when the response arrives.
        initView();
        getData();
    }
    private  void  initView(){
        iv_back = (ImageView) findViewById(R.id.iv_back);
        income = (TextView) findViewById(R.id.tv_commission_income);
        ok_income = (TextView) findViewById(R.id.tv_my_commission_ok);
        wait_income = (TextView) findViewById(R.id.tv_my_commission_wait);
        person_num = (TextView) findViewById(R.id.tv_my_commission_number);
        tv_my_commission_policy_number=(TextView)findViewById(R.id.tv_my_commission_policy_number);
        tv_my_commission_trial_number=(TextView)findViewById(R.id.tv_my_commission_trial_number);
        rl_ok = (RelativeLayout) findViewById(R.id.rl_commission_1);
        rl_wait = (RelativeLayout) findViewById(R.id.rl_commission_2);
        rl_person = (RelativeLayout) findViewById(R.id.rl_commission_3);
        rl_policy=(RelativeLayout)findViewById(R.id.rl_commission_4);
        rl_trial=(RelativeLayout)findViewById(R.id.rl_commission_5);
        iv_back.setOnClickListener(this);
        rl_ok.setOnClickListener(this);
        rl_wait.setOnClickListener(this);
        rl_person.setOnClickListener(this);
        rl_policy.setOnClickListener(this);
        rl_trial.setOnClickListener(this);
    }
    private void getData(){
        new ZHCommissionProtocol(userid,handler).execute();
    }
    /**
     * Set during field initialization, before onCreate runs, so getData never passes null. The
     * no-argument Handler binds to the creating thread's looper, which is the main thread here, so
     * handleMessage may update views directly.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ZHCommissionProtocol.SUCCESS: // success
                    JSONObject dic= (JSONObject) msg.obj;
                    // The total gets no 元 suffix, unlike the two commission rows below. optDouble
                    // yields NaN for a missing key.
                    income.setText(""+StringUtils.getMoneyFromDouble(dic.optDouble("total"),2));
                    ok_income.setText(StringUtils.getMoneyFromDouble(dic.optDouble("closedcomm"),2)+"元");
                    wait_income.setText(StringUtils.getMoneyFromDouble(dic.optDouble("opencomm"),2)+"元");
                    // optInt returns 0 for a missing key, so the displayed count and the stored
                    // userNum agree.
                    person_num.setText(dic.optInt("userNum") + "个");
                    userNum=dic.optInt("userNum",0);
                    tv_my_commission_policy_number.setText(dic.optInt("policyNum") + "单");
                    tv_my_commission_trial_number.setText(dic.optInt("trialNum") + "个");
                    break;
                case ZHCommissionProtocol.FAIL: // failure
                    // Only a toast is shown; fields keep their layout defaults and no retry is
                    // made.
                    ToastUtils.showStringToast(ZHCommissionActivity.this,getResources().getString(R.string.square_list_fail));
                break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_commission_1: //1=已结佣金,2=待结佣金,3=好友列表
                Intent intent = new Intent(this, ZHCommissionListActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.rl_commission_2:
                Intent intent1 = new Intent(this, ZHCommissionListActivity.class);
                intent1.putExtra("type",2);
                startActivity(intent1);
                break;
            // Only the follower list (type 3) receives userNum as well as its type code.
            case R.id.rl_commission_3:
                Intent intent2 = new Intent(this, ZHCommissionListActivity.class);
                intent2.putExtra("type",3);
                intent2.putExtra("userNum",userNum);
                startActivity(intent2);
                break;
            // The policy and trial screens get no extras, so they must find the user on their own.
            case R.id.rl_commission_4:
                Intent intent3 = new Intent(this, ZHPolicyListA.class);
                startActivity(intent3);
                break;
            // As the last case it needs no break.
            case R.id.rl_commission_5:
                Intent intent4 = new Intent(this, ZHTrialUserActivity.class);
                startActivity(intent4);

        }
    }
}
