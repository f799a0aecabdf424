/*
 * Shows a SIM data plan's usage. setDataView reads the stored FlowManage record through
 * FlowManageDao to fill in the plan size, activation date, expiry date and remaining days.
 * getHttpData then asks the server for the used traffic on a worker thread and posts the outcome
 * to mHandler. On success mHandler updates the views and saves the record back. On failure,
 * readDBData redraws from the stored values. setDataView must run before a reply arrives, because
 * both paths use the flowManage field it sets.
 */
package com.belroria.carinternet.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.FlowManageActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量监控
 *
 */
public class FlowFragment extends Fragment implements OnClickListener {

	/**
	 * These message codes double as the type argument of hintToast, which maps them to the success
	 * and failure toasts.
	 */
	private static final int GET_USEFLOW_SUECCESS = 667;
	private static final int GET_USEFLOW_FAIL = 668;

	/**
	 * The cast in onCreate means this fragment must be hosted by MainActivity, otherwise it throws
	 * ClassCastException.
	 */
	private MainActivity mContext;

	private ImageView iv_left_menu;
	private TextView tv_daynum; // 剩余天数
	private TextView tv_first;
	private RelativeLayout rl_btn_setting3g; // 流量设置

	private LinearLayout ll_flow_expire_day; // 剩余天数布局(使用了流量监控才有)

	private LinearLayout ll_flowmanage_text; // 流量管理文字布局
	private TextView tv_flowmanage_style; // 套餐类型

	private TextView tv_flow_allbytes; // 包含流量值
	private TextView tv_useflow_hundred; // 已使用流量百分比
	private TextView tv_expire_date; // 过期时间
	private TextView tv_useflow; // 已使用流量
	private TextView tv_remainflow; // 剩余流量

	private LinearLayout ll_activation_date; // 激活时间布局
	private TextView tv_activation_date; // 激活时间

	private String content;

	/**
	 * Set by setDataView from FlowManageDao; mHandler and readDBData use it without a null check.
	 */
	private FlowManage flowManage;
	/**
	 * Used traffic in MB, converted from the server's KB value.
	 */
	private float useflow;

	/**
	 * Set when FlowManageActivity is opened, so that onResume reloads the data once on return and
	 * then clears it.
	 */
	private boolean isFlowManage;

