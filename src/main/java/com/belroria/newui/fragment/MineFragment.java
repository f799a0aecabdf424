/*
 * Builds the "mine" profile page: avatar, background, counters, signature and a menu of shortcuts,
 * plus logout. onCreate resolves userid, using "0" when no user is stored, and deletes a debug log
 * directory on a background thread. initView renders the cached profile in UserDao.userEntity or
 * requests it through getData, and "0" switches the page to a logged-out placeholder. Logout goes
 * through the handler: tv_exit shows a dialog and posts message 200 with a delay, and the handler
 * resets OBD state, clears login data, stops services and opens login. onDestroy detaches
 * listeners, releases the last request and drops pending messages.
 */
package com.belroria.newui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.AboutMeActivity;
import com.belroria.carinternet.activity.HistoryShareA;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.service.MusicDownloadService;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.service.SycDataService;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.service.VoiceRemindService;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.view.LoadingDialog;
import com.belroria.insurance.activity.InsurancePicActivity;
import com.belroria.newui.activiity.ProfileActivity;
import com.belroria.newui.activiity.SafeSettingActivity;
import com.belroria.newui.activiity.SettingActivity;
import com.belroria.newui.view.PullZoomScrollView;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.activity.FriendActivity;
import com.belroria.square.activity.MyFocusActivity;
import com.belroria.square.activity.MyTravelActivity;
import com.belroria.square.entity.SquareUserEntity;
import com.belroria.square.protocol.UserInfoProtocol;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 我的
 */
public class MineFragment extends UmengAnalyticsBaseFragment implements View.OnClickListener {

    private static final String TAG = "MineFragment";

    /**
     * Cast from getActivity in onCreate, so the host must be MainActivity. It supplies intents,
     * resources and finish().
     */
    private MainActivity mContext;

    private TextView tv_share, tv_setting, tv_about, tv_login, tv_exit, tv_safe,
            tv_publish, tv_focus, tv_fans, tv_zjy, tv_photo;
    private LinearLayout ll_focus, ll_fans, ll_publish;
    /**
     * "0" stands for no logged-in user. It decides which listeners are set and whether the header
     * shows profile data or a placeholder.
     */
    private String userid;
	/**
	 * Created lazily by showDialog and dismissed by the handler on messages 200 and 201.
	 */
	private LoadingDialog dialog;
    private ImageView img_header, iv_bg;
    private TextView mine_mood;

    private ProgressBar pb_loading;
    private PullZoomScrollView scrollView;
    private RelativeLayout rl_header_bg;

