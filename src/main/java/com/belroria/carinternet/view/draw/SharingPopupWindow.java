/*
 * Shows a full-screen translucent popup for as long as a road share runs, and ends that share. The
 * constructor reads the start time saved under "currentTime" in the "VPCA" preferences. From it
 * the popup seeds the circular progress view and a Chronometer, so the elapsed time carries on
 * from when sharing began. A tap on the sharing frame, or the chronometer passing five minutes,
 * calls stopShare. stopShare marks the action as "cancel_share", sends the cancel request and
 * dismisses the popup. The inner handler turns request results into toasts or UI_CHANGE messages
 * for the caller's handler.
 */
package com.belroria.carinternet.view.draw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.protocol.ShareRoadProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.TimerTask;

/**
 * 实现一个PopupWindow 带有动画效果
 */
public class SharingPopupWindow extends PopupWindow implements Chronometer.OnChronometerTickListener {
	private static final String TAG = "SharingPopupWindow";

	private View mMenuView;// 布局元素
	private TextView tv_sharing_notice;
	private TextView tv_share_cancel_note;
	private View ll_exit_sharing_dots;
	private ImageView iv_exit_dot1;
	private ImageView iv_exit_dot2;
	private ImageView iv_exit_dot3;
	private ShareCircleProgress progress_share;
	private Chronometer cm_share_timer;
	private View fl_sharing;
	private View ll_sharing;
	private Activity mContext;
	private CarApplication appl;
	private String type;// 分享类型
	private Handler shareHandler;
	// 从开始分享到现在已经过去的时间
	public long pastTime;
	private double percent;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	// 发送到UI线程，刷新UI
	public static final int UI_CHANGE = 800;

	public static final int EXIT_SHARING_WINDOW = 4360;
	private static final String CAMERA_NOT_EXIST = "Camera not exist!";
	private static final String OBDID_NOT_MATCH = "ObdId not match!";
	private static final String IS_SHARING = "The Share is running!";

	private boolean isLive;