	private static final String TAG = "FlowFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_flow, container, false);
		initView(view);
		addListener();
		return view;
	}

	private void addListener() {
		rl_btn_setting3g.setOnClickListener(this);
		ll_flowmanage_text.setOnClickListener(this);
		iv_left_menu.setOnClickListener(this);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * replies posted from the getHttpData thread are handled there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USEFLOW_SUECCESS: // 获取流量监测信息成功
				content = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(content);
					int result = jsonObject.optInt("result");
					// A result of 0 is treated as success; any other value, or a missing key
					// (optInt gives 0), follows the else branch.
					if (result == 0) {
						flowManage.lastTime = DateUtil
								.getOBDCacheCurrentTime(System
										.currentTimeMillis());
						hintToast(GET_USEFLOW_SUECCESS); // 查询成功

						int use = jsonObject.optInt("useflow"); // 返回使用流量，单位kb
						// Example: 2048 KB from the server gives 2048 / 1024f = 2.0 MB.
						useflow = use / 1024f; // 使用流量，以mb为单位
						float localUseFlow = flowManage.use_flow;
						flowManage.use_flow = useflow;

						String allBytesStr = flowManage.flow_allbytes;

						if (allBytesStr != null && !"".equals(allBytesStr)) {
							// flow_allbytes is stored in GB, so "1" becomes 1024 MB here.
							float allBytes = NumberUtil.parseFloat(allBytesStr,
									0f) * 1024; // 所有流量mb值

							tv_useflow.setText("" + useflow); // 已经使用
							float remain = allBytes - useflow; // 剩余流量
							tv_remainflow.setText("" + remain);

							float hundred = useflow / allBytes;// 使用百分比 一位有效数字
							// The ratio goes through floatThree, is multiplied by 100, then goes
							// through floatOne. Each string is parsed back with 0 as the fallback,
							// so a format failure shows 0.0%.
							float result_float = NumberUtil.parseFloat(
									NumberFormatUtils.floatOne(NumberUtil
											.parseFloat(
													NumberFormatUtils
															.floatThree(hundred),
													0f) * 100), 0f);
							tv_useflow_hundred.setText(result_float + "%");
							flowManage.use_flow_hundred = result_float;

							// A drop of more than 25% from the stored value counts as a plan
							// reset. Example: stored 400 MB and server 200 MB gives (400-200)/400
							// = 0.5, so isReset is true. With a stored 0, the ratio is NaN or
							// -Infinity, the comparison is false and the else branch runs.
							if ((localUseFlow - useflow) / localUseFlow > 0.25) {
								flowManage.isReset = true;
								ll_flowmanage_text.setVisibility(View.VISIBLE);
								ll_activation_date.setVisibility(View.GONE); // 隐藏激活-过期时间布局
								rl_btn_setting3g.setVisibility(View.GONE);
							} else {
								flowManage.isReset = false;
								ll_activation_date.setVisibility(View.VISIBLE); // 显示激活-过期时间布局
								ll_flowmanage_text.setVisibility(View.GONE);
								rl_btn_setting3g.setVisibility(View.GONE);
							}
						}
						// Saved even when the plan size is empty, so lastTime and use_flow are
						// kept for the next failure fallback.
						FlowManageDao.updateFlowManage(flowManage);
					} else {
						hintToast(GET_USEFLOW_FAIL);
						// The toast shows when the last successful query ran, taken from the
						// record saved at 159.
						String time = FlowManageDao.getFlowManage().lastTime;
						if (!(time == null || "".equals(time))) {
							ToastUtils.showStringToast(mContext, "上次查询时间为："
									+ time);
						}
						readDBData();
					}
				} catch (JSONException e) {
					MyLog.printStackTrace(e);
					hintToast(GET_USEFLOW_FAIL);
					readDBData();
				}
				break;
			case GET_USEFLOW_FAIL:
				hintToast(GET_USEFLOW_FAIL);
				String time = FlowManageDao.getFlowManage().lastTime;
				if (!(time == null || "".equals(time))) {
					ToastUtils.showStringToast(mContext, "上次查询时间为：" + time);
				}
				readDBData();
				break;
			default:
				break;
			}
		}
	};

	private void initView(View view) {
		iv_left_menu = (ImageView) view.findViewById(R.id.iv_left_menu);

		tv_first = (TextView) view.findViewById(R.id.tv_first);
		tv_flow_allbytes = (TextView) view
				.findViewById(R.id.tv_flow_allbytes);
		tv_useflow_hundred = (TextView) view
				.findViewById(R.id.tv_useflow_hundred);// 百分比
		tv_expire_date = (TextView) view.findViewById(R.id.tv_expire_date);
		rl_btn_setting3g = (RelativeLayout) view
				.findViewById(R.id.rl_btn_setting3g);

		tv_useflow = (TextView) view.findViewById(R.id.tv_useflow);
		tv_remainflow = (TextView) view.findViewById(R.id.tv_remainflow); // 剩余流量

		ll_flow_expire_day = (LinearLayout) view
				.findViewById(R.id.ll_flow_expire_day);
		tv_daynum = (TextView) view.findViewById(R.id.tv_daynum);// 天数值

		ll_flowmanage_text = (LinearLayout) view
				.findViewById(R.id.ll_flowmanage_text);
		ll_activation_date = (LinearLayout) view
				.findViewById(R.id.ll_activation_date);
		tv_activation_date = (TextView) view
				.findViewById(R.id.tv_activation_date);
		tv_flowmanage_style = (TextView) view
				.findViewById(R.id.tv_flowmanage_style);
		// The underline marks the plan type text as clickable.
		tv_flowmanage_style.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	/**
	 * These three cache the last values read. If FlowManageDao returns null, the previous values
	 * stay in use.
	 */
	private String flow_allbytes; // 包含流量
	private String activation_date; // 激活时间
	private int month; // 套餐
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_menu:
			mContext.getSlidingMenu().toggle();
			break;
		case R.id.ll_flowmanage_text:
			// Both entries set the flag before opening FlowManageActivity, so settings changed
			// there are redrawn in onResume.
			isFlowManage = true;
			Intent intent2 = new Intent(mContext, FlowManageActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_btn_setting3g:
			isFlowManage = true;
			Intent intent = new Intent(mContext, FlowManageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refresh only when the fragment becomes visible, not when it is hidden.
		if (!hidden) {
			setDataView();
			getHttpData();
		}
	}

	private void setDataView() {
		// 从数据库获取
		flowManage = FlowManageDao.getFlowManage();
		if (flowManage != null) {
			flow_allbytes = flowManage.flow_allbytes;
		}
		// An empty plan size still renders as "(0GB)".
		if (flow_allbytes == null || "".equals(flow_allbytes)) {
			tv_flow_allbytes.setText("(0GB)");
		} else {
			tv_flow_allbytes.setText("(" + flow_allbytes + "GB)");
		}

		if (flowManage != null) {
			activation_date = flowManage.sim_date;
			month = flowManage.month;
		}

		// 激活时间
		if (activation_date != null && !"".equals(activation_date)) {
			tv_activation_date.setText(activation_date);
			ll_activation_date.setVisibility(View.VISIBLE); // 激活时间布局
		} else {
			ll_activation_date.setVisibility(View.GONE);
		}
		
		if (flow_allbytes != null && !"".equals(flow_allbytes)
				&& activation_date != null && !"".equals(activation_date)) {
			// The activation date must have at least three '-'-separated parts, or split[2]
			// throws. Each part that is not a number falls back to 0.
			String[] split = activation_date.split("-"); // 激活时间
			int year = NumberUtil.parseInt(split[0], 0);
			int mon = NumberUtil.parseInt(split[1], 0);
			int day = NumberUtil.parseInt(split[2], 0);
			Calendar calendar1 = Calendar.getInstance();
			// calendar keeps the current time of day after set(), and calendar1 stays at now, so
			// the day gap compares like times.
			Calendar calendar = Calendar.getInstance();
			// Calendar months start at 0, so a month part of 3 becomes index 2.
			calendar.set(year, mon - 1, day); // 激活时间
			// Adds the plan length in months. Calendar clamps the day, so the 31st plus one month
			// lands on the last day of a shorter month.
			calendar.add(Calendar.MONTH, month); //+套餐（月数）至过期时间
			String expire_date = DateUtil
					.getStringYSINGLEMD(calendar.getTime());
			tv_expire_date.setText(expire_date); // 过期时间
			
			//计算天数
			int dayOffset = DateUtil.calInterval(calendar.getTime(),
					calendar1.getTime(),"d"); // 过期时间和当前时间差几天
			// Math.abs drops the sign; an expiry already passed shows 0.
			tv_daynum.setText("" + (calendar.before(calendar1) ? 0 : Math.abs(dayOffset)));

			// With both plan size and activation date known, the first-use prompt and setup button
			// are hidden.
			tv_first.setVisibility(View.GONE);
			rl_btn_setting3g.setVisibility(View.GONE);
			ll_activation_date.setVisibility(View.VISIBLE); // 显示激活-过期时间布局
			ll_flow_expire_day.setVisibility(View.VISIBLE);
		} else {
			// Missing plan size or activation date shows the first-use prompt and the setup entry.
			tv_first.setVisibility(View.VISIBLE);//第一次进入页面
			rl_btn_setting3g.setVisibility(View.VISIBLE);
			ll_activation_date.setVisibility(View.GONE); // 隐藏激活-过期时间布局
			ll_flow_expire_day.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取数据
	 */
	private void getHttpData() {
		// The request runs off the UI thread and reports only through mHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				User user = UserDao.getUser();
				// If UserDao.getUser returns null, this throws, and the final catch posts
				// GET_USEFLOW_FAIL.
				String userid = "" + user.userid;
				String carnumber = user.carnumber;
				// A missing plate is sent as an empty plate_no value, so URLEncoder never receives
				// null.
				if (carnumber == null || "".equals(carnumber)) {
					carnumber = "";
				}
				StringBuilder sb = new StringBuilder(Constant.USEFLOW);
				sb.append("?");
				HttpURLConnection conn = null;
				try {
					sb.append("plate_no")
							.append("=")
							.append(URLEncoder.encode(carnumber, "utf-8"));
					sb.append("&");
					sb.append("userid").append("=").append(userid);

					URL url = new URL(sb.toString());
					conn = (HttpURLConnection) url
							.openConnection();
					// Only the connect timeout is set; reading the body has no timeout here.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// new String(byte[]) decodes with the platform default charset.
						String content = new String(
								getBytes(conn.getInputStream()));
						MyLog.d(TAG, content);
						Message msg = Message.obtain();
						msg.what = GET_USEFLOW_SUECCESS;
						msg.obj = content;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(GET_USEFLOW_FAIL);
					}
				} catch (UnsupportedEncodingException e) {
					MyLog.printStackTrace(e);
					mHandler.sendEmptyMessage(GET_USEFLOW_FAIL);
				} catch (MalformedURLException e) {
					MyLog.printStackTrace(e);
					mHandler.sendEmptyMessage(GET_USEFLOW_FAIL);
				} catch (ProtocolException e) {
					MyLog.printStackTrace(e);
					mHandler.sendEmptyMessage(GET_USEFLOW_FAIL);
				} catch (IOException e) {
					MyLog.printStackTrace(e);
					mHandler.sendEmptyMessage(GET_USEFLOW_FAIL);
				} catch (Exception e) {
					MyLog.printStackTrace(e);
					mHandler.sendEmptyMessage(GET_USEFLOW_FAIL);
				} finally {
					// The connection is released on every path, success or exception.
					if (conn != null) {
						conn.disconnect();
					}
				}

			}
		}).start();
	}

	/**
	 * Reads in 1024-byte chunks until end of stream, then closes the stream. An empty body gives a
	 * zero-length array.
	 */
	public byte[] getBytes(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		baos.flush();
		return baos.toByteArray();
	}

	/**
	 * get数据失败，读数据库
	 */
	private void readDBData() {
		// Uses the stored use_flow in MB; a value that does not parse falls back to 0.
		float useflow = NumberUtil.parseFloat("" + flowManage.use_flow, 0f);
		String allBytesStr = flowManage.flow_allbytes;

		if (allBytesStr != null && !"".equals(allBytesStr)) {
			float allBytes = NumberUtil.parseFloat(allBytesStr, 0f) * 1024; // 所有流量mb值

			tv_useflow.setText("" + useflow); // 已经使用
			float remain = allBytes - useflow; // 剩余流量
			tv_remainflow.setText("" + remain);

			float hundred = useflow / allBytes;// 使用百分比 一位有效数字
			// hundred now holds the percent before the one-decimal step, and the warning check at
			// 414 uses this value.
			hundred = NumberUtil.parseFloat(
					NumberFormatUtils.floatThree(hundred), 0f) * 100;
			float result_float = NumberUtil.parseFloat(
					NumberFormatUtils.floatOne(hundred), 0f);
			tv_useflow_hundred.setText(result_float + "%");
			flowManage.use_flow_hundred = result_float;

			FlowManageDao.updateFlowManage(flowManage);

			// warning_hundred is compared as a percent. Example: warning "80" and usage 85.3 shows
			// the flow management layout.
			String warningStr = flowManage.warning_hundred;
			if (warningStr != null && warningStr.length() > 0) {
				float warning_hundred = NumberUtil.parseFloat(warningStr, 0f);
				// The layouts change only when the user has turned warnings on; otherwise they
				// stay as setDataView left them.
				if (flowManage.is_warning) { // 用户设置了流量预警
					if (hundred > warning_hundred) { // 超出预警百分比
						ll_flowmanage_text.setVisibility(View.VISIBLE); // 显示流量管理布局
						ll_activation_date.setVisibility(View.GONE); // 激活-过期时间不显示
						rl_btn_setting3g.setVisibility(View.GONE);
					} else {
						ll_activation_date.setVisibility(View.VISIBLE);
						ll_flowmanage_text.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		// onActivityCreated covers the first load; this reloads only after returning from
		// FlowManageActivity.
		if (isFlowManage) {
			setDataView();
			getHttpData();
			isFlowManage = false;
		}
		// Each resume hides the view of the MenuFragment tagged "MENU", if it exists.
		MenuFragment fragment = (MenuFragment) getFragmentManager()
				.findFragmentByTag("MENU");
		if (fragment != null) {
			fragment.setViewGone();
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setDataView();
		getHttpData();
	}

	/**
	 * Codes other than the two message constants show no toast.
	 */
	private void hintToast(int type) {
		if (type == GET_USEFLOW_SUECCESS) {
			ToastUtils.showStringToast(mContext, "查询成功");
		}
		if (type == GET_USEFLOW_FAIL) {
			ToastUtils.showStringToast(mContext, "查询失败");
		}
	}
}
