/*
 * Shows one exchangeable goods item beside the user's gift and lets the user trade the gift for
 * it. Both entities arrive as serializable intent extras. initView binds the views and the image
 * options, and initData then fills the rule text, image and values from the entities, so initView
 * must run first. Tapping tv_set sends ZHInoutGiftExchangeProtocol with ids from both entities,
 * and the handler closes the progress dialog, showing the server's text in a toast on failure.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.ZHExcGoodsEntity;
import com.belroria.insurance.entity.ZHMyGiftEntity;
import com.belroria.insurance.protocol.ZHInoutGiftExchangeProtocol;

public class InsuranceCommDetailsActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = InsuranceCommDetailsActivity.class.getSimpleName();
    private ImageView iv_bg, iv_back;
    private DisplayImageOptions options;
    private TextView tv_set, tv_money, rule, back_day, tv_cash;
    private ZHExcGoodsEntity goodsEntity;
    private ZHMyGiftEntity giftEntity;
    private Context mContext;
    /**
     * Stays 0 when no user is stored, and is sent as-is in the exchange request.
     */
    private int userID = 0;
    /**
     * Starts empty so that initData can append each rule line to it.
     */
    private String rules = "";
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_comm_details);
        mContext = this;
        if (UserDao.getUser() != null) {
            userID = UserDao.getUser().userid;
        }
        // initData uses the options and views that initView sets up, so this order is required.
        initView();
        initData();
    }


    public void initView() {

        // Uses the same placeholder while loading, for an empty URL and on failure. Images are
        // cached in memory and on disk and scaled down by whole-number factors.
        options = new DisplayImageOptions.Builder().showImageOnLoading(getResources().getDrawable(R.drawable.insurance_comm_bg3))
                .showImageForEmptyUri(getResources().getDrawable(R.drawable.insurance_comm_bg3))
                .showImageOnFail(getResources().getDrawable(R.drawable.insurance_comm_bg3))
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_cash = (TextView) findViewById(R.id.tv_cash);
        rule = (TextView) findViewById(R.id.rule);
        back_day = (TextView) findViewById(R.id.back_day);
        tv_set = (TextView) findViewById(R.id.tv_set);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        tv_set.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_set:
                // 兑换礼品
                if (giftEntity == null || goodsEntity == null) {
                    break;
                }
                // Closed by the handler on SUCCESS or FAIL; other message codes leave it showing.
                mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
                new ZHInoutGiftExchangeProtocol(userID, giftEntity.getGiftid(), giftEntity.getSysOrderID(), goodsEntity.getGoogsid(), goodsEntity.getType(), giftEntity.getValue(), handler).execute();
                break;

        }

    }

    /**
     * SUCCESS only closes the dialog. FAIL also shows msg.obj in a toast, which therefore has to
     * be a String.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ZHInoutGiftExchangeProtocol.SUCCESS:
                    if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case ZHInoutGiftExchangeProtocol.FAIL:
                    if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ToastUtils.showStringToast(mContext, (String) msg.obj);
                    break;
            }
        }

        ;
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        goodsEntity = (ZHExcGoodsEntity) getIntent().getSerializableExtra("goodsEntity");
        giftEntity = (ZHMyGiftEntity) getIntent().getSerializableExtra("giftEntity");
        if (goodsEntity != null) {

            // Each rule is followed by "\n\r", so ["a", "b"] becomes "a\n\rb\n\r". Without rules,
            // the layout's own text stays.
            if (goodsEntity.getRule() != null && goodsEntity.getRule().size() > 0) {
                for (int i = 0; i < goodsEntity.getRule().size(); i++) {
                    rules += goodsEntity.getRule().get(i) + "\n\r";
                }
                rule.setText(rules);
            }


            ImageLoader.getInstance().displayImage(goodsEntity.getUrl(), iv_bg, options);

            // Type 2 shows the gift's value as the cash amount, which needs giftEntity. Type 1
            // shows the extra days with the "天/折合" suffix and its equivalent value. Any other type
            // leaves both fields unchanged.
            if (goodsEntity.getType() == 2 && giftEntity != null) {
                tv_cash.setText(giftEntity.getValue() + "");
            } else if (goodsEntity.getType() == 1) {
                back_day.setText(goodsEntity.getIncrday() + "天/折合");
                tv_cash.setText(goodsEntity.getEqualto() + "");
            }

        }

        // Filled whenever a gift is present, even if the goods extra is missing.
        if (giftEntity != null) {
            tv_money.setText(giftEntity.getValue() + "");
        }

    }
}
