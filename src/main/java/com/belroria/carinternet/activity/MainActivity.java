/*
 * Hosts the main screen inside a sliding menu. onCreate reads the isLogin extra and reloads the
 * trouble-code table on a background thread when the stored version code differs from the app's.
 * For a logged-in user with an OBD id it starts the extra services. It then places MenuFragment
 * behind and picks the content fragment: DiagnoseFragment on a user's first launch, MainFragment
 * after that, or SelfDrivingFragment in non-login mode. onNewIntent swaps in the photo or
 * navigation fragment held statically by MenuFragment. A double back press and onDestroy both stop
 * the same six services, and the static isExist flag tracks whether the screen is alive.
 */
package com.belroria.carinternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.slidingmenu.lib.SlidingMenu;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseSlidingFragmentActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.TroubleCodeDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.TroubleCode;
import com.belroria.carinternet.fragment.DiagnoseFragment;
import com.belroria.carinternet.fragment.MainFragment;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.fragment.ModifyPhotoFragment;
import com.belroria.carinternet.fragment.NavigationFragment;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.service.MusicDownloadService;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.service.SycDataService;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.service.VoiceRemindService;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.deviceupgrade.DeviceUpgradeService;
import com.belroria.zijiayou.fragment.SelfDrivingFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 主页activity
 * 
 */
