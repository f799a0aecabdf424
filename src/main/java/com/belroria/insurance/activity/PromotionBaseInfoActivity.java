/*
 * Shows the current user's promotion store details. onCreate binds the views, then getData
 * requests the shop detail with GetShopDetailProtocol. The reply arrives on mHandler. On success,
 * the PromotionEntity from msg.obj is kept, and setData fills the text fields, the three-step
 * progress marks and the two photos. On failure, the progress dialog is dismissed and a toast is
 * shown.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.PromotionEntity;
import com.belroria.insurance.protocol.GetShopDetailProtocol;

public class PromotionBaseInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    private ImageView iv_back;
    private TextView tv_one;
    private TextView tv_two;
    private TextView tv_three;
    private TextView tv_submit_time;
    private TextView tv_confirm_time;
    private TextView tv_store_num;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_store_name;
    private TextView tv_store_site;
    private TextView tv_store_site_des;
    private ImageView iv_front_pic;
    private ImageView iv_promotion_pic;
    private View v_one;
    private View v_two;

    private DisplayImageOptions options;
    private PromotionEntity promotionEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insurance_baseinfo);
        mContext = this;
        initView();
        getData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_submit_time = (TextView) findViewById(R.id.tv_submit_time);
        tv_confirm_time = (TextView) findViewById(R.id.tv_confirm_time);
        tv_store_num = (TextView) findViewById(R.id.tv_store_num);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_store_site = (TextView) findViewById(R.id.tv_store_site);
        tv_store_site_des = (TextView) findViewById(R.id.tv_store_site_des);
        iv_front_pic = (ImageView) findViewById(R.id.iv_front_pic);
        iv_promotion_pic = (ImageView) findViewById(R.id.iv_promotion_pic);
        v_one=findViewById(R.id.v_one);
        v_two=findViewById(R.id.v_two);

    }

    private void getData() {
        // Without a network, no request is sent and no dialog or message appears, so the views
        // keep their layout defaults.
        if (CommonUtils.hasNetWork(mContext)) {
            new GetShopDetailProtocol(Deeper.curLoginUserId + "",mHandler).execute();
            progressDialog.setMessage(getString(R.string.promotion_baseinfo_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * 设置界面数据
     */
    private void setData() {
        // The same drawable stands in while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk and stretched to fill their views.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading)
                .showImageForEmptyUri(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_loading)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        tv_store_num.setText(promotionEntity.cid+"");
        tv_name.setText(promotionEntity.name);
        tv_phone.setText(promotionEntity.mobile);
        tv_store_name.setText(promotionEntity.shopName);
        tv_store_site.setText(promotionEntity.shopLocation);
        tv_store_site_des.setText(promotionEntity.shopAddr);

        // Each stat entry is applied in list order, and its status picks a step. Status 0 marks
        // step one and sets the submit date. Status 1 marks step two. Status 2 marks step three,
        // colours v_two and sets the confirm date. Other statuses are ignored, and a later entry
        // with the same status overwrites the earlier date.
        if (promotionEntity.stat!=null && promotionEntity.stat.size()>0){
            for (int i=0;i<promotionEntity.stat.size();i++){
                switch (promotionEntity.stat.get(i).status){
                    case 0:
                        tv_one.setBackgroundResource(R.drawable.insurance_promotion_point_blue);
                        // The stat date is converted with DateUtil.getLong and then formatted with
                        // DateUtil.getMMDD.
                        tv_submit_time.setText(DateUtil.getMMDD(DateUtil.getLong(promotionEntity.stat.get(i).date)));
                        break;
                    case 1:
                        tv_two.setBackgroundResource(R.drawable.insurance_promotion_point_blue);
                        tv_two.setTextColor(Color.WHITE);
                        break;
                    case 2:
                        tv_three.setBackgroundResource(R.drawable.insurance_promotion_point_blue);
                        tv_three.setTextColor(Color.WHITE);
                        v_two.setBackgroundColor(0xff3b82db);
                        tv_confirm_time.setText(DateUtil.getMMDD(DateUtil.getLong(promotionEntity.stat.get(i).date)));
                        break;
                }
            }
        }
        // Needs at least two URLs: index 0 goes to the front photo and index 1 to the promotion
        // photo. With fewer, neither image is loaded, and extra entries are ignored.
        if (promotionEntity.file!=null && promotionEntity.file.size()>=2){
            ImageLoader.getInstance().displayImage(promotionEntity.file.get(0),iv_front_pic,options);
            ImageLoader.getInstance().displayImage(promotionEntity.file.get(1),iv_promotion_pic,options);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GetShopDetailProtocol.SUCCESS://获取成功
                    if (progressDialog != null&& progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The entity must be stored before setData runs, because setData reads its
                    // fields directly.
                    promotionEntity= (PromotionEntity) msg.obj;
                    setData();
                    break;
                case GetShopDetailProtocol.FAIL:
                    if (progressDialog != null&& progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showStringToast(mContext,mContext.getString(R.string.square_list_fail));
                    break;
            }
        }
    };
}
