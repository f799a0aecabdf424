/*
 * Shows the result of one vehicle health check passed in through Intent extras: a check time and
 * five pass flags for trouble codes, power, intake, cooling and emission. onCreate reads every
 * extra, binds the views through initView, then for each area shows the green layout when its flag
 * is true and the red one otherwise, filling in detail text only on the red side. Failed trouble
 * codes are looked up through TroubleCodeDao and listed as red text rows. Leaving by the back icon
 * or the back key first calls backToFragment, which may broadcast a refresh request, and then
 * finishes.
 */
package com.belroria.carinternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.TroubleCodeDao;
import com.belroria.carinternet.entity.TroubleCode;

import java.util.List;

/**
 * 健康详情
 */
public class HealthDetailsActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = HealthDetailsActivity.class.getSimpleName();
	private ImageView iv_back;
	private String timetext;//时间
	private TextView tv_date;
	
	private LinearLayout ll_trouble_red;//故障码红
	private LinearLayout ll_trouble_obj;//故障码
	private LinearLayout ll_trouble_green;//故障码绿
	private LinearLayout ll_power_red;//电源红
	private TextView tv_powername;
	private LinearLayout ll_power_green;//电源绿
	private LinearLayout ll_intake_red;//进气红
	private TextView tv_intakename;
	private LinearLayout ll_intake_green;//进气绿
	private LinearLayout ll_cooling_red;//冷却红
	private TextView tv_coolingname;
	private LinearLayout ll_cooling_green;//冷却绿
	private LinearLayout ll_letout_red;//排放红
	private TextView tv_letoutname;
	private LinearLayout ll_letout_green;//排放绿
	
	/**
	 * Pass flags for the five areas in screen order; a missing extra reads as false, so an absent
	 * flag shows the red layout.
	 */
	private boolean line1;
	private boolean line2;
	private boolean line3;
	private boolean line4;
	private boolean line5;
	private boolean isBack;//返回时是否通知刷新
	
	private String errorCode;
	private String dy_sys;//电压
	private String jq_sys;//进气
	private String lq_sys;//冷却温度
	private String pf_sys;//排放
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthdetails);
		Intent intent = getIntent();
		timetext = intent.getStringExtra("time");
		line1 = intent.getBooleanExtra("line1", false);
		line2 = intent.getBooleanExtra("line2", false);
		line3 = intent.getBooleanExtra("line3", false);
		line4 = intent.getBooleanExtra("line4", false);
		line5 = intent.getBooleanExtra("line5", false);
		isBack = intent.getBooleanExtra("isBack", false);
		errorCode = intent.getStringExtra("error");
		dy_sys = intent.getStringExtra("dy_sys");
		jq_sys = intent.getStringExtra("jq_sys");
		lq_sys = intent.getStringExtra("lq_sys");
		pf_sys = intent.getStringExtra("pf_sys");
		initView();
		if (timetext != null && !"".equals(timetext)) {			
			tv_date.setText("检查时间："+timetext);
		} 
		if (line1) {//正常
			ll_trouble_green.setVisibility(View.VISIBLE);
			ll_trouble_red.setVisibility(View.GONE);
		} else {//不正常
			ll_trouble_red.setVisibility(View.VISIBLE);
			ll_trouble_green.setVisibility(View.GONE);
			if (errorCode != null && !"".equals(errorCode)) {					
				// Segments are separated by '&'; String.split drops trailing empty segments, so
				// "A&B&" gives two segments.
				String[] errorstr = errorCode.split("&");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				StringBuilder sb = new StringBuilder();
				// 跳过第一段，其余拼成带引号的逗号分隔列表
				for(int i=0 ; i<errorstr.length ;i++){
					if(i>0 && i<(errorstr.length-1)) {
						sb.append("'"+quoteLiteral(errorstr[i])+"',");
					}else if (i==(errorstr.length-1)) {
						sb.append("'"+quoteLiteral(errorstr[i])+"'");
					}
				}
				// The joined list is handed to the DAO as one string; a null or empty result adds
				// no rows.
				List<TroubleCode> troubleList = TroubleCodeDao.findTroubleList(sb.toString());
				if (troubleList != null && troubleList.size() >0) {
					for (TroubleCode trouble : troubleList) {							
						TextView tv = new TextView(HealthDetailsActivity.this);
						// One LayoutParams instance is shared by every row, so the same 3-pixel
						// top margin is set on it on each pass.
						params.setMargins(0, 3, 0, 0);
						tv.setLayoutParams(params);
						tv.setTextColor(getResources().getColor(R.color.red));
						tv.setText(trouble.code+": "+trouble.text);
						tv.setTextSize(14);
						tv.setLines(1);
						ll_trouble_obj.addView(tv);
					}
				}
			}
		}
		if (line2) {
			ll_power_red.setVisibility(View.GONE);
			ll_power_green.setVisibility(View.VISIBLE);
		}else {
			ll_power_red.setVisibility(View.VISIBLE);
			ll_power_green.setVisibility(View.GONE);
			if (dy_sys != null && !"".equals(dy_sys)) {
			}				
		}
		if (line3) {
			ll_intake_red.setVisibility(View.GONE);
			ll_intake_green.setVisibility(View.VISIBLE);
		}else {
			ll_intake_red.setVisibility(View.VISIBLE);
			ll_intake_green.setVisibility(View.GONE);
			if (jq_sys != null && !"".equals(jq_sys)) {
				// FAIL marks a reading that could not be taken; any other value is printed as a
				// throttle opening percentage.
				if(jq_sys.equals("FAIL")){
					tv_intakename.setText("本次未检查到节气门开度。");
				}else{
					tv_intakename.setText("本次测量节气门开度:"+jq_sys+"%");
				}
			}				
		}
		if (line4) {
			ll_cooling_red.setVisibility(View.GONE);
			ll_cooling_green.setVisibility(View.VISIBLE);
		}else {
			ll_cooling_red.setVisibility(View.VISIBLE);
			ll_cooling_green.setVisibility(View.GONE);
			if (lq_sys != null && !"".equals(lq_sys)) {
				// Same FAIL convention as the intake value; other values are shown as the water
				// temperature in degrees.
				if(lq_sys.equals("FAIL")){
					tv_coolingname.setText("本次未检查到冷却系统的相关数据。");
				}else{
					tv_coolingname.setText("本次测量水温:"+lq_sys+"度");
				}
			}				
		}
		if (line5) {
			ll_letout_red.setVisibility(View.GONE);
			ll_letout_green.setVisibility(View.VISIBLE);
		}else {
			ll_letout_green.setVisibility(View.GONE);
			ll_letout_red.setVisibility(View.VISIBLE);
			if (pf_sys != null && !"".equals(pf_sys)) {
				if(pf_sys.equals("FAIL")){
					tv_letoutname.setText("本次未检查到排放系统的相关数据。");
				}else{
					// Unlike intake and cooling, the value is printed without a unit.
					tv_letoutname.setText("本次测量值:"+pf_sys);
				}					
			}
		}		
	}
		
	/**
	 * Doubles each single quote so the value can sit inside a '...' literal, e.g. O'K becomes
	 * O''K.
	 */
	private static String quoteLiteral(String value) {
		return value.replace("'", "''");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}
		
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_date = (TextView) findViewById(R.id.tv_date);
		ll_trouble_red = (LinearLayout) findViewById(R.id.ll_trouble_red);
		ll_trouble_obj = (LinearLayout) findViewById(R.id.ll_trouble_obj);
		ll_trouble_green = (LinearLayout) findViewById(R.id.ll_trouble_green);
		ll_power_red = (LinearLayout) findViewById(R.id.ll_power_red);
		tv_powername = (TextView) findViewById(R.id.tv_powername);
		ll_power_green = (LinearLayout) findViewById(R.id.ll_power_green);
		ll_intake_red = (LinearLayout) findViewById(R.id.ll_intake_red);
		tv_intakename = (TextView) findViewById(R.id.tv_intakename);
		ll_intake_green = (LinearLayout) findViewById(R.id.ll_intake_green);
		ll_cooling_red = (LinearLayout) findViewById(R.id.ll_cooling_red);
		tv_coolingname = (TextView) findViewById(R.id.tv_coolingname);
		ll_cooling_green = (LinearLayout) findViewById(R.id.ll_cooling_green);
		ll_letout_red = (LinearLayout) findViewById(R.id.ll_letout_red);
		tv_letoutname = (TextView) findViewById(R.id.tv_letoutname);
		ll_letout_green = (LinearLayout) findViewById(R.id.ll_letout_green);
	
		iv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			backToFragment();
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key and the back icon take the same path, so the refresh broadcast is sent in
		// either case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToFragment();
			finish();
		}
		// Returns false for every key, marking the event as not consumed; super.onKeyDown is not
		// called.
		return false;
	}
	
	public void backToFragment() {
		// The broadcast goes out only when the launcher asked for it via isBack, so isRefresh is
		// always true when sent; receivers match on the action string.
		if (isBack) {
			Intent intent = new Intent();
			intent.setAction("com.belroria.carinternet.fragment.HealthFragment");
			intent.putExtra("isRefresh", isBack);
			sendBroadcast(intent);
		}
	}
 }