    /**
     * Each getData call replaces this, so onDestroy only releases the most recent request.
     */
    private UserInfoProtocol mUserInfoProtocol;

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * the fragment. The logout work runs wherever that is.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
			// Logout order: dismiss the dialog, reset OBD static state, clear stored login, stop
			// services, touch the DAOs, and drop the cached profile. Navigation comes last.
			case 200:
				if(null != dialog && dialog.isShowing()){
					dialog.dismiss();
				}
				//重置obd服务状态
				ObdService.times=0;
                ObdService.serviceFirst = true;
                ObdEntity.flowLimitedSend = true;
                ObdEntity.initProperties();
                ObdEntity.listGPS.clear();
				// 清除历史登录数据
                Deeper.clearCurLoginUserId();
				Deeper.clearLogin();
				stopService();
				//重置DAO
				resetDAO();
				// Clearing the cached profile makes the next MineFragment for a new user fetch
				// fresh data in initView instead of showing the old one.
				UserDao.userEntity=null;
                // startActivity on a fragment that is no longer attached throws
                // IllegalStateException, so navigation happens only while it is added.
                if (isAdded()) {
                    startActivity(Deeper.getLoginIntent(mContext));
                    mContext.finish();
                }
				break;
			case 201:
				// Message 201 only closes the dialog and performs no logout. It then falls through
				// to default, which just breaks.
				if(null != dialog && dialog.isShowing()){
					dialog.dismiss();
				}
			default:
				break;
			}
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate");
        mContext = (MainActivity) getActivity();
        // With no stored user, userid becomes "0" rather than empty. The other methods test for
        // that sentinel.
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "0";
        }
        // 后台删除调试日志目录
        new Thread() {
            @Override
            public void run() {
                try {
                    MyLog.d("--TEMP--", "Delete debug Start.");
                    String dir = "/sdcard/carinternet/log";
                    File fp = new File(dir);
                    if (fp.exists()) {
                        FileUtils.deleteDirectory(fp);
                    }
                    MyLog.d("--TEMP--", "Delete debug End.");
                } catch (Exception e) {
                    MyLog.e("--TEMP--", "Delete debug log exception!", e);
                } finally {
                    MobclickAgent.onEvent(Deeper.context, "DebugFix");
                }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        addListener();
        // Settings is hidden only when the app type is not 0 and no OBD id is bound, and shown in
        // every other case. This must run after initView has assigned tv_setting.
        if (Deeper.getAppType() != 0 && !(UserDao.isBoundObdId())) {
            tv_setting.setVisibility(View.GONE);

        } else {
            tv_setting.setVisibility(View.VISIBLE);

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.d(TAG, "onResume");
        // ProfileActivity.is_change is a static flag that this class never resets. While it stays
        // true, every resume triggers another fetch.
        if (ProfileActivity.is_change) {
            getData();
        }
    }

    private void initView(View view) {
        rl_header_bg = (RelativeLayout) view.findViewById(R.id.header);
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        mine_mood = (TextView) view.findViewById(R.id.mine_mood);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_zjy = (TextView) view.findViewById(R.id.tv_zjy);
        tv_photo = (TextView) view.findViewById(R.id.tv_photo);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        tv_safe = (TextView) view.findViewById(R.id.tv_safe);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        tv_exit = (TextView) view.findViewById(R.id.tv_exit);
        img_header = (ImageView) view.findViewById(R.id.img_header);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_publish = (TextView) view.findViewById(R.id.tv_publish);
        tv_focus = (TextView) view.findViewById(R.id.tv_focus);
        tv_fans = (TextView) view.findViewById(R.id.tv_fans);
        ll_publish = (LinearLayout) view.findViewById(R.id.ll_publish);
        ll_fans = (LinearLayout) view.findViewById(R.id.ll_fans);
        ll_focus = (LinearLayout) view.findViewById(R.id.ll_focus);
        scrollView = (PullZoomScrollView) view.findViewById(R.id.scrollView);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // Logged in: render the cached profile when present, otherwise request it, with the
        // progress bar shown until the result arrives.
        if (!"0".equals(userid)) {
            if (null == UserDao.userEntity) {
                getData();
            } else {
                initDataView(UserDao.userEntity);
            }
            mine_mood.setVisibility(View.VISIBLE);
        } else {
            mine_mood.setVisibility(View.GONE);
            // Logged-out placeholder: an opaque dark blue header with the default avatar drawable
            // and no signature line.
            rl_header_bg.setBackgroundColor(Color.argb(255, 0, 28, 59));
            img_header.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mine_header));
        }
    }


    private void initDataView(SquareUserEntity squareUserEntity) {
        pb_loading.setVisibility(View.GONE);
        // Both option sets keep images in memory and decode them as RGB_565, two bytes per pixel
        // with no alpha. The given drawable is shown when the URI is empty or loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.square_friend_vector).
                showImageOnFail(R.drawable.square_friend_vector)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        DisplayImageOptions optionsBg = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.square_friends_background).
                showImageOnFail(R.drawable.square_friends_background)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoader.getInstance().displayImage(squareUserEntity.head,
                img_header, options);

        // The background reuses the head image only when it is valid and differs from logo.
        // Example: when head equals logo, the background becomes the flat opaque color.
        if(StringUtils.isValid(squareUserEntity.head) && !squareUserEntity.head.equals(squareUserEntity.logo)){
            ImageLoader.getInstance().displayImage(squareUserEntity.head,
                    iv_bg, optionsBg);
        }else{
            iv_bg.setBackgroundColor(0xFF223E5E);
        }


        // Concatenating with "" passes a String, so setText takes the text overload rather than
        // treating the value as a resource id.
        tv_publish.setText(squareUserEntity.pub + "");
        tv_fans.setText(squareUserEntity.fans + "");
        tv_focus.setText(squareUserEntity.attend + "");
        tv_login.setText(squareUserEntity.nick);
        mine_mood.setText(squareUserEntity.sign);
    }


    private void addListener() {

        // tv_login is clickable only when logged out. The avatar, the counters and pull-to-refresh
        // respond only when logged in.
        if ("0".equals(userid)) {
            tv_login.setOnClickListener(this);
        }
        tv_share.setOnClickListener(this);
        tv_zjy.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_safe.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        if (!"0".equals(userid)) {
            img_header.setOnClickListener(this);
            ll_publish.setOnClickListener(this);
            ll_fans.setOnClickListener(this);
            ll_focus.setOnClickListener(this);
            // Pulling the scroll view refreshes the profile. The visibility check stops a new
            // request while one is pending, because getData shows the bar and only a success or
            // fail result hides it.
            scrollView.setOnScrollChangedListener(new PullZoomScrollView.OnScrollChangedListener() {
                @Override
                public void onACTION_MOVE() {
                    if (pb_loading.getVisibility() != View.VISIBLE)
                        getData();
                }

                @Override
                public void onACTION_UP() {

                }
            });
        }
    }

    /**
     * Shows the progress bar, then starts a UserInfoProtocol for the current userid. On success
     * the entity is cached in UserDao.userEntity and rendered, and on failure only the bar is
     * hidden. Any other message code leaves the bar visible, which keeps pull-to-refresh blocked.
     */
    private void getData() {
        pb_loading.setVisibility(View.VISIBLE);
        mUserInfoProtocol = new UserInfoProtocol(userid, userid, "0", 1, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returns true only for FAIL. On SUCCESS the progress bar is hidden by initDataView
                // instead.
                boolean bOnce = false;
                switch (msg.what) {
                    case UserInfoProtocol.SUCCESS:
                        // The cast relies on the protocol sending a SquareUserEntity as obj on
                        // SUCCESS.
                        UserDao.userEntity = (SquareUserEntity) msg.obj;
                        initDataView(UserDao.userEntity);
                        // 个人信息
                        break;
                    case UserInfoProtocol.FAIL:
                        pb_loading.setVisibility(View.GONE);
                        bOnce = true;
                        // 请求失败
                        break;
                    default:
                        break;
                }
                return bOnce;
            }
        });
        mUserInfoProtocol.execute();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Reachable only when logged out, because this listener is set only for userid "0".
            case R.id.tv_login:
                toLogin();
                break;
            case R.id.tv_share:
                Intent intent_share = new Intent(mContext, HistoryShareA.class);
                startActivity(intent_share);
                break;
            case R.id.tv_photo://拍照申请
                Intent photoIntent = new Intent(mContext, InsurancePicActivity.class);
                startActivity(photoIntent);

                break;
            case R.id.tv_setting: // 设置
			MobclickAgent.onEvent(Deeper.context, "SETTING");
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.img_header:
                Intent intent2 = new Intent(mContext, ProfileActivity.class);
                // UserDao.userEntity stays null until a fetch succeeds, so this extra can be null
                // when tapped early.
                intent2.putExtra("entity", UserDao.userEntity);
                startActivity(intent2);
                break;
            case R.id.ll_publish:
                Intent intent5 = new Intent(mContext, FriendActivity.class);
                // This listener is set only when userid is not "0", which means getUser() returned
                // a user in onCreate.
                intent5.putExtra("uid", UserDao.getUser().userid + "");
                startActivity(intent5);
                break;
            case R.id.ll_focus:
                Intent intent3 = new Intent(mContext, MyFocusActivity.class);
                intent3.putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FOCUS);
                intent3.putExtra(MyFocusActivity.USERID_KEY, userid);
                intent3.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, false);
                // Both counter screens share request code 200 and differ only by FRIEND_KEY, which
                // is FOCUS here and FANS below.
                startActivityForResult(intent3, 200);
                break;
            case R.id.ll_fans:
                Intent intent4 = new Intent(mContext, MyFocusActivity.class);
                intent4.putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FANS);
                intent4.putExtra(MyFocusActivity.USERID_KEY, userid);
                intent4.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, false);
                startActivityForResult(intent4, 200);
                break;
            case R.id.tv_zjy://自驾游
			MobclickAgent.onEvent(Deeper.context, "SELF_DRIVING");
                Intent intent6 = new Intent(mContext, MyTravelActivity.class);
                startActivity(intent6);
                break;
            case R.id.tv_safe://安全设置
                Intent intent7 = new Intent(mContext, SafeSettingActivity.class);
                startActivity(intent7);
                break;
            case R.id.tv_about: // 关于我们
                Intent aboutIntent = new Intent(mContext, AboutMeActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.tv_exit: // 退出登录
			showDialog();
			// The 500 ms delay lets the dialog appear before the logout work in the handler's case
			// 200 runs.
			handler.sendEmptyMessageDelayed(200, 500);
                break;
            default:
                break;
        }

    }

    public void toLogin() {
        Intent intent = Deeper.getLoginIntent(mContext);
        startActivity(intent);
    }


    public void showDialog() {
        // The dialog is created once and cannot be closed by back or an outside touch, so it stays
        // up until the handler dismisses it.
        if (dialog == null) {
			dialog = new LoadingDialog(getActivity());
			dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Stops five services by explicit intent. stopService on a service that is not running just
     * returns false.
     */
    private void stopService() {
        mContext.stopService(new Intent(mContext, ObdService.class));
        mContext.stopService(new Intent(mContext, SynchronizedPicService.class));
        mContext.stopService(new Intent(mContext, VoiceRemindService.class));
        mContext.stopService(new Intent(mContext, MusicDownloadService.class));
        mContext.stopService(new Intent(mContext, SycDataService.class));
    }

    private void resetDAO() {
        // Only fetches each DAO singleton. Any reset happens inside those getInstance methods.
        SynchronPicDao.getInstance();
        CaptureVideoDao.getInstance();
        CuttingVideoDao.getInstance();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are cleared so the views no longer hold this fragment as their click target.
        tv_login.setOnClickListener(null);
        tv_share.setOnClickListener(null);
        tv_zjy.setOnClickListener(null);

        tv_setting.setOnClickListener(null);
        tv_safe.setOnClickListener(null);
        tv_about.setOnClickListener(null);
        tv_exit.setOnClickListener(null);
        img_header.setOnClickListener(null);
        ll_publish.setOnClickListener(null);
        ll_fans.setOnClickListener(null);
        ll_focus.setOnClickListener(null);
        scrollView.setOnScrollChangedListener(null);
        if (null != mUserInfoProtocol) {
            // Releases the last profile request through its destory method.
            mUserInfoProtocol.destory();
        }
        // This also drops a pending logout message 200, so destroying the fragment within the 500
        // ms delay cancels the logout.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