	/**
	 * 
	 * @param context
	 * @param type
	 *            分享类型（photo、video）
	 * @param shareHandler
	 * @param from
	 *            true:停止分享的结果交给本窗口处理，false:交给shareHandler处理
	 */
	@SuppressWarnings("deprecation")
	public SharingPopupWindow(Activity context, final String type, final Handler shareHandler, boolean from) {
		super(context);
		this.mContext = context;
		appl = (CarApplication) mContext.getApplication();
		this.type = type;
		this.shareHandler = shareHandler;
		this.isLive = from;
		sharedPreferences = mContext.getSharedPreferences("VPCA", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_share_success_window, null);

		tv_sharing_notice = (TextView) mMenuView.findViewById(R.id.tv_sharing_notice);
		tv_share_cancel_note = (TextView) mMenuView.findViewById(R.id.tv_share_cancel_note);
		ll_exit_sharing_dots = (LinearLayout) mMenuView.findViewById(R.id.ll_exit_sharing_dots);
		iv_exit_dot1 = (ImageView) mMenuView.findViewById(R.id.iv_exit_dot1);
		iv_exit_dot2 = (ImageView) mMenuView.findViewById(R.id.iv_exit_dot2);
		iv_exit_dot3 = (ImageView) mMenuView.findViewById(R.id.iv_exit_dot3);
		/************* 分享倒计时开始 *************/
		pastTime=SystemClock.elapsedRealtime()- sharedPreferences.getLong("currentTime", 0L);
		// This is floating-point division, so the fraction is kept. For
		// example, 4500 ms gives 1.5 and 9000 ms gives 3.
		percent=pastTime/3000.0;
		progress_share = (ShareCircleProgress) mMenuView.findViewById(R.id.progress_share);
		// The progress view takes the fraction computed above, for example 1.5 after 4500 ms.
		progress_share.initView(percent, 100, 3000, true, null);

		cm_share_timer = (Chronometer) mMenuView.findViewById(R.id.cm_share_timer);
		// The base becomes the saved start time, so the display shows time since sharing began; a
		// pastTime of 65000 ms shows 01:05.
		cm_share_timer.setBase(SystemClock.elapsedRealtime()- pastTime);
		cm_share_timer.setOnChronometerTickListener(this);
		cm_share_timer.start();

		fl_sharing = (FrameLayout) mMenuView.findViewById(R.id.fl_sharing);
		ll_sharing = (LinearLayout) mMenuView.findViewById(R.id.ll_sharing);

		// type must not be null; any value other than "video" or "photo" keeps the layout's
		// default background and notice text.
		if (type.equals("video")) {
			ll_sharing.setBackgroundResource(R.drawable.bg_stop_share_video);
			tv_sharing_notice.setText("\u89c6\u9891\u5206\u4eab\u4e2d");
		} else if (type.equals("photo")) {
			ll_sharing.setBackgroundResource(R.drawable.bg_stop_share_photo);
			tv_sharing_notice.setText("\u56fe\u7247\u5206\u4eab\u4e2d");
		}

		// 设置按钮监听
		fl_sharing.setOnClickListener(itemsOnClick1);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.anim_window_bottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// When share_type is 2, dismissing the popup asks the live-video screen's handler, if one
		// is registered, to send STATUS_OPEN_REQ.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (sharedPreferences.getInt("share_type", 0) == 2) {
					Handler handlerShareRoad = appl.getVideoLiveHandler();
					if (handlerShareRoad != null) {
						handlerShareRoad.sendEmptyMessage(VideoLiveActivity.STATUS_OPEN_REQ);
					}
				}
			}
		});

	}

	/**
	 * A tap on the frame stops the chronometer and the progress animation and hides the texts
	 * before stopShare runs.
	 */
	private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fl_sharing:
				cm_share_timer.stop();
				progress_share.stopCartoom();
				cm_share_timer.setVisibility(View.INVISIBLE);
				tv_sharing_notice.setVisibility(View.INVISIBLE);
				tv_share_cancel_note.setVisibility(View.INVISIBLE);
				stopShare();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Counter advanced by handleHour in steps of 20; it picks how many exit dots are lit.
	 */
	public int proTime = 0;
	/**
	 * Bound to the looper of the thread that builds the popup. Forwarded results reuse the
	 * incoming Message and call shareHandler.handleMessage directly, so they run at once rather
	 * than going through its queue.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShareRoadProtocol.SHARE_ROAD_SUCCESS:
				// stopShare commits "cancel_share" before sending its request, so a success that
				// follows a stop takes this branch and also dismisses the popup.
				if (sharedPreferences.getString("action", "none").equals("cancel_share")) {// 已取消分享
					SharingPopupWindow.this.dismiss();
					msg.what = UI_CHANGE;
					msg.obj = "share_visible";
					shareHandler.handleMessage(msg);
				} else if (sharedPreferences.getString("action", "none").equals("no_share")) {// 未分享
					msg.what = UI_CHANGE;
					msg.obj = "cancel_visible";
					shareHandler.handleMessage(msg);
				}
				break;

			case ShareRoadProtocol.SHARE_ROAD_WRONG:// 失败，错误原因处理-------提示用户
				// msg.obj must be non-null here; a reason that matches none of the three known
				// strings shows no toast.
				if (msg.obj.toString().equals(OBDID_NOT_MATCH)) {// obdid不匹配
					ToastUtils.showStringToast(mContext, "obd\u4e0d\u5339\u914d");
				} else if (msg.obj.toString().equals(CAMERA_NOT_EXIST)) {// 摄像头不存在
					ToastUtils.showStringToast(mContext, "\u6444\u50cf\u5934\u4e0d\u5b58\u5728");
				} else if (msg.obj.toString().equals(IS_SHARING)) {// 正在分享中
					ToastUtils.showStringToast(mContext, "\u6b63\u5728\u5206\u4eab\u4e2d");
				}
				break;

			case ShareRoadProtocol.SHARE_ROAD_FAIL:// 获取路况分享url失败
				ToastUtils.showStringToast(mContext, "\u83b7\u53d6\u8def\u51b5\u5206\u4eaburl\u5931\u8d25");
				break;

			// Posted by stopShare in live mode; it dismisses the popup and tells the caller with
			// "share_finish".
			case EXIT_SHARING_WINDOW:// 停止分享
				SharingPopupWindow.this.dismiss();
				msg.what = UI_CHANGE;
				msg.obj = "share_finish";
				shareHandler.handleMessage(msg);
				break;

			default:
				break;
			}
		}
	};

	 @Override
	 public void onChronometerTick(Chronometer chronometer) {
		 // 分享超过五分钟后自动停止
		 if((SystemClock.elapsedRealtime()-cm_share_timer.getBase())>(5*60*1000)){
			 MyLog.d(TAG,"onChronometerTick(): \u4e94\u5206\u949f\u5230\u4e86");
			 cm_share_timer.stop();
			 stopShare();
		 }
		 
	 }
	 private void stopShare() {
		 // commit() writes synchronously, so the "action" value is stored before the request can
		 // report back.
		 editor.putString("action", "cancel_share");
		 editor.commit();
		 // isLive decides which handler gets both the protocol result and the exit message: this
		 // window's handler, or the caller's.
		 if(isLive){
			 // 请求取消分享
			 new ShareRoadProtocol(UserDao.getUser().obdid, 2, sharedPreferences.getInt("share_type", 0), handler).execute();
		 }else {
			 new ShareRoadProtocol(UserDao.getUser().obdid, 2, sharedPreferences.getInt("share_type", 0), shareHandler).execute();
		 }
		 this.dismiss();
		 Message message = Message.obtain();
		 message.what = SharingPopupWindow.EXIT_SHARING_WINDOW;
		 if (isLive) {
			 handler.sendMessage(message);
		 } else {
			 shareHandler.sendMessage(message);
		 }
	 }

	 /**
	  * Runs off the UI thread, so it hands the dot update to handleHour by message instead of
	  * touching views itself.
	  */
	 private TimerTask timerTask = new TimerTask() {
		 public void run() {
			 Message msg = new Message();
			 msg.what = 1;
			 handleHour.sendMessage(msg);
		 }
	 };


	 private Handler handleHour = new Handler() {
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case 1:
				 proTime = proTime + 20;
				 // The step count cycles through 0, 1 and 2: proTime 20 lights two dots, 40 lights
				 // three, and 60 lights one.
				 if (proTime / 20 % 3 == 0) {
					 iv_exit_dot1.setSelected(true);
					 iv_exit_dot2.setSelected(false);
					 iv_exit_dot3.setSelected(false);
				 } else if (proTime / 20 % 3 == 1) {
					 iv_exit_dot1.setSelected(true);
					 iv_exit_dot2.setSelected(true);
					 iv_exit_dot3.setSelected(false);
				 } else {
					 iv_exit_dot1.setSelected(true);
					 iv_exit_dot2.setSelected(true);
					 iv_exit_dot3.setSelected(true);
				 }

				 break;
			 default:
				 break;
			 }
		 }
	 };



}
