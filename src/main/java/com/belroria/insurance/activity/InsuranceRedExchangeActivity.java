/*
 * Shows a gift passed in the "giftEntity" extra, loads the goods it can be exchanged for, lets the
 * user pick one and submits the exchange. onCreate fills the header from the gift and starts
 * ZHExcGoodsProtocol. Its reply reaches the shared handler, which sorts the goods by type, highest
 * first, and preselects index 0. The two option rows open InsuranceCommDetailsActivity for goods 0
 * or 1, and the two option icons switch goodsEntity between them. tv_exchange sends
 * ZHInoutGiftExchangeProtocol with the current choice; each request shows mProgressDialog and each
 * handler branch dismisses it.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.ZHExcGoodsEntity;
import com.belroria.insurance.entity.ZHMyGiftEntity;
import com.belroria.insurance.protocol.ZHExcGoodsProtocol;
import com.belroria.insurance.protocol.ZHInoutGiftExchangeProtocol;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InsuranceRedExchangeActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = InsuranceRedExchangeActivity.class.getSimpleName();
    /**
     * Gift from the "giftEntity" extra; if it is missing, no goods are requested and the exchange
     * button only shows a failure toast.
     */
    private ZHMyGiftEntity giftEntity;
    /**
     * Currently chosen goods; null until the goods list arrives, so tv_exchange cannot submit
     * before then.
     */
    private ZHExcGoodsEntity goodsEntity;
    private TextView car_num;
    private TextView policy_num;
    private TextView bus_num;
    private TextView tv_money;
    private TextView tv_insurance_price;
    private TextView tv_validity_time;
    private TextView cash_value;
    private TextView day_value;
    private ImageView cash_select;
    private ImageView day_select;
    private TextView tv_exchange;
    private RelativeLayout rl_cash_select;
    private RelativeLayout rl_day_select;
    private Context mContext;
    private int userID = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Goods sorted by type, highest first; index 0 backs the cash option and index 1, when
     * present, the day option.
     */
    private List<ZHExcGoodsEntity> goodEntities;
    /**
     * Receives the results of both protocols on the main thread; the four case constants must
     * differ, since Java rejects duplicate case labels in one switch.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ZHExcGoodsProtocol.SUCCESS:
                    closeDialog();
                    goodEntities = (List<ZHExcGoodsEntity>) msg.obj;
                    // A null or empty list leaves goodsEntity null and the day row clickable, so
                    // the size checks in onClick are what stop later use.
                    if(null != goodEntities && goodEntities.size()>0){
                        Collections.sort(goodEntities,new GoodsEntityComparator());//列表排序
                        goodsEntity = goodEntities.get(0);//默认选择当前种类
                        // Only a second goods item fills the day label, e.g. incrday 30 and
                        // equalto 12 give "30天/折合12元"; with one item the day row stops taking
                        // clicks.
                        if(goodEntities.size()>1){
                            day_value.setText(goodEntities.get(1).getIncrday() + "天/折合" + goodEntities.get(1).getEqualto() + "元");
                        }else{
                            rl_day_select.setClickable(false);
                        }
                    }
                    break;

                case ZHExcGoodsProtocol.FAIL:
                    closeDialog();
                    // The server message is appended to the failure text and the screen closes,
                    // since no option can be offered without goods.
                    ToastUtils.showStringToast(mContext,"获取数据失败"+(String)msg.obj);
                    finish();
                    break;

                // Success only dismisses the dialog; the screen stays open and nothing on it
                // changes.
                case ZHInoutGiftExchangeProtocol.SUCCESS:
                    closeDialog();
                    break;

                case ZHInoutGiftExchangeProtocol.FAIL:
                    closeDialog();
                    ToastUtils.showStringToast(mContext,(String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_red_exchange);
        mContext = this;
        // With no logged-in user, userID stays 0 and is still sent in both requests.
        if(UserDao.getUser() != null){
            userID = UserDao.getUser().userid;
        }
        // Views must be bound before initData, which writes into them.
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        car_num = (TextView) findViewById(R.id.car_num);
        policy_num = (TextView) findViewById(R.id.policy_num);
        bus_num = (TextView) findViewById(R.id.bus_num);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_insurance_price = (TextView) findViewById(R.id.tv_insurance_price);
        tv_validity_time = (TextView) findViewById(R.id.tv_validity_time);
        cash_value = (TextView) findViewById(R.id.cash_value);
        day_value = (TextView) findViewById(R.id.day_value);
        cash_select = (ImageView) findViewById(R.id.cash_back_select);
        day_select = (ImageView) findViewById(R.id.day_back_select);
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        rl_cash_select = (RelativeLayout) findViewById(R.id.rl_cash_select);
        rl_day_select = (RelativeLayout) findViewById(R.id.rl_day_select);
        tv_exchange.setOnClickListener(this);
        cash_select.setOnClickListener(this);
        day_select.setOnClickListener(this);
        rl_day_select.setOnClickListener(this);
        rl_cash_select.setOnClickListener(this);
    }

    private void initData() {
        giftEntity = (ZHMyGiftEntity) getIntent().getSerializableExtra("giftEntity");
        if (giftEntity != null) {
            car_num.setText(giftEntity.getPlateNo());
            policy_num.setText(giftEntity.getSysOrderID());
            bus_num.setText(giftEntity.getAmount() + "元");
            tv_money.setText("" + (giftEntity.getValue()));
            tv_insurance_price.setText(giftEntity.getDesc());
            tv_validity_time.setText("有效期至" + giftEntity.getEndTime());
            cash_value.setText("红包折现" + giftEntity.getValue() + "元");
            //获取商品信息
            getData();
        }
    }

    public void getData() {
        if (CommonUtils.hasNetWork(this)) {
            showDialog();
            // initData calls this only after its null check, so giftEntity is set here.
            new ZHExcGoodsProtocol(userID, giftEntity.getGiftid(), giftEntity.getSysOrderID(), handler).execute();
        } else {
            // No dialog was shown by this call, so the dismiss only affects one left from an
            // earlier request.
            closeDialog();
            ToastUtils.showStringToast(this, "请检查您的网络接连状态");
        }
    }

    @Override
    public void showDialog() {
        // Each call creates a new dialog and overwrites the field, so closeDialog reaches only the
        // latest one.
        mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
    }

    public void closeDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The details intent is built on every click but only the two row cases start it.
        Intent intent = new Intent(mContext, InsuranceCommDetailsActivity.class);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_cash_select: {
                // Stops taps that come before the goods list has loaded or after it came back
                // empty.
                if(null == goodEntities || goodEntities.isEmpty()){
                    break;
                }
                intent.putExtra("goodsEntity",goodEntities.get(0));
                intent.putExtra("giftEntity", giftEntity);
                startActivity(intent);
                break;
            }
            case R.id.cash_back_select:
                if(null == goodEntities || goodEntities.isEmpty()){
                    break;
                }
                // The icons only change the selection and swap the selected and unselected
                // drawables; they do not open the details screen.
                goodsEntity = goodEntities.get(0);
                cash_select.setImageDrawable(getResources().getDrawable(R.drawable.insurance_exchange_selected));
                day_select.setImageDrawable(getResources().getDrawable(R.drawable.insurance_exchange_unselect));
                break;
            case R.id.rl_day_select:
                // The day option needs a second goods item; with fewer, the user gets an
                // unsupported-model toast.
                if(null != goodEntities && goodEntities.size()>=2){
                    intent.putExtra("goodsEntity",goodEntities.get(1));
                    intent.putExtra("giftEntity", giftEntity);
                    startActivity(intent);
                }else{
                    ToastUtils.showStringToast(this,"用户车型不支持！");
                }
                break;
            case R.id.day_back_select:
                if(null != goodEntities && goodEntities.size()>=2){
                    goodsEntity = goodEntities.get(1);
                    day_select.setImageDrawable(getResources().getDrawable(R.drawable.insurance_exchange_selected));
                    cash_select.setImageDrawable(getResources().getDrawable(R.drawable.insurance_exchange_unselect));
                }else{
                    ToastUtils.showStringToast(this,"用户车型不支持！");
                }
                break;
            case R.id.tv_exchange:
                // return rather than break: the toast is the only effect and no dialog is shown.
                if (giftEntity == null || goodsEntity == null) {
                    ToastUtils.showStringToast(this, "获取红包信息失败!");
                    return;
                }
                showDialog();
                // The gift value is sent with the chosen goods id and type, and the reply goes to
                // the same handler as the goods request.
                new ZHInoutGiftExchangeProtocol(userID, giftEntity.getGiftid(), giftEntity.getSysOrderID(), goodsEntity.getGoogsid(),goodsEntity.getType(), giftEntity.getValue(), handler).execute();
                break;
        }
    }
    /**
     * Orders goods by getType() descending, e.g. types 1 and 2 sort as 2, 1; Collections.sort is
     * stable, so equal types keep the server's order.
     */
    private class GoodsEntityComparator implements Comparator<ZHExcGoodsEntity> {
        public int compare(ZHExcGoodsEntity b1, ZHExcGoodsEntity b2){
            if(b1.getType() > b2.getType()){
                return -1;
            }else if(b1.getType() < b2.getType()){
                return 1;
            }else{ //相等的情况
                return 0;
            }
        }
    }
}
