/*
 * Presents a popup for choosing a camera's video stream level and audio switch, and sends the
 * choice to the camera at cameraIP. On creation it asks the camera for its current settings
 * through GetStreamConfigProtocol. mHandler receives the reply and copies it into the last-known
 * values (stream, audio), the pending values (stream_temp, audio_set) and the selection state of
 * the views. Clicks change only the pending values. OK compares pending against last-known and, if
 * they differ, sends them with SetCameraStreamProtocol, whose result also comes back through
 * mHandler.
 */
package com.belroria.carinternet.view.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.GetStreamConfigProtocol;
import com.belroria.carinternet.protocol.SetCameraStreamProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import org.json.JSONObject;

public class SettingPopupWindow extends PopupWindow {
    /**
     * Set to true once a stream change is reported successful. It is static, so all instances
     * share it, and nothing shown here sets it back to false.
     */
    public static boolean isChange = false;
    private View mMenuView;
    private Context mContext;
    private TextView tv_cancel, tv_ok, tv_standard, tv_high;
    private ImageView iv_voice_check;
    private Boolean mIsUp = true;
    private User user;
    /**
     * Pending choices edited by the views: audio_set is "1" or "0", and stream_temp is "2.0" when
     * tv_standard is chosen or "3.5" when tv_high is chosen.
     */
    private String audio_set, stream_temp = "2.0";
    /**
     * Last-known camera values that isConfigChanged compares against. They keep these defaults
     * when the fetch fails or is skipped.
     */
    private String audio, stream = "2.0";
    private String cameraIP;
    /**
     * isCheckOn mirrors which voice icon is shown and stays false until the fetch reply sets it.
     */
    private boolean isCheckOn, isQuality;