public class MainActivity extends BaseSlidingFragmentActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;

	/**
	 * 页面是否正常显示
	 */
	private static boolean isExist;

	/**
	 * 当前应用的版本号
	 */
	private int currentVersionCode;

	public static List<Timer> TimerList = new ArrayList<Timer>();

	/**
	 * true:用户 false:自驾游
	 */
	private boolean isLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		// Defaults to true, so only an intent that explicitly carries false, as LoginActivity's
		// self-driving button sends, selects self-driving mode.
		isLogin = getIntent().getBooleanExtra("isLogin", true);
		isExist = true;

		// Compared with the installed version code; any difference triggers a reload, and
		// currentVersionCode is handed to TroubleCodeDao with the new rows.
		int versioncode = Deeper.preferences.getInt("versioncode", 0);
		currentVersionCode = CommonUtils.getVersionCode(this);
		if (versioncode != currentVersionCode) {
			loadTroubleCode();
		}
		// ObdService always starts. The others start only for a logged-in user whose obdid is
		// non-empty.
		startService(new Intent(this, ObdService.class));
		if (UserDao.isLogin() && !StringUtils.isEmpty(UserDao.getUser().obdid)) {
			startService(new Intent(this, VoiceRemindService.class));
			startService(new Intent(this, MusicDownloadService.class));
			startService(new Intent(this, SycDataService.class));
			startService(new Intent(this, DeviceUpgradeService.class));
		}

		// 设置是否自动发送页面统计事件
		MobclickAgent.openActivityDurationTrack(false);
		// target：要更新的上下文
		// 请注意：此初始化方法参数，请使用此上下文对象具体的Activity上下文，切记不可使用ApplicationContext上下文
		MobclickAgent.updateOnlineConfig(this);

		initProgressBar();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The menu replace and the content add go into one transaction, committed together after
		// the content choice.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fl_menu, new MenuFragment(), "MENU");

		// 是否是用户，否为自驾游
		if (isLogin) {
			// The preference is set to true on the first user launch, so DiagnoseFragment and the
			// default-data request happen only once per install.
			if (!Deeper.preferences.getBoolean("isFirst", false)) {
				Deeper.editor.putBoolean("isFirst", true);
				Deeper.editor.commit();
				// 用户首次登陆，跳入一键诊断
				ft.add(R.id.fl_content, new DiagnoseFragment(), "CHK");
				MenuFragment.isFirst = true;

				// The callback returns false and ignores the reply, so the default-data result is
				// not handled here.
				InitDataDefaultProtocol InitDataDefaultProtocol = new InitDataDefaultProtocol("0", 1,
						new Handler.Callback() {
							@Override
							public boolean handleMessage(Message arg0) {
								return false;
							}
						});
				InitDataDefaultProtocol.execute();
			} else {
				ft.add(R.id.fl_content, new MainFragment(), "MAIN");
			}
		} else {
			ft.add(R.id.fl_content, new SelfDrivingFragment(), "ZJY");
		}
		ft.commit();
		initSlidingMenu();

		// 微信
		Deeper.mWXShareAPI = WXAPIFactory.createWXAPI(this, Deeper.weixin_app_id, false);
		if (Deeper.mWXShareAPI.isWXAppInstalled()) {
			Deeper.mWXShareAPI.registerApp(Deeper.weixin_app_id);
		}

		// microblogshare
		Deeper.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		if (Deeper.mWeiboShareAPI.isWeiboAppInstalled()) {
			Deeper.mWeiboShareAPI.registerApp();
		}
	}

	/**
	 * 加载故障码文件
	 * */
	private void loadTroubleCode() {
		// Runs off the UI thread because it reads the whole file and inserts every row in one DAO
		// call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<TroubleCode> list = new ArrayList<TroubleCode>();
				String[] readTxt = FileUtils.readTxt(MainActivity.this);
				for (int i = 0; i < readTxt.length; i++) {

					TroubleCode troubleCode = new TroubleCode();
					// The regex "[\t]" splits on each tab. The line "A\tB" gives code "A" and text
					// "B", and both timestamps get the current time.
					String[] split = readTxt[i].split("[\t]");

					for (int ii = 0; ii < split.length; ii++) {
						troubleCode.code = split[0];
						troubleCode.text = split[1];
						troubleCode.createDate = System.currentTimeMillis();
						troubleCode.updateDate = System.currentTimeMillis();
					}

					list.add(troubleCode);
				}
				TroubleCodeDao.addTroubleCode(list, currentVersionCode);
			}

		}).start();
	}

	@Override
	public void onNewIntent(Intent intent) {

		// The two extras are checked independently. If one intent carries both, the photo
		// transaction runs first and navigation is shown last.
		String name = intent.getStringExtra("name");
		boolean naviFlag = intent.getBooleanExtra("naviflag", false);
		FragmentTransaction ft;
		if (name != null && name.equals("VideoLiveActivity")) {
			ft = MenuFragment.fragmentManager.beginTransaction();
			// Each fragment is created and added only once and kept in a static MenuFragment
			// field; later intents just hide MAIN and show it again.
			if (MenuFragment.modifyPhotoFragment == null) {
				MenuFragment.modifyPhotoFragment = new ModifyPhotoFragment();
				ft.add(R.id.fl_content, MenuFragment.modifyPhotoFragment);
			}
			MainFragment fragment = (MainFragment) MenuFragment.fragmentManager
					.findFragmentByTag("MAIN");
			if (fragment != null)
				ft.hide(fragment);
			ft.show(MenuFragment.modifyPhotoFragment);
			// commitAllowingStateLoss avoids the IllegalStateException that commit throws when the
			// new intent arrives after state has been saved.
			ft.commitAllowingStateLoss();
			MenuFragment.setStatus_Photo();
		}
		// 是否打开导航页面
		if (naviFlag) {
			ft = MenuFragment.fragmentManager.beginTransaction();
			if (MenuFragment.navigationFragment == null) {
				// 路线导航
				MenuFragment.navigationFragment = new NavigationFragment();
				ft.add(R.id.fl_content, MenuFragment.navigationFragment);
			}
			MainFragment fragment = (MainFragment) MenuFragment.fragmentManager
					.findFragmentByTag("MAIN");
			if (fragment != null)
				ft.hide(fragment);
			ft.show(MenuFragment.navigationFragment);
			ft.commitAllowingStateLoss();
		}

	}

	private void initSlidingMenu() {
		// customize the SlidingMenu

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.menu_shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// A behind scroll scale of 0 keeps the menu still while the content slides over it.
		sm.setBehindScrollScale(0.0f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the menu is open, back is swallowed and does nothing. Otherwise two presses within
		// 2500 ms exit. For example, a press at t=10000 with exitTime 0 shows the toast and sets
		// exitTime to 10000. A press at 11500 (gap 1500) exits, while one at 13000 (gap 3000) only
		// shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!getSlidingMenu().isMenuShowing()) {

				if ((System.currentTimeMillis() - exitTime) > 2500) {
					ToastUtils.showStringToast(this, "再按一次返回键退出应用");
					exitTime = System.currentTimeMillis();
				} else {
					stopService(new Intent(MainActivity.this, ObdService.class));
					stopService(new Intent(MainActivity.this, SynchronizedPicService.class));
					stopService(new Intent(MainActivity.this, VoiceRemindService.class));
					stopService(new Intent(MainActivity.this, MusicDownloadService.class));
					stopService(new Intent(this, SycDataService.class));
					stopService(new Intent(this, DeviceUpgradeService.class));
					AppManager.getAppManager().AppExit(this);
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {

		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {

		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Clearing the flag and resetting MenuFragment's static fragments lets the next
		// MainActivity build fresh ones instead of reusing fragments from this instance.
		isExist = false;
		MenuFragment.resetAllFragment();
		stopService(new Intent(MainActivity.this, ObdService.class));
		stopService(new Intent(MainActivity.this, SynchronizedPicService.class));
		stopService(new Intent(MainActivity.this, VoiceRemindService.class));
		stopService(new Intent(MainActivity.this, MusicDownloadService.class));
		stopService(new Intent(this, SycDataService.class));
		stopService(new Intent(this, DeviceUpgradeService.class));
	}

	/**
	 * True from onCreate until onDestroy of the most recent instance, because the flag is static.
	 */
	public static boolean isExist() {
		return isExist;
	}
}
