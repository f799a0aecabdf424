/*
 * Loads the stored flow-management record, shows it in either a per-month or a per-flow form
 * chosen by two radio buttons, and writes the edited form back into the record when the user
 * leaves. onCreate binds the views, attaches the listeners and then fills the form from
 * FlowManageDao. Dialogs opened from the rows set the warning percentage, the usage period and the
 * card activation date as text on the screen. On back, back() reloads the record, copies the form
 * into it through updateFMDB, and compares it with a fresh read to decide whether to ask about
 * saving, finish or stay. The shared isDateValid flag carries input errors from updateFMDB to
 * back().
 */
package com.belroria.flows.activiity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.NumberPicker;
import com.belroria.navigation.view.AlertIOSDialog;

public class FlowManageActivity extends BaseActivityMonitorService implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Values stored in FlowManage.type: setDataViewState switches on all three, while updateFMDB
	 * only ever writes TYPE_MONTH or TYPE_FLOW, depending on which radio button is checked.
	 */
	public static final int TYPE_NOTSETTING = 0;// 未设置
	public static final int TYPE_FLOW = 1;// 按流量
	public static final int TYPE_MONTH = 2;// 按月
	private static final String TAG = FlowManageActivity.class.getSimpleName();
	private RadioGroup radioGroup;
	private ImageView iv_back;
	private RadioButton rbn_month;
	private RadioButton rbn_flow;
	private LinearLayout ll_flow_type;
	private LinearLayout ll_month_type;
	private RelativeLayout rl_flow_expire_month;
	private TextView tv_expire_month;
	private RelativeLayout rl_flow_activatdate;
	private TextView tv_date;
	private RelativeLayout rl_warning;
	private TextView tv_warning;
	private RelativeLayout rl_flow_count;
	private EditText et_number_flow;
	private Context mContext;
	private RelativeLayout rl_flow_limit_month;
	private EditText et_month_flow;
	private RelativeLayout rl_card_num;
	private TextView tv_num;
	private LinearLayout flow_recharge;
	private FlowManage flowManage;
	private NumberPicker np;
	private TextView tv_month_flow_limit;
	/**
	 * Cleared by updateFMDB when a required field is empty or not numeric, and back() re-arms it
	 * when the screen stays open; while it is false, back() will not offer the save dialog, and
	 * the per-flow checks show no further toasts.
	 */
	private boolean isDateValid = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before addListener and setDataViewState because both use the bound
		// view fields; setDataViewState also assigns flowManage, which onCheckedChanged reads once
		// a radio button changes.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flowmanage_copy);
		mContext = this;
		initView();
		addListener();
		setDataViewState();
	}

	/**
	 * 获取数据并设置界面状态
	 */
	private void setDataViewState() {
		// This instance stays the screen's working copy until back() replaces it with a fresh
		// read.
		flowManage = FlowManageDao.getFlowManage();
		MyLog.e(flowManage.type + "===========================================");
		switch (flowManage.type) {
		case TYPE_FLOW:
			rbn_flow.setChecked(true);
			// The month is shown with a "月" suffix that updateFMDB strips before parsing, so a
			// stored 6 round-trips as "6月" and back to 6.
			tv_expire_month.setText(flowManage.month+"月");
			et_number_flow.setText(flowManage.flow_allbytes);
			tv_date.setText(flowManage.sim_date);
			tv_warning.setText(flowManage.warning_hundred);
			break;
		case TYPE_MONTH:
			rbn_month.setChecked(true);
			// Concatenating with "" turns the float limit into text, for example 5.0 becomes
			// "5.0".
			et_month_flow.setText(flowManage.flow_month_limit + "");
			tv_num.setText(flowManage.sim_num);
			tv_warning.setText(flowManage.warning_hundred);
			break;
		// An unset record falls back to the per-month form and fills only the card number.
		case TYPE_NOTSETTING:
			rbn_month.setChecked(true);
			tv_num.setText(flowManage.sim_num);
			break;
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rbn_month = (RadioButton) findViewById(R.id.rbn_month);
		rbn_flow = (RadioButton) findViewById(R.id.rbn_flow);
		ll_flow_type = (LinearLayout) findViewById(R.id.ll_flow_type);
		ll_month_type = (LinearLayout) findViewById(R.id.ll_month_type);

		rl_flow_expire_month = (RelativeLayout) findViewById(R.id.rl_flow_expire_month);
		tv_expire_month = (TextView) findViewById(R.id.tv_expire_month);
		tv_date = (TextView) findViewById(R.id.tv_date);
		rl_flow_count = (RelativeLayout) findViewById(R.id.rl_flow_count);
		et_number_flow = (EditText) findViewById(R.id.et_number_flow);
		et_month_flow = (EditText) findViewById(R.id.et_month_flow);
		rl_flow_activatdate = (RelativeLayout) findViewById(R.id.rl_flow_activatdate);
		rl_warning = (RelativeLayout) findViewById(R.id.rl_warning);
		tv_warning = (TextView) findViewById(R.id.tv_warning);
		tv_num = (TextView) findViewById(R.id.tv_num);
		rl_flow_limit_month = (RelativeLayout) findViewById(R.id.rl_flow_limit_month);
		rl_card_num = (RelativeLayout) findViewById(R.id.rl_card_num);
		flow_recharge = (LinearLayout) findViewById(R.id.flow_recharge);
		// The recharge section starts hidden, and onCheckedChanged hides it again when the
		// per-flow form is shown.
		flow_recharge.setVisibility(View.GONE);
		tv_month_flow_limit = (TextView) findViewById(R.id.tv_month_flow_limit);

	}

	private void addListener() {
		radioGroup.setOnCheckedChangeListener(this);
		iv_back.setOnClickListener(this);
		rl_warning.setOnClickListener(this);
		rl_flow_activatdate.setOnClickListener(this);
		rl_flow_expire_month.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.rl_warning:// 弹出报警设置对话框
			// The warning picker is limited to 70..90, and the OK button writes the chosen value
			// with a "%" sign, so picking 80 shows "80%"; updateFMDB later copies that text
			// unchanged into warning_hundred.
			AlertDialog.Builder bulider = new AlertDialog.Builder(mContext);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_dialog_flowwarning, null);
			bulider.setView(view);
			// Declared final so the anonymous OK listener can read the picker's value.
			final NumberPicker np = (NumberPicker) view
					.findViewById(R.id.numberPicker);
			np.setMaxValue(90);
			np.setMinValue(70);
			np.setFocusable(true);
			np.setFocusableInTouchMode(true);
			bulider.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			bulider.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							int waringNum = np.getValue();
							tv_warning.setText(waringNum + "%");
						}
					});
			AlertDialog dialog = bulider.create();
			dialog.show();
			break;
		case R.id.rl_flow_expire_month:
			AlertDialog.Builder bulider1 = new AlertDialog.Builder(mContext);
			View view1 = LayoutInflater.from(mContext).inflate(
					R.layout.layout_dialog_flowwarning, null);
			bulider1.setView(view1);
			final NumberPicker np1 = (NumberPicker) view1
					.findViewById(R.id.numberPicker);
			// This reuses the warning dialog layout, swapping its percent label for a month label.
			view1.findViewById(R.id.tv_percent).setVisibility(View.GONE);
			view1.findViewById(R.id.tv_month).setVisibility(View.VISIBLE);
			// The picker holds indexes 0..2 shown as "3", "6", "12". The OK button maps the index
			// through an identical array, so index 2 shows "12月", which updateFMDB parses to 12.
			// Both arrays must keep the same order.
			np1.setMaxValue(2);
			np1.setMinValue(0);
			np1.setDisplayedValues(new String[] { "3", "6", "12" });
			np1.setFocusable(true);
			np1.setFocusableInTouchMode(true);
			bulider1.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			bulider1.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							int monthNum = np1.getValue();
							tv_expire_month
									.setText(new String[] { "3", "6", "12" }[monthNum]
											+ "月");
						}
					});
			AlertDialog dialog1 = bulider1.create();
			dialog1.show();

			break;
		case R.id.rl_flow_activatdate:
			// The date picker opens on today's date. Time.month is zero-based, like the picker's
			// month, so it is passed through unchanged.
			Time time = new Time();
			time.setToNow();
			DatePickerDialog dpg = new DatePickerDialog(mContext,  
					new DatePickerDialog.OnDateSetListener() {  
						
						@Override  
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
							// monthOfYear is zero-based, so 1 is added for display; month index 2
							// with day 5 yields text ending in "-3-5", without zero padding.
							String date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
							tv_date.setText(date);
						}  

					}, time.year, time.month, time.monthDay);  
			dpg.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Copies the visible form into the given record in place and reports problems only by clearing
	 * isDateValid, never by returning a value. In the per-month branch the limit is stored only
	 * when the text is numeric and the card number only when non-empty, while the warning text is
	 * always copied. The per-flow branch checks the period, total flow and activation date in that
	 * order.
	 */
	private void updateFMDB(FlowManage flowManage) {
		flowManage.isReset = false;
		if (rbn_month.isChecked()) {// 按月计算
			flowManage.type = TYPE_MONTH;
			String strMonth = et_month_flow.getText().toString().trim();
			//判断是否是null或空字符串
			if (strMonth != null && !strMonth.equals("")
				//判断是否是数字
					& NumberUtil.isNumeric(strMonth)) {
				flowManage.flow_month_limit = Float.parseFloat(et_month_flow
						.getText().toString());
			}else{
				isDateValid = false ;
			}
			if (tv_num.getText().toString() != null
					&& !"".equals(tv_num.getText().toString().trim())) {
				flowManage.sim_num = tv_num.getText().toString().trim();
			}
			flowManage.warning_hundred = tv_warning.getText().toString().trim();
		} else {
			flowManage.type = TYPE_FLOW;
			// The "月" suffix added for display is removed so that text such as "12月" parses to 12.
			if (!"".equals(tv_expire_month.getText().toString().replace("月", "").trim())) {
				flowManage.month = Integer
						.parseInt(tv_expire_month.getText().toString().replace("月", "").trim());
			}else{
				ToastUtils.showStringToast(this, "请选择使用期限");
				isDateValid = false ;
				// A month of 0 marks that no period was chosen.
				flowManage.month = 0;
			}
			if (!"".equals(et_number_flow.getText().toString().trim())) {
				flowManage.flow_allbytes = et_number_flow.getText().toString()
						.trim();
			}else{
				// Guarded by isDateValid so that only the first missing field in this branch
				// produces a toast; the period check above always shows one.
				if(isDateValid)ToastUtils.showStringToast(this, "请输入正确的总流量");
				isDateValid = false ;
			}
			
			if (!"".equals(tv_date.getText().toString().trim())) {
				flowManage.sim_date = tv_date.getText().toString().trim();
				// The warning text is stored here only when an activation date is present.
				flowManage.warning_hundred = tv_warning.getText().toString()
						.trim();
			}else{
				if(isDateValid)ToastUtils.showStringToast(this, "请选择流量卡激活日期");
				isDateValid = false ;
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbn_month:
			ll_month_type.setVisibility(View.VISIBLE);
			ll_flow_type.setVisibility(View.GONE);
			et_month_flow.setText(flowManage.flow_month_limit + "");
			tv_num.setText(flowManage.sim_num);
			break;
		case R.id.rbn_flow:
			ll_flow_type.setVisibility(View.VISIBLE);
			ll_month_type.setVisibility(View.GONE);
			flow_recharge.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void showDialog() {
		new AlertIOSDialog(mContext).builder()
				.setMsg("是否保存设置?")
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlowManageDao.updateFlowManage(flowManage);
						finish();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				}).show();
	}

	/**
	 * A second copy, set to per-flow with month 0, serves as the reference for a per-flow record
	 * with no period chosen. If the form is valid and differs from storage (compared with equals),
	 * the save dialog is shown. Otherwise the screen closes when the record equals that reference,
	 * equals storage, or the per-month button is checked. In any other case it stays open and
	 * re-arms isDateValid for the next attempt.
	 */
	private void back() {
		// Reloading before updateFMDB makes fields the form does not touch come from storage
		// rather than from an earlier back attempt.
		flowManage = FlowManageDao.getFlowManage();
		FlowManage flowManage_typeFlow = FlowManageDao.getFlowManage();
		flowManage_typeFlow.type = TYPE_FLOW;
		flowManage_typeFlow.month = 0;
		updateFMDB(flowManage);

		if (isDateValid && !flowManage.equals(FlowManageDao.getFlowManage())) {
			showDialog();
			return;
		}

		if(flowManage.equals(flowManage_typeFlow) || rbn_month.isChecked() 
			|| flowManage.equals(FlowManageDao.getFlowManage())){
				finish();
		}else{
			isDateValid = true ;
			return;
		}
		
		
	}
}
