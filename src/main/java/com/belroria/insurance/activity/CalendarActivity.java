/*
 * Shows an insurance reward calendar and income summary for the current user. onCreate binds the
 * views, paints the amount texts with a gradient, builds a placeholder calendar from the current
 * month and starts GetIncomeDetailProtocol. The handler receives that result as a
 * GreenRewardEntity, and initData fills the texts, switches panels by user.reality and rebuilds
 * the calendar with per-day entries. The fields startTime and start_date are shared by initData,
 * initCalendarView and the date listener, so initData must set them before it rebuilds the
 * calendar. The withdraw button runs AntWithDrawProtocol, whose reply opens either a web page or
 * CashTransferActivity.
 */
package com.belroria.insurance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.insurance.adapter.SampleDayViewAdapter;
import com.belroria.insurance.dao.CashEntityDao;
import com.belroria.insurance.entity.DayEntity;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insurance.entity.GreenRewardEntity;
import com.belroria.insurance.entity.IncomeAllEntity;
import com.belroria.insurance.protocol.AntWithDrawProtocol;
import com.belroria.insurance.protocol.GetIncomeDetailProtocol;
import com.belroria.insurance.view.CarExtInstrDialog;
import com.belroria.insurance.view.GreenTravelDialog;
import com.belroria.insurance.view.calendar.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_money,tv_money_yuan,tv_perioid,tv_rewards,tv_drawal,tv_total_ext,tv_income_out,tv_expert_money,
	tv_model_money,tv_geted_money,tv_pretest_money,tv_expert_yuan,tv_model_yuan,tv_award,tv_statement,tv_ext_details;
	private CalendarPickerView calendar;
	private User user;
	private LinearLayout ll_expert,ll_model,li_pretest,li_income_out;
	private View line_pre;
	private String userid;
	private final String TAG = CalendarActivity.class.getSimpleName();
	private GreenRewardEntity greenRewardEntity;
	/**
	 * Null until initData parses award_start; the date listener treats null as no lower bound.
	 */
	private Date start_date;// 保险日历起始日期
	/**
	 * startTime is first a yyyyMM month, then takes award_start's value in initData, and is
	 * reformatted before initCalendarView parses it again.
	 */
	private String startTime,end_date;
	private GreenTravelDialog dialog;
	private CarExtInstrDialog carExtInstrDialog;
	private IncomeAllEntity incomeAllEntity;
	private List<GetCashEntity> getCashList;
	
	/**
	 * Receives the protocol replies, hiding the progress dialog that onCreate or getData showed
	 * before dispatching.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Success and failure of the withdraw read take the same path: the local cash list
			// decides where to go next.
			case AntWithDrawProtocol.SUCCESS:
			case AntWithDrawProtocol.FAIL:
				hideDialog();
				getCashList = CashEntityDao.getCashEntityListSortById(userid);
				// With stored cash entries the web withdraw page opens; with none,
				// CashTransferActivity opens with type 1.
				if(getCashList != null && getCashList.size()>0){
					goDraw();
				}else{
					Intent intent = new Intent(CalendarActivity.this,CashTransferActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
				break;
				
			case GetIncomeDetailProtocol.FAIL:
				hideDialog();
				break;

			case GetIncomeDetailProtocol.SUCCESS:
				hideDialog();
				// Must be stored before initData, which reads only this field.
				greenRewardEntity = (GreenRewardEntity) msg.obj;
				initData();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_calendar);
		user = UserDao.getUser();
		if(user != null){
			// userid stays null when no user is stored; goDraw and getData then send a null id.
			userid = user.userid+"";
		}
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_expert_money = (TextView) findViewById(R.id.tv_expert_money);
		tv_model_money = (TextView) findViewById(R.id.tv_model_money);
		tv_geted_money = (TextView) findViewById(R.id.tv_geted_money);
		tv_pretest_money = (TextView) findViewById(R.id.tv_pretest_money);
		tv_money_yuan = (TextView) findViewById(R.id.tv_money_yuan);
		tv_expert_yuan = (TextView) findViewById(R.id.tv_expert_yuan);
		tv_model_yuan = (TextView) findViewById(R.id.tv_model_yuan);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_statement = (TextView) findViewById(R.id.tv_statement);
		tv_ext_details = (TextView) findViewById(R.id.tv_ext_details);
		
		tv_award = (TextView) findViewById(R.id.tv_award);
		ll_model = (LinearLayout) findViewById(R.id.ll_model);
		ll_expert = (LinearLayout) findViewById(R.id.ll_expert);
		li_pretest = (LinearLayout) findViewById(R.id.li_pretest);
		li_income_out = (LinearLayout) findViewById(R.id.li_income_out);
		tv_perioid = (TextView) findViewById(R.id.tv_period);
		tv_rewards = (TextView) findViewById(R.id.tv_rewards);
		tv_drawal = (TextView) findViewById(R.id.tv_drawal);
		tv_total_ext = (TextView) findViewById(R.id.tv_total_ext);
		tv_income_out = (TextView) findViewById(R.id.tv_income_out);
		line_pre = findViewById(R.id.line_pre);

		tv_rewards.setOnClickListener(this);
		tv_drawal.setOnClickListener(this);
		tv_ext_details.setOnClickListener(this);

		dialog = new GreenTravelDialog(this);
		carExtInstrDialog = new CarExtInstrDialog(this);
		
		// Registers a gradient on each amount and unit text; it is applied only once layout gives
		// them a height.
		setTextView(tv_money);
		setTextView(tv_expert_money);
		setTextView(tv_model_money);
		
		setTextView(tv_money_yuan);
		setTextView(tv_expert_yuan);
		setTextView(tv_model_yuan);
		
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		iv_back.setOnClickListener(this);
		tv_statement.setOnClickListener(this);

		// With no start month known yet, the calendar starts at the current month in the six-digit
		// yyyyMM form that initCalendarView parses.
		if(!StringUtils.isValid(startTime)){
			Calendar calendar = Calendar.getInstance();
			startTime = new SimpleDateFormat("yyyyMM").format(calendar.getTime());
		}
		// Builds the calendar without day data so something shows while the request runs; initData
		// replaces it.
		initCalendarView(null);
		showDialog();
		new GetIncomeDetailProtocol(UserDao.getUser().userid+"",startTime, handler).execute();
	}

	private void initData() {
		// A null entity leaves every view and the placeholder calendar as they were.
		if (greenRewardEntity != null) {
			// The first argument tells the dialog whether the user has reality 1, which decides
			// the expert or model variant.
			dialog.initExpertData(user.reality == 1 ? true : false,
					greenRewardEntity.getBiao_progress()+"",//模型收益进度
					greenRewardEntity.getOutDays().size()+"",
					greenRewardEntity.getIncome_out()+"",
					greenRewardEntity.getDaren_progress()+"",//达人收益
					greenRewardEntity.getAward()+"",
					greenRewardEntity.getIncome_in()+"");
			// The same total is shown both in the pretest row and the main amount.
			tv_pretest_money.setText(greenRewardEntity.getTotal()+"");
			tv_money.setText(greenRewardEntity.getTotal()+"");
			tv_total_ext.setText(greenRewardEntity.getTotal_ext()+"g");
			
			tv_model_money.setText(greenRewardEntity.getBiao_progress()+"");
			
			tv_expert_money.setText(greenRewardEntity.getDaren_progress()+"");
			tv_geted_money.setText(greenRewardEntity.getDaren_progress()+"");
			tv_award.setText(greenRewardEntity.getAward()+"");
			tv_income_out.setText("每日收益："+greenRewardEntity.getIncome_out()+"元");
			
			startTime = greenRewardEntity.getAward_start();
			MyLog.d(TAG, "startTime:"+startTime);
			if(StringUtils.isValid(startTime)){//获取保险起期，计算时间用，初始值为月份
				// start_date bounds the tappable dates and is handed to the calendar; if
				// award_start is missing, any earlier start_date is kept.
				start_date = DateUtil.getYMD(startTime);
			}
			if(start_date != null){
				calendar.setStartTime(start_date);
			}
			
			String insurStart = greenRewardEntity.getBz_start();
			if(StringUtils.isEmpty(insurStart)){
				// Fallback builds a value in the yyyy-MM-dd HH:mm:ss pattern from startTime, e.g.
				// appending " 00:00:00" to a yyyy-MM-dd start.
				insurStart = startTime+" 00:00:00";
			}
			//格式化时间
			insurStart = DateUtil.formatChange(new SimpleDateFormat("yyyy年MM月dd日"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), insurStart);
			end_date = greenRewardEntity.getBz_end();
			// The period text needs both a formatted start and an end; otherwise the layout's text
			// stays.
			if(StringUtils.isValid(insurStart) && StringUtils.isValid(end_date)){
				tv_perioid.setText(getString(R.string.insurance_period)+insurStart);
			}
			// reality 1 shows the expert and pretest panels and hides the model and daily income
			// rows; other values do the reverse.
			if(user.reality == 1){
				ll_model.setVisibility(View.GONE);
				li_income_out.setVisibility(View.GONE);
				ll_expert.setVisibility(View.VISIBLE);
				li_pretest.setVisibility(View.VISIBLE);
				line_pre.setVisibility(View.VISIBLE);
			}else{
				ll_model.setVisibility(View.VISIBLE);
				li_income_out.setVisibility(View.VISIBLE);
				ll_expert.setVisibility(View.GONE);
				li_pretest.setVisibility(View.GONE);
				line_pre.setVisibility(View.GONE);
				// Overwrites the period text set just above, so only reality 1 users see the
				// insurance period.
				tv_perioid.setText("限行无奖励");
			}
			if(!StringUtils.isEmpty(startTime)){
				// Reformats startTime using the yyyyMM and yyyy-MM-dd patterns; initCalendarView
				// parses startTime with yyyyMM, so the two must agree.
				startTime = DateUtil.formatChange(new SimpleDateFormat("yyyyMM"), new SimpleDateFormat("yyyy-MM-dd"), startTime);
				Map<String, List<DayEntity>> map = greenRewardEntity.getMap();
				// An empty or null day map keeps the placeholder calendar from onCreate.
				if(map != null && map.size()>0){
					initCalendarView(map);
				}
			}
		}
	}

	/**
	 * Rebuilds the calendar from the first day of startTime's month to one year from now, then
	 * re-registers the date listener.
	 */
	private void initCalendarView(Map<String, List<DayEntity>> map) {
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar cal = Calendar.getInstance();
		try {
			// Parsing yyyyMM yields midnight on day 1 of that month; on a parse error cal keeps
			// the current time.
			cal.setTime(new SimpleDateFormat("yyyyMM").parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A non-null map comes only from initData, where greenRewardEntity has already been
		// checked, so getOutDays is safe to call here.
		if(map != null){
			calendar.init(cal.getTime(), nextYear.getTime())
			.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
			.withEntityDates(map,user.reality,greenRewardEntity.getOutDays());
		}else{
			calendar.init(cal.getTime(), nextYear.getTime())
			.inMode(CalendarPickerView.SelectionMode.MULTIPLE);

			// Without day data the sample adapter draws the cells.
			calendar.setCustomDayView(new SampleDayViewAdapter());
		}
		
		// Opens the view on today even when the range starts months earlier.
		calendar.scrollToDate(new Date());
		calendar
				.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

					@Override
					public void onDateUnselected(Date date) {

					}

					@Override
					public void onDateSelected(Date date, int total) {
						
						Calendar cal = Calendar.getInstance();
						// 不显示今天以后及保险起期之前的状态
						if(!date.after(cal.getTime())
								&& (start_date == null || !date.before(start_date))){
							Intent intent = new Intent(
									CalendarActivity.this,
									InsuranceCarStateActivity.class);
							// The detail screen receives the date as a string from
							// DateUtil.getStringYMD.
							intent.putExtra("date", DateUtil.getStringYMD(date));
							startActivity(intent);	
						}
					}
				});
	}

	private void setTextView(TextView textView) {
		// Height is zero before layout, so the shader is built in a global layout callback; the
		// listener stays registered and rebuilds the shader on every layout pass.
		textView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Vertical gradient from top to the text's bottom; CLAMP keeps the end
						// colours beyond that span.
						Shader shader = new LinearGradient(0, 0, 0, textView
								.getHeight(), Color.parseColor("#70fc9c"),
								Color.parseColor("#1db3fd"),
								Shader.TileMode.CLAMP);
						textView.getPaint().setShader(shader);
						textView.getPaint().setStrokeWidth(1);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_rewards:
			dialog.show();
			break;
		case R.id.tv_statement://保险历史状态说明
			Intent intent = new Intent(
					CalendarActivity.this,
					InsuranceStateHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_ext_details:
			carExtInstrDialog.show();
			break;
		case R.id.tv_drawal:
			// Withdraw first asks the server, then the handler decides the destination.
			getData();
			break;
		}
	}
	
	private void goDraw(){
		Intent intent = new Intent(CalendarActivity.this, WebViewActivity.class);
		// Index 15 gives a title and a URL prefix; a null result means nothing opens.
		String[] strings = UrlUtils.getInsuranceUrl(15);
		if(strings != null){
			intent.putExtra("title", strings[0]);
			// The user id is appended directly to the prefix, then mobile, reality and a random t
			// value that varies the URL on each call.
			intent.putExtra("webUrl", strings[1]+userid+"&mobile="+user.mobile+"&reality="+user.reality+
					"&t="+NumberUtil.getRandom(0, 1000));
			startActivity(intent);
		}
	}
	
	private void getData(){
		// Without a network only a toast is shown and no dialog is opened.
		if(CommonUtils.hasNetWork(this)){
			showDialog();
			// The "read" action with a null third argument; the reply arrives in the handler's
			// withdraw case.
			new AntWithDrawProtocol("read", userid, null, handler).execute();
		}else{
			ToastUtils.showStringToast(this, getResources().getString(R.string.toast_no_network));
		}
	}

}
