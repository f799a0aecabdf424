/*
 * Loads the user's insurance income summary from the server and shows the plate, income, offline,
 * stop and back day counts, the period start and a bar chart. onCreate sets userid and binds the
 * views, then getData starts InsuranceIncomeProtocol if a network is available. The reply on
 * mHandler fills incomeAllEntity, and setData copies it into the labels and fields before the
 * chart is fed. Tapping the income area opens InsuranceReturnMoneyActivity, and tapping the bottom
 * or stop area opens CalendarActivity; both receive incomeAllEntity as the "data" extra.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.IncomeAllEntity;
import com.belroria.insurance.entity.IncomeEntity;
import com.belroria.insurance.protocol.InsuranceIncomeProtocol;
import com.belroria.insurance.view.BarChartView;

import java.util.List;

public class InsuranceIncomeActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = InsuranceIncomeActivity.class.getSimpleName();
	private LinearLayout ll_income;
	private ImageView iv_back;
	private TextView tv_money;
	private TextView tv_money_yuan;
	private TextView tv_offline;
	private TextView tv_stop;
	private TextView tv_back;
	private TextView tv_plate;
	private TextView tv_perioid;
	private TextView tv_stop_detail;
	private BarChartView barChartView;
	private IncomeAllEntity incomeAllEntity;
	private List<IncomeEntity> listIncome;
	private LinearLayout ll_bottom;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private RelativeLayout rl_stop;
	private String end_date;
	private String start_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_income);
		// userid must be set before getData runs, because the protocol is built with it.
		userid = UserDao.getUser().userid + "";
		mContext = this;
		initView();
		getData();
	}

	private void initView() {
		barChartView = (BarChartView) findViewById(R.id.barchartview);
		tv_plate = (TextView) findViewById(R.id.tv_plate_no);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money_yuan = (TextView) findViewById(R.id.tv_money_yuan);
		tv_perioid = (TextView) findViewById(R.id.tv_period);
		tv_stop_detail = (TextView) findViewById(R.id.tv_stop_detail);
		tv_offline = (TextView) findViewById(R.id.tv_offline);
		tv_stop = (TextView) findViewById(R.id.tv_stop);
		tv_back = (TextView) findViewById(R.id.tv_back);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_income = (LinearLayout) findViewById(R.id.ll_income);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		rl_stop = (RelativeLayout) findViewById(R.id.rl_stop);
		ll_income.setOnClickListener(this);
		ll_bottom.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_stop.setOnClickListener(this);
		setTextColor(tv_money);
		setTextColor(tv_money_yuan);
		setTextColor(tv_offline);
		setTextColor(tv_stop);
		setTextColor(tv_back);
	}

	private String userid;
	private void getData() {
		if (CommonUtils.hasNetWork(this)) {
			mProgressDialog = ProgressDialog.show(mContext,null,"正在加载...");
			new InsuranceIncomeProtocol(userid, mHandler).execute();
		} else {
			// With no network no request is made and this call opens no dialog; any dialog still
			// showing is closed before the toast.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ToastUtils.showStringToast(this,getResources().getString(R.string.square_list_no_network));
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case InsuranceIncomeProtocol.SUCCESS:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// A SUCCESS message with a null object is still reported to the user as a failed
				// load.
				incomeAllEntity = (IncomeAllEntity) msg.obj;
				if (incomeAllEntity != null) {
					// setData must run first because it assigns listIncome, start_date and
					// end_date, which the chart call reads.
					setData();
					barChartView.getData(listIncome,start_date,end_date);
				} else {
					ToastUtils.showStringToast(InsuranceIncomeActivity.this, getResources().getString(R.string.insurance_getdata_fail));
				}
				break;
			case InsuranceIncomeProtocol.FAIL:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showStringToast(InsuranceIncomeActivity.this, getResources().getString(R.string.insurance_getdata_fail));
				break;
			default:
				break;
			}
		}
	};

	private void setData() {
		tv_plate.setText(incomeAllEntity.plate);
		if (incomeAllEntity.income!=0L) {
			tv_money.setText(incomeAllEntity.income+"");
		}else {
			tv_money.setText("0");
		}
		start_date = incomeAllEntity.beginTime;
		end_date = incomeAllEntity.endTime;
		tv_offline.setText(incomeAllEntity.conOffLineDays+"");
		tv_stop.setText(incomeAllEntity.sumStopDays+"");
		tv_back.setText(incomeAllEntity.getSumBackDays()+"");
		listIncome = incomeAllEntity.incList;
		// The period label shows only the start date, and only when both dates pass
		// StringUtils.isValid; otherwise it keeps its layout text.
		if (StringUtils.isValid(start_date) && StringUtils.isValid(end_date)) {
			tv_perioid.setText(getString(R.string.insurance_period)+start_date);
		}
	}

	/**
	 * Paints the text with a vertical gradient that spans the view's laid-out height, so it waits
	 * for a global layout, because getHeight returns 0 before layout. The listener stays
	 * registered, so the shader is rebuilt on every layout pass; for example, a view 48 pixels
	 * tall gets a gradient from y 0 to 48.
	 */
	private void setTextColor(final TextView text) {
		ViewTreeObserver vto = text.getViewTreeObserver();  
		vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() { 
				Paint paint = text.getPaint();
				int height = text.getHeight();
				// CLAMP extends the edge colors beyond 0 and height, so the top of the text gets
				// the first color and the bottom gets the second.
				Shader shader = new LinearGradient(0,0,0,height, Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP); 
				paint.setShader(shader); 
				paint.setStrokeWidth(1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_income:
			Intent intent_return = new Intent(this,InsuranceReturnMoneyActivity.class);
			// Before a successful load incomeAllEntity is null, and that null is what gets passed.
			intent_return.putExtra("data", incomeAllEntity);
			startActivity(intent_return);
			break;
		case R.id.ll_bottom:
		case R.id.rl_stop:
			// The calendar opens only when Deeper.getAppType() is not 0 and UserDao.isBoundObdId()
			// is true; otherwise a toast says the vehicle is not bound.
			if (Deeper.getAppType()!=0&&UserDao.isBoundObdId()) {
				Intent intent = new Intent(this,CalendarActivity.class);
				intent.putExtra("data", incomeAllEntity);
				startActivity(intent);
			}else {
				ToastUtils.showStringToast(this, "当前车辆未绑定");
			}
			break;
		default:
			break;
		}
	}
}
