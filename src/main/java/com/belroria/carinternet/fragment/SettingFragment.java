/*
 * Settings screen shown inside MainActivity, whose sliding menu the top-left icon toggles. Each
 * settings row opens its own activity; the bind row checks the stored user first and opens either
 * the bind screen or the unbind screen. The exit label logs out in a fixed order: it resets
 * ObdService.times, clears the login state kept by Deeper, stops the background services, calls
 * the DAO getInstance methods, deletes flow data, opens LoginActivity, removes the cached
 * fragments held in MenuFragment's static fields, and finishes the host activity.
 */
package com.belroria.carinternet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.AboutMeActivity;
import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.FlowManageActivity;
import com.belroria.carinternet.activity.GeneralSettingActivity;
import com.belroria.carinternet.activity.HistoryShareA;
import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetCarInfoActivity;
import com.belroria.carinternet.activity.SetPersonalActivity;
import com.belroria.carinternet.activity.UnBindOBDActivity;
import com.belroria.carinternet.activity.VoiceSettingActivity;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.service.MusicDownloadService;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.service.SycDataService;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.service.VoiceRemindService;

public class SettingFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = SettingFragment.class.getSimpleName();
	/**
	 * Intent extra key under which the bound OBD id is passed to UnBindOBDActivity.
	 */
	public static final String OBDID = "obd";
	private MainActivity mContext;

	private RelativeLayout personlay, carlay, rl_bind_unbind, rl_general_setting, rl_voice_setting, rl_history_share, rl_flow_manage, rl_about;
	private TextView tv_exit;
	private ImageView iv_left_menu_top;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MainActivity. It is set in onCreate so that it is ready
		// before any view exists or any click arrives.
		mContext = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the root of fragment_setting are not
		// applied, and the view is not attached here.
		View view = inflater.inflate(R.layout.fragment_setting, null);

		iv_left_menu_top = (ImageView) view.findViewById(R.id.iv_left_menu);
		personlay = (RelativeLayout) view.findViewById(R.id.personlay);
		carlay = (RelativeLayout) view.findViewById(R.id.carlay);
		tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		rl_bind_unbind = (RelativeLayout) view.findViewById(R.id.rl_bind_unbind);
		rl_general_setting = (RelativeLayout) view.findViewById(R.id.rl_general_setting);
		rl_voice_setting = (RelativeLayout) view.findViewById(R.id.rl_voice_setting);
		rl_history_share = (RelativeLayout) view.findViewById(R.id.rl_history_share);
		rl_flow_manage = (RelativeLayout) view.findViewById(R.id.rl_flow_manage);
		rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);

		iv_left_menu_top.setOnClickListener(this);
		personlay.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		carlay.setOnClickListener(this);
		rl_bind_unbind.setOnClickListener(this);
		rl_general_setting.setOnClickListener(this);
		rl_voice_setting.setOnClickListener(this);
		rl_history_share.setOnClickListener(this);
		rl_flow_manage.setOnClickListener(this);
		rl_about.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Every clickable view registered in onCreateView shares this listener, so the branch is
		// chosen by view id.
		switch (v.getId()) {
		case R.id.carlay:
			Intent intentCarInfo = new Intent(getActivity(), SetCarInfoActivity.class);
			startActivity(intentCarInfo);
			break;

		case R.id.personlay:
			Intent intentPersonal = new Intent(getActivity(), SetPersonalActivity.class);
			startActivity(intentPersonal);
			break;

		case R.id.iv_left_menu:
			mContext.getSlidingMenu().toggle();
			break;
		case R.id.rl_bind_unbind:
			// If no user is stored, the click does nothing.
			User user = UserDao.getUser();
			if (user != null) {
				if (user.obdid == null || "".equals(user.obdid)) {// 如果obd没有绑定，跳到绑定的界面
					Intent intentbind = new Intent(mContext, BindOBDActivity.class);
					startActivity(intentbind);
				} else {// 如果已经存在绑定的obd，跳到解除绑定的界面
					Intent intentbind = new Intent(mContext, UnBindOBDActivity.class);
					// UnBindOBDActivity gets the current OBD id under the OBDID key, so it knows
					// which device to unbind.
					intentbind.putExtra(OBDID, user.obdid);
					startActivity(intentbind);
				}
			}
			break;
		
		case R.id.rl_general_setting:
			Intent intent_general = new Intent(mContext, GeneralSettingActivity.class);
			startActivity(intent_general);
			break;

		case R.id.rl_voice_setting:
			Intent intent_voice = new Intent(mContext, VoiceSettingActivity.class);
			startActivity(intent_voice);
			break;
		case R.id.rl_flow_manage://流量管理
			Intent intent_flow = new Intent(mContext, FlowManageActivity.class);
			startActivity(intent_flow);
			break;
		case R.id.rl_history_share://地图历史与分享
			Intent intent_share = new Intent(mContext, HistoryShareA.class);
			startActivity(intent_share);
			break;
		case R.id.rl_about:
			Intent aboutIntent = new Intent(mContext, AboutMeActivity.class);
			startActivity(aboutIntent);
			break;

		case R.id.tv_exit:
			// The session values are cleared before the services stop, so nothing is left set for
			// the next account.
			ObdService.times = 0L;
			Deeper.clearCurLoginUserId();// 置空变量记录
			Deeper.clearLogin();// 清空用户信息 ,状态为未登录
			stopService();// 退出登录时停止所有的服务
			resetDAO();// 重置dao
			cleanDB();// 清空流量管理数据
			Intent intent = new Intent(mContext, LoginActivity.class);
			// LoginActivity is started before MainActivity finishes, so the app is not left with
			// no screen.
			startActivity(intent);
			// 销毁上一个账号的fragment
			if (MenuFragment.violationFragment != null && MenuFragment.fragmentManager != null) {
				// Each cached fragment is removed from the shared FragmentManager, and its static
				// field is nulled so the next login builds a fresh one. The null checks skip any
				// fragment that was never created.
				MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.violationFragment).commit();
				MenuFragment.violationFragment = null;
			}
			if (MenuFragment.mainFragment != null && MenuFragment.fragmentManager != null) {
				MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.mainFragment).commit();
				MenuFragment.mainFragment = null;
			}
			if (MenuFragment.modifyPhotoFragment != null && MenuFragment.fragmentManager != null) {
				MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.modifyPhotoFragment).commit();
				MenuFragment.modifyPhotoFragment = null;
			}
			// Finishing MainActivity takes it off the back stack, so Back from the login screen
			// does not return to the logged-out account.
			mContext.finish();
			break;
		}
	}

	/**
	 * 停止所有的服务
	 */
	private void stopService() {
		// Intents are built explicitly from each service class. Stopping a service that is not
		// running has no effect.
		mContext.stopService(new Intent(mContext, ObdService.class));// 停止获取obd数据
		mContext.stopService(new Intent(mContext, SynchronizedPicService.class));// 停止同步图片
		mContext.stopService(new Intent(mContext, VoiceRemindService.class));
		mContext.stopService(new Intent(mContext, MusicDownloadService.class));
		mContext.stopService(new Intent(mContext, SycDataService.class));
	}

	/**
	 * 重新获取静态dao的实例
	 */
	private void resetDAO() {
		SynchronPicDao.getInstance();
		CaptureVideoDao.getInstance();
		CuttingVideoDao.getInstance();
	}

	/**
	 * 清空流量管理的数据
	 */
	private void cleanDB() {
		FlowManageDao.deleteAll();
	}
}
