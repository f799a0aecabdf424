/*
 * Shows and edits a vehicle monitor's settings. On creation it asks MonitorGetAllConfigProtocol
 * for every setting, and mHandler copies the reply onto the toggles and option rows. After that,
 * each click sends one name/value pair through MonitorSetConfigProtocol, updates the view at once
 * and disables related controls until mHandler gets the success or failure message for that name.
 * The handler, onClick and the helper methods share the view fields and hour_temp, the last
 * duration in hours known from the server, which is used to roll back a failed duration change.
 */
package com.belroria.monitor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.monitor.bean.MonitorConfig;
import com.belroria.monitor.protocol.MonitorGetAllConfigProtocol;
import com.belroria.monitor.protocol.MonitorSetConfigProtocol;

public class MonitorSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Sensitivity values sent as warninglevel and matched when the config is read; a fetched value
	 * outside these three shows as the low level.
	 */
	public static final int LEVEL_LOW_VALUE = 16;
	public static final int LEVEL_MIDDLE_VALUE = 11;
	public static final int LEVEL_HIGH_VALUE = 7;
	
	/**
	 * Setting names; each is sent as the key of a set request, and the reply returns it in msg.obj
	 * so mHandler can tell which setting answered.
	 */
	public final static String NAME_MONITOR_SWITCH = "mondefstart";
	public final static String NAME_MONITOR_NOTIFICATION = "noticetype";
	public final static String NAME_MONITOR_REPORT = "noticetypema";
	public final static String NAME_MONITOR_DELAY_REPORT = "noticetypedr";
	public final static String NAME_MONITOR_DURATION = "monlen";
	public final static String NAME_MONITOR_WARNING_LEVEL = "warninglevel";
	public final static String NAME_START_NOTIFICATION = "notice_start";
	/**
	 * Duration choices in hours; requests and the fetched config carry them in seconds, e.g. 12 *
	 * 60 * 60 = 43200.
	 */
	public final static int L_TWELVE_HOUR = 12;
	public final static int L_EIGHT_HOUR = 8;
	public final static int L_TWENTYFOUR_HOUR = 24;
	/**
	 * The two switch encodings differ: the anti-theft switch uses 1 for on, while the monitor
	 * switch and the delay and light-vibration toggles use 0 for on.
	 */
	public final static int START_SWITCH_OFF = 0;
	public final static int START_SWITCH_ON = 1;
	public final static int MONITOR_SWITCH_ON = 0;
	public final static int MONITOR_SWITCH_OFF = 1;
	private static final String TAG = "MonitorSettingActivity";
	// 延时通知, 剧烈震动, 轻微震动, 车辆防盗, 监控开关
	private ImageView iv_monitor_delay_notification, iv_monitor_report,
			iv_monitor_notification, iv_start_notification, iv_monitor_state;
	private TextView tv_twelve_hour, tv_twentyfour_hour, tv_eight_hour, tv_failure;

	private ImageView iv_back;
	private Context context;
	private Button btn_retry;
	private Button btn_cancel, btn_ok;
	/**
	 * Starts at 12 until a fetch or a successful duration reply sets it; initHour uses it to
	 * restore the row after a failed change.
	 */
	private int hour_temp = L_TWELVE_HOUR;
	private boolean isOpen;
	private ProgressBar progressBar;
	private RelativeLayout rl_request_failure;
	private LinearLayout tips_dialog;

	private int[] settingValue = { -1, -1, -1, -1, -1 };
	// 接受设置的时候走这个Handler 或者 查询所有设置
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Set replies carry the setting name in msg.obj, and a config success carries a
			// MonitorConfig, so the cast and equals calls depend on msg.what.
			switch (msg.what) {
			case MonitorSetConfigProtocol.MSG_SET_SUCCESS:
				if (msg.obj.equals(NAME_MONITOR_SWITCH)) {

					ToastUtils.showStringToast(context, "开关设置成功！");
				} else if (msg.obj.equals(NAME_MONITOR_DURATION)) {

					ToastUtils.showStringToast(context, "时长设置成功！");
					// arg1 is read as seconds and turned into hours, e.g. 86400 / 60 / 60 = 24; -1
					// leaves hour_temp unchanged.
					if (msg.arg1 != -1)
						hour_temp = msg.arg1 / 60 / 60;
				} else if (msg.obj.equals(NAME_MONITOR_NOTIFICATION)) {

					ToastUtils.showStringToast(context, "设置轻微震动成功！");
				} else if (msg.obj.equals(NAME_MONITOR_REPORT)) {

					ToastUtils.showStringToast(context, "设置剧烈震动上传成功！");
				} else if (msg.obj.equals(NAME_MONITOR_DELAY_REPORT)) {

					ToastUtils.showStringToast(context, "设置延时通知成功！");
				} else if (msg.obj.equals(NAME_MONITOR_WARNING_LEVEL)) {
					ToastUtils.showStringToast(context, "震动感应灵敏度设置成功！");
				} else if (msg.obj.equals(NAME_START_NOTIFICATION)) {
					ToastUtils.showStringToast(context, "车辆防盗设置成功！");
					iv_start_notification.setEnabled(true);
					// The toggle stays disabled until the reply arrives, so its selection is still
					// the value that was sent.
					User user = UserDao.getUser();
					// The toggle stays disabled until the reply arrives, so the view's state is the
					// value that was sent; it is written to the local user record.
					user.notice_start = iv_start_notification.isSelected() ? START_SWITCH_ON
							: START_SWITCH_OFF;
					UserDao.updateGpsPrivate(user);
				}
				// Both enable helpers run on every set reply, so any reply re-enables the duration
				// rows, the level rows and the monitor switch together.
				setAllViewEnabled();
				setAllLevelViewEnabled();
				break;
			case MonitorSetConfigProtocol.MSG_SET_FAIL:
				if (msg.obj.equals(NAME_START_NOTIFICATION)) {
					ToastUtils.showStringToast(context, "车辆防盗设置失败！");
					// Flips the anti-theft toggle back to the state it had before the click,
					// because onClick changed it before the request finished.
					iv_start_notification
							.setSelected(!iv_start_notification.isSelected() ? true
									: false);
					iv_start_notification.setEnabled(true);
				} else if (msg.obj.equals(NAME_MONITOR_DURATION)) {
					// Reselects the last known duration row, undoing the row onClick selected in
					// advance.
					initHour(hour_temp);
				}
				ToastUtils.showStringToast(context, "设置失败！");
				setAllViewEnabled();
				setAllLevelViewEnabled();
				break;
			case MonitorGetAllConfigProtocol.MSG_CONFIG_REQ_SUCCESS:
				if (msg.obj != null) {
					// Each field is applied only for its known codes; any other code leaves that
					// view as it was. mondefstart 0 matches MONITOR_SWITCH_ON, so 0 selects the
					// switch.
					MonitorConfig config = (MonitorConfig) msg.obj;
					// 开关
					if (config.mondefstart == MONITOR_SWITCH_ON) {
						iv_monitor_state.setSelected(true);
					} else if (config.mondefstart == MONITOR_SWITCH_OFF) {
						iv_monitor_state.setSelected(false);
					}
					// 时长
					if (config.monlen == 12 * 60 * 60) {
						// 43200 seconds selects the 12-hour row and also sets the rollback value
						// to 12.
						hour_temp = L_TWELVE_HOUR;
						setSelected(tv_twelve_hour);
					} else if (config.monlen == 24 * 60 * 60) {
						hour_temp = L_TWENTYFOUR_HOUR;
						setSelected(tv_twentyfour_hour);
					} else if (config.monlen == 8 * 60 * 60) {
						hour_temp = L_EIGHT_HOUR;
						setSelected(tv_eight_hour);
					}
					// 灵敏级别
					switch (config.warninglevel) {
					// 7 selects high, 11 middle and 16 low; any other value falls through to low.
					case LEVEL_HIGH_VALUE:
						reSetLevelSelected(tv_level_high);
						break;
					case LEVEL_MIDDLE_VALUE:
						reSetLevelSelected(tv_level_middle);
						break;
					case LEVEL_LOW_VALUE:
						reSetLevelSelected(tv_level_low);
						break;
					default:
						reSetLevelSelected(tv_level_low);
						break;
					}

					// 延时策略
					if (config.noticetypedr == 0) {
						// For delay and light-vibration notification, 0 means selected, matching
						// what onClick sends for a selected toggle.
						iv_monitor_delay_notification.setSelected(true);
					} else if (config.noticetypedr == 1) {
						iv_monitor_delay_notification.setSelected(false);
					}
					// 剧烈震动
					if (config.noticetypema == 0) {
						// Report is reversed: 1 means selected, which matches onClick sending
						// MONITOR_SWITCH_OFF (1) when this toggle is selected.
						iv_monitor_report.setSelected(false);
					} else if (config.noticetypema == 1) {
						iv_monitor_report.setSelected(true);
					}
					// 轻微震动
					if (config.noticetype == 0) {
						iv_monitor_notification.setSelected(true);
					} else if (config.noticetype == 1) {
						iv_monitor_notification.setSelected(false);
					}

					// Hiding the overlay is what lets the settings underneath receive clicks.
					rl_request_failure.setVisibility(View.INVISIBLE);
				}
				break;
			case MonitorGetAllConfigProtocol.MSG_CONFIG_REQ__FAILURE:
				// Shows the retry button and message; the overlay stays up, so no setting can be
				// changed until a fetch succeeds.
				rl_request_failure.setVisibility(View.VISIBLE);
				btn_retry.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				tv_failure.setVisibility(View.VISIBLE);
				tv_failure.setText("获取设置失败，请重试");
			}
		}

	};
	private TextView tv_level_low, tv_level_middle, tv_level_high;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitorsetting);
		context = this;
		initView();
		addListener();
		// The overlay covers the screen without a retry button while the first fetch is pending.
		rl_request_failure.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.INVISIBLE);
		tv_failure.setText("正在获取设置，请稍等");
		new MonitorGetAllConfigProtocol(UserDao.getUser().obdid, "token",
				MonitorGetAllConfigProtocol.ALL_CONFIG, mHandler).execute();
	}

	private void initView() {
		iv_monitor_delay_notification = (ImageView) findViewById(R.id.iv_monitor_delay_notification);
		iv_monitor_report = (ImageView) findViewById(R.id.iv_monitor_report);
		iv_monitor_notification = (ImageView) findViewById(R.id.iv_monitor_notification);
		iv_start_notification = (ImageView) findViewById(R.id.iv_start_notification);
		iv_monitor_state = (ImageView) findViewById(R.id.iv_monitor_state);
		tv_twelve_hour = (TextView) findViewById(R.id.tv_twelve_hour);
		tv_twentyfour_hour = (TextView) findViewById(R.id.tv_twentyfour_hour);
		tv_eight_hour = (TextView) findViewById(R.id.tv_eight_hour);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_request_failure = (RelativeLayout) findViewById(R.id.rl_request_failure);
		btn_retry = (Button) findViewById(R.id.btn_retry);
		tv_failure = (TextView) findViewById(R.id.tv_failure);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		tips_dialog = (LinearLayout) findViewById(R.id.tips_dialog);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		tv_level_low = (TextView) findViewById(R.id.tv_level_low);
		tv_level_middle = (TextView) findViewById(R.id.tv_level_middle);
		tv_level_high = (TextView) findViewById(R.id.tv_level_high);

		((TextView) findViewById(R.id.tv_desc))
				.setText(Html
						.fromHtml("<font color=\"#cecece\">重要：灵敏度设置应根据车辆自身情况设定，不宜设置过于灵敏！</font>"
								+ "<font color=\"red\">灵敏度太高会增加耗电，请慎重！</font>"));

		// The anti-theft switch starts from the local user record; the fetched config never sets
		// it, and only a successful reply updates the record.
		if (UserDao.getUser().notice_start == START_SWITCH_ON) {
			iv_start_notification.setSelected(true);
		} else {
			iv_start_notification.setSelected(false);
		}
	}

	private void addListener() {
		iv_monitor_state.setOnClickListener(this);
		iv_monitor_delay_notification.setOnClickListener(this);
		iv_monitor_report.setOnClickListener(this);
		iv_monitor_notification.setOnClickListener(this);
		iv_start_notification.setOnClickListener(this);

		tv_twelve_hour.setOnClickListener(this);
		tv_twentyfour_hour.setOnClickListener(this);
		tv_eight_hour.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		btn_retry.setOnClickListener(this);
		// 防止事件穿透
		rl_request_failure.setOnClickListener(this);
		tips_dialog.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		tv_level_low.setOnClickListener(this);
		tv_level_middle.setOnClickListener(this);
		tv_level_high.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_monitor_state:
			// Turning the monitor on or off needs the user's GPS option enabled; otherwise only a
			// toast appears and nothing is sent.
			if (!UserDao.getUser().isGpsPrivateOpen()) {
				ToastUtils.showStringToast(this, "请在开启本服务前，先打开GPS服务");
				break;
			}
			// 开启时弹出提示对话框
			if (iv_monitor_state.isSelected()) {
				// Turning off is sent at once, while turning on first shows tips_dialog and btn_ok
				// sends the request.
				iv_monitor_state.setSelected(!iv_monitor_state.isSelected());
				new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
						NAME_MONITOR_SWITCH,
						String.valueOf(iv_monitor_state.isSelected() ? MONITOR_SWITCH_ON: MONITOR_SWITCH_OFF),
						mHandler).execute();
				setAllViewDisabled();
			} else {
				tips_dialog.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_eight_hour:
			// Sends 8 * 60 * 60 = 28800 seconds and selects the row before the reply; on failure
			// mHandler restores hour_temp's row.
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_DURATION, String.valueOf(8 * 60 * 60),
					mHandler).execute();
			setSelected(tv_eight_hour);
			setAllViewDisabled();
			break;
		case R.id.tv_twelve_hour:
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_DURATION, String.valueOf(12 * 60 * 60),
					mHandler).execute();
			setSelected(tv_twelve_hour);
			setAllViewDisabled();
			break;
		case R.id.tv_twentyfour_hour:
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_DURATION, String.valueOf(24 * 60 * 60),
					mHandler).execute();
			setSelected(tv_twentyfour_hour);
			setAllViewDisabled();
			break;
		case R.id.iv_monitor_delay_notification:
			iv_monitor_delay_notification
					.setSelected(!iv_monitor_delay_notification.isSelected());
			// The selection is flipped first, so the value sent is the new state: selected sends
			// 0.
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_DELAY_REPORT, String
							.valueOf(iv_monitor_delay_notification
									.isSelected() ? MONITOR_SWITCH_ON
									: MONITOR_SWITCH_OFF), mHandler).execute();
			setAllViewDisabled();
			break;
		case R.id.iv_monitor_report:
			iv_monitor_report.setSelected(!iv_monitor_report.isSelected());
			// Reversed mapping: selected sends 1 here.
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_REPORT,
					String.valueOf(iv_monitor_report.isSelected() ? MONITOR_SWITCH_OFF
							: MONITOR_SWITCH_ON), mHandler).execute();
			setAllViewDisabled();
			break;
		case R.id.iv_monitor_notification:
			iv_monitor_notification
					.setSelected(!iv_monitor_notification.isSelected());
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_NOTIFICATION, String
							.valueOf(iv_monitor_notification.isSelected() ? MONITOR_SWITCH_ON
									: MONITOR_SWITCH_OFF), mHandler).execute();
			setAllViewDisabled();
			break;
		case R.id.tv_level_low:
			// Level clicks disable only the level rows and the monitor switch; the duration rows
			// stay usable during the request.
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_WARNING_LEVEL, String.valueOf(LEVEL_LOW_VALUE),
					mHandler).execute();
			reSetLevelSelected(tv_level_low);
			setAllLevelViewDisabled();
			break;
		case R.id.tv_level_middle:
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_WARNING_LEVEL, String.valueOf(LEVEL_MIDDLE_VALUE),
					mHandler).execute();
			reSetLevelSelected(tv_level_middle);
			setAllLevelViewDisabled();
			break;
		case R.id.tv_level_high:
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_WARNING_LEVEL, String.valueOf(LEVEL_HIGH_VALUE),
					mHandler).execute();
			reSetLevelSelected(tv_level_high);
			setAllLevelViewDisabled();
			break;
		case R.id.iv_start_notification:
			iv_start_notification
					.setSelected(!iv_start_notification.isSelected());
			// This request also takes the user id and uses the anti-theft encoding, selected sends
			// 1.
			new MonitorSetConfigProtocol("" + UserDao.getUser().userid,
					UserDao.getUser().obdid, "token",
					NAME_START_NOTIFICATION, String
							.valueOf(iv_start_notification.isSelected() ? START_SWITCH_ON
									: START_SWITCH_OFF), mHandler).execute();
			// Disabling keeps the selection equal to the value sent until mHandler re-enables it.
			iv_start_notification.setEnabled(false);
			setAllViewDisabled();
			break;
		// Clicks on the overlay and the dialog background are consumed so they do not reach the
		// views beneath.
		case R.id.rl_request_failure:
		case R.id.tips_dialog:
			break;
		case R.id.btn_retry:
			// The overlay stays visible during the retry; only a config success hides it.
			new MonitorGetAllConfigProtocol(UserDao.getUser().obdid, "token",
					MonitorGetAllConfigProtocol.ALL_CONFIG, mHandler)
					.execute();
			progressBar.setVisibility(View.VISIBLE);
			tv_failure.setText("正在重试");
			break;
		case R.id.btn_cancel:
			tips_dialog.setVisibility(View.GONE);
			break;
		case R.id.btn_ok:
			// Confirms the dialog: the switch turns on and sends 0 (MONITOR_SWITCH_ON).
			iv_monitor_state.setSelected(!iv_monitor_state.isSelected());
			new MonitorSetConfigProtocol(UserDao.getUser().obdid, "token",
					NAME_MONITOR_SWITCH,
					String.valueOf(iv_monitor_state.isSelected() ? MONITOR_SWITCH_ON
							: MONITOR_SWITCH_OFF), mHandler).execute();
			setAllViewDisabled();
			tips_dialog.setVisibility(View.GONE);
			break;
		default:
			MyLog.d(TAG, "No case match!");
			break;
		}
	}

	/**
	 * Makes the three duration rows act as a single choice: all are cleared, then the given one is
	 * selected.
	 */
	private void setSelected(TextView tv) {
		tv_twelve_hour.setSelected(false);
		tv_twentyfour_hour.setSelected(false);
		tv_eight_hour.setSelected(false);
		tv.setSelected(true);
	}

	/**
	 * Same single-choice rule for the sensitivity rows.
	 */
	private void reSetLevelSelected(TextView tv) {
		tv_level_low.setSelected(false);
		tv_level_middle.setSelected(false);
		tv_level_high.setSelected(false);
		tv.setSelected(true);
	}

	/**
	 * Only 8, 12 or 24 change the selection; any other hour leaves the rows as they are.
	 */
	private void initHour(int hour) {
		switch (hour) {
		case L_TWELVE_HOUR:
			setSelected(tv_twelve_hour);
			break;
		case L_TWENTYFOUR_HOUR:
			setSelected(tv_twentyfour_hour);
			break;
		case L_EIGHT_HOUR:
			setSelected(tv_eight_hour);
			break;
		}
	}

	/**
	 * Locks the duration rows and the monitor switch during a request; the notification toggles
	 * and level rows are not touched here.
	 */
	private void setAllViewDisabled() {
		tv_twelve_hour.setEnabled(false);
		tv_twentyfour_hour.setEnabled(false);
		tv_eight_hour.setEnabled(false);
		iv_monitor_state.setEnabled(false);
	}

	/**
	 * Locks the level rows and the monitor switch during a sensitivity request.
	 */
	private void setAllLevelViewDisabled() {
		tv_level_low.setEnabled(false);
		tv_level_middle.setEnabled(false);
		tv_level_high.setEnabled(false);
		iv_monitor_state.setEnabled(false);
	}

	/** 设置请求结束后恢复视图可用 */
	private void setAllViewEnabled() {
		tv_twelve_hour.setEnabled(true);
		tv_twentyfour_hour.setEnabled(true);
		tv_eight_hour.setEnabled(true);
		iv_monitor_state.setEnabled(true);
	}

	/**
	 * Unlocks the level rows; mHandler calls it together with setAllViewEnabled after every set
	 * reply.
	 */
	private void setAllLevelViewEnabled() {
		tv_level_low.setEnabled(true);
		tv_level_middle.setEnabled(true);
		tv_level_high.setEnabled(true);
		iv_monitor_state.setEnabled(true);
	}
}