    public SettingPopupWindow(Activity context, Boolean isUp, String cameraIP, Boolean isQuality) {
        super(context);
        mContext = context;
        this.mIsUp = isUp;
        this.cameraIP = cameraIP;
        this.isQuality = isQuality;
        // initView must come before setListener, because the listener targets are looked up in
        // initView. mHandler is already assigned at this point, since field initializers run
        // before the constructor body.
        initView();
        setListener();
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.view_monitor_setting_pop, null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) mMenuView.findViewById(R.id.tv_ok);
        tv_standard = (TextView) mMenuView.findViewById(R.id.tv_standard);
        tv_high = (TextView) mMenuView.findViewById(R.id.tv_high);
        iv_voice_check = (ImageView) mMenuView.findViewById(R.id.iv_voice_check);
        user = UserDao.getUser();
        audio_set = "1";
        audio = "1";
        // Queries the camera only when the device is online and in the car. Otherwise the defaults
        // stay in place and neither quality view is selected.
        if (ObdEntity.isDeviceOnlineAndInCar()) {
            new GetStreamConfigProtocol(mHandler, cameraIP).execute();
        } else {
            ToastUtils.showStringToast(mContext, "请连接摄像头");
        }
        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        if (mIsUp) {
            // 设置PopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.popuptopAnimation);
        } else {
            this.setAnimationStyle(R.style.popupAnimation);
        }
        // 设置PopupWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    public void setListener() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing has changed, OK just closes the popup without contacting the
                // camera.
                if (isConfigChanged()) {
                    restartCamera();
                } else {
                    dismiss();
                }
            }
        });
        tv_standard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ObdEntity.isDeviceOnlineAndInCar()) {
                    if (!CommonUtils.hasNetWork(mContext)) {
                        ToastUtils.showStringToast(Deeper.context, "网络未连接。");
                        return;
                    }
                    // Tapping the option that is already selected does nothing. Otherwise the two
                    // quality views are kept mutually exclusive.
                    if (!tv_standard.isSelected()) {
                        stream_temp = "2.0";
                        tv_high.setSelected(false);
                        tv_standard.setSelected(true);
                        isQuality = false;
                    }
                } else {
                    ToastUtils.showStringToast(Deeper.context, "请连接摄像头设置。");
                }
            }
        });
        tv_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ObdEntity.isDeviceOnlineAndInCar()) {
                    if (!CommonUtils.hasNetWork(mContext)) {
                        ToastUtils.showStringToast(Deeper.context, "网络未连接。");
                        return;
                    }
                    if (!tv_high.isSelected()) {
                        stream_temp = "3.5";
                        isQuality = true;
                        tv_high.setSelected(true);
                        tv_standard.setSelected(false);
                    }
                } else {
                    ToastUtils.showStringToast(Deeper.context, "请连接摄像头设置。");
                }
            }
        });
        iv_voice_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles audio_set between "1" and "0". Because isCheckOn starts false, a tap
                // before the fetch reply arrives sets audio_set to "1".
                if (!isCheckOn) {
                    isCheckOn = true;
                    iv_voice_check.setImageResource(R.drawable.voice_on);
                    audio_set = "1";
                } else {
                    isCheckOn = false;
                    iv_voice_check.setImageResource(R.drawable.voice_off);
                    audio_set = "0";
                }
            }
        });
    }

    private void restartCamera() {
        if (ObdEntity.isDeviceOnlineAndInCar()) {
            if (!CommonUtils.hasNetWork(mContext)) {
                ToastUtils.showStringToast(Deeper.context, "网络未连接。");
                return;
            }
            ToastUtils.showStringToast(Deeper.context, "摄像头重启使设置生效");
            // Appending "" leaves audio_set unchanged. stream is updated right away, before the
            // camera replies, while audio keeps its fetched value.
            new SetCameraStreamProtocol(stream_temp, audio_set + "", mHandler, cameraIP).execute();
            stream = stream_temp;
        } else {
            ToastUtils.showStringToast(Deeper.context, "请连接摄像头设置。");
        }

        // Reached in both the online and offline branches, but not after the no-network early
        // return, which leaves the popup open.
        dismiss();
    }

    /**
     * 判断 视频参数是否改变。
     *
     * @return true 参数发生修改，false 参数未做修改
     */
    private boolean isConfigChanged() {
        // Example: with stream "2.0" and tv_high selected, this returns true. With stream "2.0",
        // tv_standard selected and audio_set equal to audio, it returns false. If neither view is
        // selected, only the audio comparison decides.
        if (tv_standard.isSelected() && !stream.equals("2.0")) {
            return true;
        } else {
            if (tv_high.isSelected() && !stream.equals("3.5")) {
                return true;
            }
        }
        return !audio.equals(audio_set);
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the popup, which is what lets this code update the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GetStreamConfigProtocol.GET_WITH_VOICE_STATUS_SUCCESS:
                    MyLog.e("MultipleCamera", "get quality ok: ");
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(response.toString());
                    // Missing keys fall back to "2.0" for stream and "1" for audio.
                    stream = response.optString("stream", "2.0");
                    audio = response.optString("audio", "1");// 默认音频开关是开
                    if (audio.equals("1")) {
                        iv_voice_check.setImageResource(R.drawable.voice_on);
                        isCheckOn = true;
                    } else {
                        iv_voice_check.setImageResource(R.drawable.voice_off);
                        isCheckOn = false;
                    }
                    // Copying the fetched values into the pending ones makes isConfigChanged
                    // return false until the user changes something.
                    audio_set = audio;
                    stream_temp = stream;
                    MyLog.e(stream);
                    // Any stream value other than "3.5" selects the standard view.
                    if (stream.equals("3.5")) {
                        tv_high.setSelected(true);
                        tv_standard.setSelected(false);
                    } else {
                        tv_high.setSelected(false);
                        tv_standard.setSelected(true);
                    }
                    break;
                case GetStreamConfigProtocol.GET_WITH_VOICE_STATUS_FAIL:
                    MyLog.e("MultipleCamera", "get quality fail ");
                    ToastUtils.showStringToast(mContext, "网络请求失败，请稍后再试");
                    break;
                case SetCameraStreamProtocol.SetCameraStream_SUCCESS:
                    ToastUtils.showStringToast(Deeper.context, "设置摄像头视频录制码流成功。");
                    isChange = true;
                    break;
                case SetCameraStreamProtocol.SetCameraStream_FAILURE:// 摄像头操作失败
                    // The error text is shown only when arg1 marks a stream-setting request; other
                    // failures show nothing.
                    if (msg.arg1 == SetCameraStreamProtocol.SetStream) {
                        String errMsg = (String) msg.obj;
                        ToastUtils.showStringToast(Deeper.context, errMsg);
                    }
                    break;
            }
        }
    };
}
