/*
 * Shows and edits one FlowManage record loaded from FlowManageDao: a service period of 3, 6 or 12
 * months, a monthly settlement date, a package size the user types, and a warning percentage with
 * an on/off voice switch. onCreate binds the views first and then setDataViewState copies the
 * stored values into them, so initView must run before it. Each click handler changes the shared
 * flowManage object and writes it back at once through updateFMDB. The typed package size is read
 * and saved only when the screen is left, through the back icon, the back key or onDestroy.
 */
package com.belroria.carinternet.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.view.NumberPicker;

public class FlowManageActivity extends BaseActivityMonitorService implements View.OnClickListener {
	private TextView tv_threemonth, tv_sixmonth, tv_twelvemonth, tv_date,
			tv_warning;
	private EditText et_number_flow;
	private View line1, line2;
	private RelativeLayout rl_warning, rl_editnumber, rl_flow_date;
	private Context mContext;
	private FlowManage flowManage;
	private ImageView iv_back, iv_flowwarning;
	private static final String TAG = FlowManageActivity.class.getSimpleName();
	/**
	 * Copies of the stored fields taken in setDataViewState. Only is_warning is read again later,
	 * by the voice toggle, which keeps it in step with flowManage.is_warning.
	 */
	private int month;
	private String flow_allbytes;
	private String date;
	private boolean is_warning;
	private String warning_hundred;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flowmanage);
		mContext = this;
		initView();
		setDataViewState();

	}

	/**
	 * Needs initView to have run, because it writes into the bound views and keeps flowManage for
	 * every later save. A null or empty string leaves the layout's default text in place.
	 */
	private void setDataViewState() {

		flowManage = FlowManageDao.getFlowManage();
		// A month other than 3, 6 or 12, such as 0, leaves all three period tabs unselected.
		month = flowManage.month;
		flow_allbytes = flowManage.flow_allbytes;
		date = flowManage.sim_date;
		is_warning = flowManage.is_warning;
		warning_hundred = flowManage.warning_hundred;

		// 设置服务期月数
		if (3 == month) {
			tv_threemonth.setSelected(true);
		} else if (6 == month) {
			tv_sixmonth.setSelected(true);
		} else if (12 == month) {
			tv_twelvemonth.setSelected(true);
		}

		// 设置流量预警-消息语音
		if (is_warning) {
			iv_flowwarning.setImageResource(R.drawable.voice_on);
		} else {
			iv_flowwarning.setImageResource(R.drawable.voice_off);
		}

		// 设置月结日
		if (null != date && !"".equals(date)) {
			tv_date.setText(date);
		}

		// 设置定制套餐
		if (null != flow_allbytes && !"".equals(flow_allbytes)) {
			et_number_flow.setText(flow_allbytes);
		}

		// 设置服务期内流程预警
		if (null != warning_hundred && !"".equals(warning_hundred)) {

			// The value is stored as the bare number, such as "30", and shown with a percent sign
			// as "30%".
			tv_warning.setText(warning_hundred + "%");
		}
	}

	// 初始化view
	private void initView() {

		tv_threemonth = (TextView) findViewById(R.id.tv_threemonth);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_sixmonth = (TextView) findViewById(R.id.tv_sixmonth);
		tv_twelvemonth = (TextView) findViewById(R.id.tv_twelvemonth);
		et_number_flow = (EditText) findViewById(R.id.et_number_flow);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_warning = (TextView) findViewById(R.id.tv_warning);
		line1 = findViewById(R.id.line1);
		line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		line2 = findViewById(R.id.line2);
		line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		rl_warning = (RelativeLayout) findViewById(R.id.rl_warning);
		rl_editnumber = (RelativeLayout) findViewById(R.id.rl_editnumber);
		rl_flow_date = (RelativeLayout) findViewById(R.id.rl_flow_date);

		iv_flowwarning = (ImageView) findViewById(R.id.iv_flowwarning);

		// 添加button点击事件
		tv_twelvemonth.setOnClickListener(this);
		tv_sixmonth.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_threemonth.setOnClickListener(this);
		rl_warning.setOnClickListener(this);
		rl_editnumber.setOnClickListener(this);
		rl_flow_date.setOnClickListener(this);
		iv_flowwarning.setOnClickListener(this);

	}

	/**
	 * Each branch that changes a setting also updates flowManage and saves it immediately. The
	 * three month tabs act as one choice: the clicked tab is selected and the other two are
	 * cleared.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:

			// 点击返回按钮保存flowmanage数据
			String number = et_number_flow.getText().toString().trim();

			// The package field is saved as its trimmed text, so a blank field stores an empty
			// string, which setDataViewState skips on the next visit.
			flowManage.flow_allbytes = number;

			updateFMDB(flowManage);
			finish();
			break;
		// 设置三月button状态
		case R.id.tv_threemonth:
			tv_threemonth.setSelected(true);
			tv_sixmonth.setSelected(false);
			tv_twelvemonth.setSelected(false);

			flowManage.month = 3;

			updateFMDB(flowManage);
			break;
		// 设置6个月按钮状态
		case R.id.tv_sixmonth:
			tv_threemonth.setSelected(false);
			tv_sixmonth.setSelected(true);
			tv_twelvemonth.setSelected(false);

			flowManage.month = 6;

			updateFMDB(flowManage);
			break;
		// 设置12月份按钮状态
		case R.id.tv_twelvemonth:
			tv_threemonth.setSelected(false);
			tv_sixmonth.setSelected(false);
			tv_twelvemonth.setSelected(true);
			flowManage.month = 12;

			updateFMDB(flowManage);
			break;
		case R.id.rl_editnumber:
			// This only moves focus to the field; its text is saved on leaving the screen, not
			// here.
			et_number_flow.requestFocus();
			break;
		// 设置时间选择器
		case R.id.rl_flow_date:
			// The picker opens on today's date. Time.month is zero-based like the picker's month,
			// so it is passed unchanged.
			final Time time = new Time();
			time.setToNow();
			DatePickerDialog dpg;
			dpg = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The picker month is zero-based, hence the + 1: monthOfYear 0 and dayOfMonth
					// 5 give the year followed by "-1-5", with no zero padding. setDataViewState
					// shows this same string on the next visit.
					String date = year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth;
					tv_date.setText(date);
					flowManage.sim_date = date;
					updateFMDB(flowManage);
				}
			}, time.year, time.month, time.monthDay);
			dpg.show();

			break;
		// 服务期内流程预警
		case R.id.iv_flowwarning:
			// This reads the local flag rather than flowManage, so each branch updates both
			// together.
			if (is_warning) {
				iv_flowwarning.setImageResource(R.drawable.voice_off);
				is_warning = false;

				flowManage.is_warning = false;

				updateFMDB(flowManage);
			} else {
				iv_flowwarning.setImageResource(R.drawable.voice_on);
				is_warning = true;

				flowManage.is_warning = true;

				updateFMDB(flowManage);
			}
			break;
		// 流量预警
		case R.id.rl_warning:
			AlertDialog.Builder bulider = new AlertDialog.Builder(mContext);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_dialog_flowwarning, null);
			bulider.setView(view);

			final NumberPicker np = (NumberPicker) view
					.findViewById(R.id.numberPicker);
			// Bounds of 10 and 90 are passed to the picker as the range offered for the warning
			// percentage.
			np.setMaxValue(90);
			np.setMinValue(10);
			np.setFocusable(true);
			np.setFocusableInTouchMode(true);
			// 设置对话框按钮监听事件；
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
							// The chosen value is shown with a percent sign and stored as its
							// decimal string, so 25 becomes "25".
							int waringNum = np.getValue();// 获取设置的服务期预警值
							tv_warning.setText(waringNum + "%");
							flowManage.warning_hundred = waringNum
									+ "";// int类型转化为string
							updateFMDB(flowManage);
						}
					});
			AlertDialog dialog = bulider.create();
			dialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Saves the typed package size again. After the back icon or the back key this repeats the
	 * same write, and it also covers the activity being closed any other way.
	 */
	@Override
	protected void onDestroy() {
		// 销毁时保存flowmanage数据
		String number = et_number_flow.getText().toString().trim();
		flowManage.flow_allbytes = number;

		updateFMDB(flowManage);
		super.onDestroy();
	}

	// 按手机返回键保存flowmanage数据
	@Override
	public void onBackPressed() {
		String number = et_number_flow.getText().toString().trim();
		flowManage.flow_allbytes = number;
		updateFMDB(flowManage);
		super.onBackPressed();
	}

	/**
	 * Every save through here writes isReset as false before handing the record to FlowManageDao.
	 */
	private void updateFMDB(FlowManage flowManage) {
		flowManage.isReset = false;
		FlowManageDao.updateFlowManage(flowManage);
	}

}
