/*
 * Lets the user switch message voice, history sync, live road-condition sharing, a share suffix
 * and the camera's recording bit rate. Voice, sync and suffix save at once to UserDao or shared
 * preferences. Road sharing and bit rate are changed by protocol requests whose results come back
 * to mHandler, and only mHandler updates those icons and their stored flags. onCreate reads the
 * stored values, starts a bit-rate request when ObdEntity.getStatues() is true, and starts a
 * sharing query when the device is online. Until the replies arrive, the icons show the stored
 * preferences.
 */
package com.belroria.carinternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.GetShareRoadProtocol;
import com.belroria.carinternet.protocol.SetCameraStreamProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;

/**
 * 设置页通用设置
 * 
 */
public class GeneralSettingActivity extends BaseActivityMonitorService
		implements View.OnClickListener {
	private ImageView iv_synchro, iv_voice_check, iv_share_road, iv_share_title;
	private ImageView iv_back;
	private TextView tv_twelve_second, tv_twentyfour_second,
			tv_standard, tv_high;

	private boolean isCheckOn;
	private boolean isSynchro,isQuality;
	private User user;
	private static final String TAG = "GeneralSettingActivity";
	private View dashed_line;

	/**
	 * Created on the thread that builds the activity, so protocol results sent to it are handled
	 * there and can update the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 实时路况分享状态：开启成功
			case GetShareRoadProtocol.GetShareRoad_SUCCESS1:
				// Switch-on and switch-off successes set the icon and the is_shareroad preference,
				// which later clicks read to choose the next request.
				iv_share_road.setImageResource(R.drawable.voice_on);
				Deeper.preferences.edit().putBoolean("is_shareroad", true)
						.commit();
				break;
			// 关闭成功
			case GetShareRoadProtocol.GetShareRoad_SUCCESS2:
				iv_share_road.setImageResource(R.drawable.voice_off);
				Deeper.preferences.edit().putBoolean("is_shareroad", false)
						.commit();
				break;
			// 查询结果
			case GetShareRoadProtocol.GetShareRoad_SUCCESS3:
				// Query result codes are 1 for on, 2 for off, and -1 for on with a toast saying
				// sharing cannot be turned off now. Any other value falls back to the stored
				// preference. The code is kept in share_road_state so that a later click can be
				// refused while it is -1.
				Integer status = (Integer) msg.obj;
				share_road_state = status;
				if (1 == status) {
					iv_share_road.setImageResource(R.drawable.voice_on);
					Deeper.preferences.edit().putBoolean("is_shareroad", true)
							.commit();
				} else if (2 == status) {
					iv_share_road.setImageResource(R.drawable.voice_off);
					Deeper.preferences.edit().putBoolean("is_shareroad", false)
							.commit();
				} else if (-1 == status) {
					iv_share_road.setImageResource(R.drawable.voice_on);
					ToastUtils
							.showStringToast(GeneralSettingActivity.this,
									"自驾游活动直播中，暂时无法关闭路况分享！");
				}else {
					setNativeImageStatus();
				}
				break;
			// 失败
			case GetShareRoadProtocol.GetShareRoad_FAIL1:
				// Each failure code shows a toast and restores the icon from the stored
				// preference, since no change was confirmed.
				ToastUtils.showStringToast(GeneralSettingActivity.this,
						"实时路况分享状态查询失败，请检测硬件是否连接正常");
				setNativeImageStatus();
				break;
			case GetShareRoadProtocol.GetShareRoad_FAIL2:
				ToastUtils.showStringToast(GeneralSettingActivity.this,
						"实时路况分享状态查询失败，请检测硬件是否连接正常");
				setNativeImageStatus();
				break;
			case GetShareRoadProtocol.GetShareRoad_FAIL3:
				ToastUtils.showStringToast(GeneralSettingActivity.this,
						"实时路况分享状态查询失败，请检测硬件是否连接正常！");
				setNativeImageStatus();
				break;
			// 摄像头码流设置成功
			case SetCameraStreamProtocol.SetCameraStream_SUCCESS:
				// Only "2.0" (standard) and "3.5" (high) change the tabs and is_quality; other
				// strings are ignored. The toast appears only when arg1 equals SetStream, so
				// replies to other request types update the tabs silently.
				String codeStream =(String)msg.obj;
				if(!StringUtils.isEmpty(codeStream)){
					
					if(codeStream.equals("2.0")){
						tv_standard.setSelected(true);
						tv_high.setSelected(false);
						Deeper.editor.putBoolean("is_quality",false).commit();
					}else if(codeStream.equals("3.5")){
						tv_standard.setSelected(false);
						tv_high.setSelected(true);
						Deeper.editor.putBoolean("is_quality",true).commit();
					}
					if(msg.arg1 ==SetCameraStreamProtocol.SetStream){
						ToastUtils.showStringToast(Deeper.context, "设置摄像头视频录制码流成功。");
					}
				}
				break;
			// 摄像头码流设置失败
			case SetCameraStreamProtocol.SetCameraStream_FAILURE:
				// The error text in obj is shown only for SetStream requests; other failures leave
				// the screen unchanged.
				if(msg.arg1 ==SetCameraStreamProtocol.SetStream){
					String errMsg = (String) msg.obj;
					ToastUtils.showStringToast(Deeper.context,errMsg);
				}
				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Holds the last sharing query code. It stays 0 until a query reply arrives, so clicks made
	 * before then are not blocked.
	 */
	private int share_road_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generalsetting);

		 user = UserDao.getUser();
		isCheckOn = user.has_voice;
		isSynchro = Deeper.preferences.getBoolean("is_synchro", false);
		isQuality = Deeper.preferences.getBoolean("is_quality",false);

		iv_synchro = (ImageView) findViewById(R.id.iv_synchro);
		iv_voice_check = (ImageView) findViewById(R.id.iv_voice_check);

		tv_twelve_second = (TextView) findViewById(R.id.tv_twelve_second);
		tv_twentyfour_second = (TextView) findViewById(R.id.tv_twentyfour_second);

		tv_standard = (TextView) findViewById(R.id.tv_standard);
		tv_high = (TextView) findViewById(R.id.tv_high);

		iv_share_road = (ImageView) findViewById(R.id.iv_share_road);
		iv_share_title = (ImageView) findViewById(R.id.iv_share_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		dashed_line = findViewById(R.id.dashed_line);

		if (isCheckOn) {
			iv_voice_check.setImageResource(R.drawable.voice_on);
		} else {
			iv_voice_check.setImageResource(R.drawable.voice_off);
		}

		if (isSynchro) {
			iv_synchro.setImageResource(R.drawable.voice_on);
		} else {
			iv_synchro.setImageResource(R.drawable.voice_off);
		}
		// The "0" request goes through mHandler, and its reply may override the tab chosen just
		// below from is_quality.
		if (ObdEntity.getStatues()) {
			new SetCameraStreamProtocol("0", mHandler).execute();
		} 
		// The tab starts from the stored preference; with no stored value, standard is selected.
		if(isQuality){
			tv_high.setSelected(true);
		}else{
			tv_standard.setSelected(true);
		}
		if (user.hasShareSuffix) {
			iv_share_title.setImageResource(R.drawable.voice_on);
		} else {
			iv_share_title.setImageResource(R.drawable.voice_off);
		}
		// The sync row is hidden, though its switch keeps a click listener.
		findViewById(R.id.rl_sync_history).setVisibility(View.GONE);
		dashed_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		iv_back.setOnClickListener(this);
		iv_synchro.setOnClickListener(this);
		iv_voice_check.setOnClickListener(this);
		tv_twelve_second.setOnClickListener(this);
		tv_twentyfour_second.setOnClickListener(this);

		tv_standard.setOnClickListener(this);
		tv_high.setOnClickListener(this);
		iv_share_road.setOnClickListener(this);
		iv_share_title.setOnClickListener(this);
		// Shows the stored sharing flag first; setShareRoadImageState may then replace it with the
		// device's answer.
		setNativeImageStatus();
		setShareRoadImageState();

	}

	private void setNativeImageStatus() {
		if (Deeper.preferences.getBoolean("is_shareroad", false)) {
			iv_share_road.setImageResource(R.drawable.voice_on);
		} else {
			iv_share_road.setImageResource(R.drawable.voice_off);
		}
	}

	/**
	 * 设置实时路况分享开关状态
	 */
	private void setShareRoadImageState() {

		// When the device is offline no query is sent and the stored flag is shown.
		if (ObdEntity.obdIsOnline) {
			new GetShareRoadProtocol(mHandler, 3).execute();
		} else {
			setNativeImageStatus();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// 消息语音
		case R.id.iv_voice_check:
			if (!isCheckOn) {
				isCheckOn = true;
				iv_voice_check.setImageResource(R.drawable.voice_on);
				UserDao.updateUserVoice(true);
			} else {
				isCheckOn = false;
				iv_voice_check.setImageResource(R.drawable.voice_off);
				UserDao.updateUserVoice(false);
			}
			break;
		// udisk 历史记录同步
		case R.id.iv_synchro:
			if (!isSynchro) {
				iv_synchro.setImageResource(R.drawable.voice_on);
				// 开启同步
				Intent intent = new Intent();
				intent.putExtra("status", "history_open");
				intent.setAction("ControlService");
				sendBroadcast(intent);

			} else {
				iv_synchro.setImageResource(R.drawable.voice_off);

				// 关闭同步
				Intent intent = new Intent();
				intent.putExtra("status", "history_close");
				intent.setAction("ControlService");
				sendBroadcast(intent);
			}
			// The stored flag flips after the broadcast, whose status extra was chosen from the
			// old value.
			isSynchro = isSynchro ? false : true;
			Deeper.editor.putBoolean("is_synchro", isSynchro);
			Deeper.editor.commit();
			break;
		// 实时路况
		case R.id.iv_share_road:
			// While the last query reported -1, the switch cannot be changed.
			if (share_road_state == -1) {
				ToastUtils.showStringToast(this, "自驾游活动直播中，暂时无法关闭路况分享！");
				return;
			}

			// The icon is not changed here. It follows the success message, so a failed request
			// leaves it as it was.
			if (Deeper.preferences.getBoolean("is_shareroad", false)) {
				new GetShareRoadProtocol(mHandler, 2).execute();
			} else {
				new GetShareRoadProtocol(mHandler, 1).execute();
			}
			break;
		// 分享后缀开关
		case R.id.iv_share_title:
			if (user.hasShareSuffix) {
				user.hasShareSuffix = false;
				iv_share_title.setImageResource(R.drawable.voice_off);
				// Both branches stamp updateDate with the current time before writing the user.
				user.updateDate = System.currentTimeMillis();

				UserDao.updateUser(user);// 修改数据库
			} else {
				user.hasShareSuffix = true;
				iv_share_title.setImageResource(R.drawable.voice_on);
				user.updateDate = System.currentTimeMillis();

				UserDao.updateUser(user);
			}
			break;
		// 录制码流，标清
		case R.id.tv_standard:
			// A bit-rate change needs a network, an unselected tab and ObdEntity.getStatues()
			// being true. The tabs change only after mHandler receives SetCameraStream_SUCCESS.
			if(!CommonUtils.hasNetWork(this)){
				ToastUtils.showStringToast(Deeper.context,"网络未连接。");
			}else{
				if(!tv_standard.isSelected()){
					if(ObdEntity.getStatues()){
						new SetCameraStreamProtocol("2.0", mHandler).execute();
					}else{
						ToastUtils.showStringToast(Deeper.context,"请连接摄像头设置。");
					}
					
				}
			}
			break;
		// 录制码流，高清
		case R.id.tv_high:
			if(!CommonUtils.hasNetWork(this)){
				ToastUtils.showStringToast(Deeper.context,"网络未连接。");
			}else{
				if(!tv_high.isSelected()){
					if(ObdEntity.getStatues()){
						new SetCameraStreamProtocol("3.5", mHandler).execute();
					}else{
						ToastUtils.showStringToast(Deeper.context,"请连接摄像头设置。");
					}
					
				}
			}
			break;

		default:
			break;
		}
	}

}
