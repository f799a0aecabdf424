/*
 * Main settings menu that opens sub-screens for car info, OBD binding, voice, general, flow,
 * monitor, GPS privacy, safety, profile, diagnosis and Bluetooth. onCreate makes this activity the
 * click listener for every row. Before some targets, onClick checks the stored OBD id, the user's
 * Bluetooth and monitor capabilities, net-car status, or ObdEntity.isCarWifi. The bind row is
 * hidden unless Deeper.getAppType() returns 0.
 */
package com.belroria.newui.activiity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.BlueToothActivity;
import com.belroria.carinternet.activity.GeneralSettingActivity;
import com.belroria.carinternet.activity.SetCarInfoActivity;
import com.belroria.carinternet.activity.SetCarInfoanotherActivity;
import com.belroria.carinternet.activity.UnBindOBDActivity;
import com.belroria.carinternet.activity.VoiceSettingActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.monitor.activity.MonitorSettingActivity;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * Same key value as ProfileAndInfoActivity.OBDID, used to pass the OBD id to unbinding.
	 */
	public static final String OBDID = "obd";
	private RelativeLayout carlay;
	private RelativeLayout rl_monitor_manage;
	private RelativeLayout rl_bind_unbind;
	private RelativeLayout rl_voice_setting;
	private RelativeLayout rl_general_setting;
	private RelativeLayout rl_diagnose;
	private RelativeLayout rl_flow_manage;
	private RelativeLayout rl_safe;
	private RelativeLayout rl_gps_private;
	private RelativeLayout rl_profile;
	private AlphaImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting);
		mContext = this;
		iv_back = (AlphaImageView) findViewById(R.id.iv_back);
		carlay = (RelativeLayout) findViewById(R.id.carlay);
		rl_bind_unbind = (RelativeLayout) findViewById(R.id.rl_bind_unbind);
		rl_general_setting = (RelativeLayout) findViewById(R.id.rl_general_setting);
		rl_voice_setting = (RelativeLayout) findViewById(R.id.rl_voice_setting);
		rl_diagnose = (RelativeLayout) findViewById(R.id.rl_diagnose);
		rl_flow_manage = (RelativeLayout) findViewById(R.id.rl_flow_manage);
		rl_monitor_manage = (RelativeLayout) findViewById(R.id.rl_monitor_manage);
		rl_safe = (RelativeLayout) findViewById(R.id.rl_safe);
		rl_gps_private = (RelativeLayout) findViewById(R.id.rl_gps_private);
		rl_profile = (RelativeLayout) findViewById(R.id.rl_profile);

		iv_back.setOnClickListener(this);
		carlay.setOnClickListener(this);
		rl_bind_unbind.setOnClickListener(this);
		rl_general_setting.setOnClickListener(this);
		rl_voice_setting.setOnClickListener(this);
		rl_diagnose.setOnClickListener(this);
		rl_flow_manage.setOnClickListener(this);
		rl_monitor_manage.setOnClickListener(this);
		rl_safe.setOnClickListener(this);
		rl_gps_private.setOnClickListener(this);
		rl_profile.setOnClickListener(this);

		// The Bluetooth row has no field; it is only given its listener here.
		findViewById(R.id.rl_bth).setOnClickListener(this);

		// Any app type other than 0 hides the bind/unbind row, so its click branch cannot run
		// then.
		if (Deeper.getAppType() != 0) {
			rl_bind_unbind.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			// Same rule as the profile screen: car info opens only when an OBD id is stored.
			case R.id.carlay:
				User user1 = UserDao.getUser();
				if (StringUtils.isEmpty(user1.obdid)) {
					ToastUtils.showStringToast(mContext, "未绑定OBD");
				} else {
					Intent intentCarInfo = new Intent(mContext, SetCarInfoActivity.class);
					startActivity(intentCarInfo);
				}
				break;

			case R.id.rl_flow_manage:

				Intent intent_flow = new Intent(mContext, FlowSettingActivity.class);
				startActivity(intent_flow);

				break;
			case R.id.rl_voice_setting:
				Intent intent_voice = new Intent(mContext, VoiceSettingActivity.class);
				startActivity(intent_voice);
				break;
			case R.id.rl_bth:
				User currUser1 = UserDao.getUser();
				// Checks run in order: a user failing isBluetoothCheck gets one toast, then
				// isCarWifi false gets another, then a net-car user is refused, and only after
				// that does Bluetooth open. A null user skips both user checks and depends only on
				// the wifi test.
				if (currUser1 != null && !currUser1.isBluetoothCheck()) {
					ToastUtils.showStringToast(mContext, getString(R.string.set_bth));
				} else {
					if (!ObdEntity.isCarWifi()) {
						ToastUtils.showStringToast(mContext, getString(R.string.set_camera));
					} else {
						if (currUser1 != null && currUser1.isNetCarUser()) { // 网联车不支持
							ToastUtils.showStringToast(mContext,
									getString(R.string.set_nonsupport_for_net_car));
						} else {
							Intent intent_bth = new Intent(mContext, BlueToothActivity.class);
							startActivity(intent_bth);
						}
					}
				}
				break;
			case R.id.rl_gps_private:
				Intent intent_gps_private = new Intent(mContext,
						GPSPrivateSettingActivity.class);
				startActivity(intent_gps_private);
				break;
			case R.id.rl_safe:
				Intent intent = new Intent(mContext, SafeSettingActivity.class);
				startActivity(intent);
				break;

			case R.id.rl_diagnose:
				// The analytics event is logged on every tap, before the wifi check decides
				// whether the screen opens.
				MobclickAgent.onEvent(Deeper.context, "JIANCE");
				if (!ObdEntity.isCarWifi()) {
					ToastUtils.showStringToast(mContext, getString(R.string.set_camera));
				} else {

					Intent intent_diagnose = new Intent(mContext,
							ContentActivity.class);
					// Passes ContentActivity.DIAGNOSE under the key "content".
					intent_diagnose.putExtra("content", ContentActivity.DIAGNOSE);
					startActivity(intent_diagnose);

				}

				break;
			case R.id.rl_bind_unbind:
				User user = UserDao.getUser();
				if (user != null) {
					// Same three-way routing as ProfileAndInfoActivity: car info form, binding, or
					// unbinding with the stored id.
					if (user.obdid == null || "".equals(user.obdid)) {
						Intent intentbind;
						if (StringUtils.isEmpty(user.carnumber)) {
							intentbind = new Intent(mContext,
									SetCarInfoanotherActivity.class);
						} else
							intentbind = new Intent(mContext,
									BindOBDActivity.class);
						startActivity(intentbind);
					} else {

						Intent intentbind = new Intent(mContext,
								UnBindOBDActivity.class);
						intentbind
								.putExtra(OBDID, user.obdid);
						startActivity(intentbind);
					}
				}
				break;
			case R.id.rl_profile:

				// Opens the profile menu screen rather than ProfileActivity directly.
				Intent intent_profile = new Intent(mContext, ProfileAndInfoActivity.class);
				startActivity(intent_profile);

				break;
			case R.id.rl_monitor_manage:
				User currUser = UserDao.getUser();
				// A null user is let through to monitor settings; only a user known not to be a
				// monitor user is refused.
				if (currUser != null && !currUser.isMonitorUser()) { // 非监控版用户不支持该功能
					ToastUtils.showStringToast(mContext, getString(R.string.set_unsupport_monitor));
				} else {
					Intent intent_monitor = new Intent(mContext, MonitorSettingActivity.class);
					startActivity(intent_monitor);
				}

				break;

			case R.id.rl_general_setting:
				Intent intent_general = new Intent(mContext, GeneralSettingActivity.class);
				startActivity(intent_general);
				break;
		}
	}
}
