/*
 * Shows one insurance cash-withdrawal record, picked by the "position" extra from the list that
 * InsuranceDao holds. onCreate reads the record first, then initView colours the status and shows
 * or hides rows according to the record's stat, and then initData fills in the amount, names,
 * order id, reason and payment channel. When no record exists at that index, the screen shows only
 * the error status. Taps are handled in one onClick that closes the screen, opens the dialer with
 * the shown phone number, or passes the record on to CashTransferDetailActivity.
 */
package com.belroria.insurance.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.GetCashEntity;

import java.util.List;

/**
 *  这里是保险提现记录的Activity.
 */
public class DrawCashDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_title;
    private LinearLayout li_detail;
    private TextView tv_money;
    private TextView tv_status;
    private TextView tv_status_desc;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_insurance_num;
    private TextView tv_insurance_name;
    private TextView tv_pay_style;
    private TextView tv_bank_card;
    private TextView tv_bank_time;
    private TextView tv_drawing;
    private LinearLayout li_draw_again;
    private TextView tv_phone;
    private TextView bt_draw_cash_again;
    private LinearLayout ll_time;
    private View line;
    private ImageView iv_back;
    private String url;
    private DisplayImageOptions options;
    private Drawable defBackground;

    /**
     * These three values are compared with cashEntity.stat in initView. Any other value, including
     * the 0 passed when no record matches, falls to the default branch and shows the error text.
     */
    private final int STATUS_SUCCESS = 1;   //提现成功
    private final int STATUS_DRAWING = 2;   //提现中
    private final int STATUS_FAIL = 3;   //提现失败

    /**
     * Index into InsuranceDao's cash list, read from the "position" extra, which defaults to 0
     * when absent.
     */
    private int position;
    private List<GetCashEntity> cashList;
    private GetCashEntity cashEntity;
    private Context context;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_drawcashdetails);
        // Asks for the call permission with request code 1 as soon as the layout is set, before
        // any record is read.
        requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 1);
        position = getIntent().getIntExtra("position",0);
        cashList = InsuranceDao.getCashEntityList();
        // The size check keeps the index inside the list. With two records and position 2, 2 > 2
        // fails, so cashEntity stays null, initView(0) shows the error state and initData returns
        // at once.
        if(cashList != null && cashList.size()>position){
            cashEntity = cashList.get(position);
            initView(cashEntity.stat);
        }else
            initView(0);
        initData();
    }
    /**
     * 界面初始化控件
     */
    private void initView(int status) {
        // The placeholder is loaded before the options because all three fallback slots below use
        // it.
        defBackground = context.getResources().getDrawable(R.drawable.dong);
        // One drawable covers loading, empty URI and failure. RGB_565 uses 2 bytes per pixel
        // instead of the 4 of ARGB_8888, and images are cached in memory and on disk and stretched
        // to the view's exact size.
        options = new DisplayImageOptions.Builder().showImageOnLoading(defBackground)
                .showImageForEmptyUri(defBackground)
                .showImageOnFail(defBackground).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_status_desc = (TextView) findViewById(R.id.tv_status_desc);
        tv_money = (TextView) findViewById(R.id.tv_money);;
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_insurance_num = (TextView) findViewById(R.id.tv_insurance_num);
        tv_insurance_name = (TextView) findViewById(R.id.tv_insurance_name);
        tv_pay_style = (TextView) findViewById(R.id.tv_pay_style);
        tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);
        tv_bank_time =  (TextView) findViewById(R.id.tv_bank_time);
        tv_drawing = (TextView) findViewById(R.id.tv_drawing);
        li_draw_again = (LinearLayout) findViewById(R.id.li_draw_again);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        li_detail = (LinearLayout) findViewById(R.id.li_detail);
        bt_draw_cash_again = (TextView) findViewById(R.id.bt_draw_cash_again);
        line = (View) findViewById(R.id.line);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head = (ImageView)findViewById(R.id.iv_head);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// All three clickable views share onClick, which dispatches on the view id.
		tv_phone.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_draw_cash_again.setOnClickListener(this);
        // Success only recolours and relabels the status. Drawing and failure also hide the time
        // row and its divider, then show either the in-progress note or the retry row.
        switch (status){
            case STATUS_SUCCESS:
                tv_status.setTextColor(getResources().getColor(R.color.blue_037));
                tv_status.setText(getResources().getString(R.string.insurance_cash_success));
                break;
            case STATUS_DRAWING:
                tv_status.setTextColor(getResources().getColor(R.color.gray_80));
                tv_status.setText(getResources().getString(R.string.insurance_cash_drawing));
                ll_time.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                tv_drawing.setVisibility(View.VISIBLE);
                break;
            case STATUS_FAIL:
                tv_status.setTextColor(getResources().getColor(R.color.red_4d));
                tv_status.setText(getResources().getString(R.string.insurance_cash_fail));
                ll_time.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                li_draw_again.setVisibility(View.VISIBLE);
                break;
            // Reached for any unknown stat and for the 0 used when no record matched. The retry
            // row is hidden here as well.
            default:
                tv_status.setTextColor(getResources().getColor(R.color.red_4d));
                tv_status.setText(getResources().getString(R.string.insurance_cash_transfer_record_error));
                ll_time.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                li_draw_again.setVisibility(View.GONE);
                break;
        }
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
            }
        }
    };
    /**
     * 初始化数据
     */
	private void initData() {
        // 没有对应的提现记录时只显示错误状态
        if (cashEntity == null) {
            return;
        }
        // Joining with an empty string turns the amount into a String, so setText shows it as text
        // rather than looking it up as a resource id.
        tv_money.setText(""+cashEntity.money);
        // The loader call comes before the channel switch, so for ZFB and BANK the icon set there
        // replaces the view's image.
        ImageLoader.getInstance().displayImage(url,iv_head,options);
        tv_name.setText(cashEntity.name);
        tv_insurance_num.setText(cashEntity.orderId);
        tv_insurance_name.setText(cashEntity.payer);
        tv_status_desc.setText(cashEntity.reason);
        // A channel other than ZFB or BANK leaves the pay style, the card text and the icon as the
        // layout and the loader left them.
        switch (cashEntity.channel){
            case GetCashEntity.ZFB:
                tv_pay_style.setText(R.string.insurance_cash_tranf_zfb);
                tv_bank_card.setText(cashEntity.account);
                iv_head.setImageResource(R.drawable.insurance_cash_style_zhifubao);
                break;
            case GetCashEntity.BANK:
                tv_pay_style.setText(R.string.insurance_cash_tranf_bank);
                // The card text is the bank label from InsuranceDao.getbank followed directly by
                // the account, with no separator.
                tv_bank_card.setText(InsuranceDao.getbank(cashEntity.bank)+cashEntity.account);
                iv_head.setImageResource(R.drawable.insurance_cash_style_bank);
                break;
        }

	}

	@Override
	public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_phone:
                // The number is taken from the view's current text, so whatever is displayed is
                // what gets dialled, provided StringUtils.isValid accepts it.
                String number = tv_phone.getText().toString();
                if (StringUtils.isValid(number)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    startActivity(telIntent);
                }
                break;
            case R.id.bt_draw_cash_again:
                Intent intent = new Intent(this,CashTransferDetailActivity.class);
                // Hands the whole record to the transfer screen under the key "data".
                intent.putExtra("data",cashEntity);
                startActivity(intent);
                break;
        }
    }
}
