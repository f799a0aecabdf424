/*
 * Lets the user set a speed limit and a flow limit with two SeekBarViews and sends both to the
 * device. It uses ObdchkConfigProtocol when ObdEntity.isCarWifi() is true and
 * MonitorSetConfigProtocol otherwise. The sliders start from the "flow_limit" SharedPreferences,
 * keyed by user id plus setting name, and device data can then replace those values. Every
 * protocol reply comes back to mHandler, which writes each confirmed value back to preferences,
 * shows a toast, and finishes the screen after two successful replies. setConfig sets
 * pendingReplies before it sends anything, so that count must equal the number of requests sent.
 */
package com.belroria.newui.activiity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.monitor.bean.MonitorConfig;
import com.belroria.monitor.protocol.MonitorGetAllConfigProtocol;
import com.belroria.monitor.protocol.MonitorSetConfigProtocol;
import com.belroria.newui.protocol.ObdchkConfigProtocol;
import com.belroria.newui.view.SeekBarView;

public class FlowSettingActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = FlowSettingActivity.class.getSimpleName();
    /**
     * Key suffix for the speed limit. It is the config name sent to the device, and, with userid
     * in front, the preferences key. Replies carry it back in msg.obj to say which setting they
     * concern.
     */
    private final String NAME_SPEED_LIMIT = "limitrate";
    /**
     * 流量限制
     */
    public static final String NAME_FLOW_LIMIT = "limitflow";

    private ImageView iv_back;
    private SeekBarView seekBarView_speed, seekBarView_flow;

    private LinearLayout layout_time;

    private TextView tv_save;

    private Context mContext;
    private SharedPreferences sharedPreferences;
    private String userid;
    /**
     * Number of success replies still awaited after a save. setConfig sets it to 2 and each
     * success in mHandler lowers it by one.
     */
    private int pendingReplies;

    /**
     * Top of the speed slider's range, and the speed shown when none is stored (8192 = 8 × 1024).
     */
    private int maxFlowSpeed = 8192; //8M=8192k

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_setting);
        mContext = this;
        // With no logged-in user, userid falls back to "0", so the preference keys become
        // "0limitrate" and "0limitflow".
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "0";
        }
        // mHandler reopens the same "flow_limit" file when it saves, so reads here and writes
        // there use one store.
        sharedPreferences = mContext.getSharedPreferences("flow_limit", Context.MODE_PRIVATE);
        initView();
    }

    public void initView() {
        layout_time = (LinearLayout) findViewById(R.id.layout_time);
        seekBarView_speed = (SeekBarView) findViewById(R.id.seekBarView_speed);
        seekBarView_speed.setIsSpeed(true);
        // Only the speed slider gets explicit bounds; the flow slider keeps SeekBarView's own
        // range.
        seekBarView_speed.setMax(maxFlowSpeed);
        seekBarView_speed.setMin(0);
        // Falls back to maxFlowSpeed when this user has never saved a speed.
        seekBarView_speed.setValue(sharedPreferences.getInt(userid + NAME_SPEED_LIMIT, maxFlowSpeed));

        seekBarView_flow = (SeekBarView) findViewById(R.id.seekBarView_flow);
        seekBarView_flow.setIsSpeed(false);
        // Shows 180 when this user has no stored flow value.
        seekBarView_flow.setValue(sharedPreferences.getInt(userid + NAME_FLOW_LIMIT, 180));

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_save=(TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        // Off car wifi, the stored values shown above are overwritten when MSG_CONFIG_REQ_SUCCESS
        // brings the device config. On car wifi, ObdEntity.limit replaces the flow value only when it is
        // non-zero.
        if (!ObdEntity.isCarWifi()) {
            // 如果不在汽车wifi环境下
            // 就获取监控设备端的流量设置信息
            if (UserDao.getUser() != null) {
                // The reply reaches mHandler as MSG_CONFIG_REQ_SUCCESS or MSG_CONFIG_REQ__FAILURE.
                // With no logged-in user no request is sent, and the stored values stay on screen.
                new MonitorGetAllConfigProtocol(UserDao.getUser().obdid,"token",
                        MonitorGetAllConfigProtocol.ALL_CONFIG,mHandler).execute();
            }
        }else {
            if (ObdEntity.limit!=0) {
                seekBarView_flow.setValue(ObdEntity.limit);
            }
        }

        // For visual-road users the time layout is hidden, and mHandler also suppresses the
        // speed-limit toasts.
        if (UserDao.getUser() != null && UserDao.getUser().isVisualRoad()) {
            layout_time.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.d(TAG, "onPause");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                setConfig();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then sends two requests through the
     * transport that isCarWifi() picks: flow first, then speed. Each slider value goes out as a
     * decimal string, so 4096 becomes "4096". A logged-in user is expected here, because
     * getUser().obdid is read directly.
     */
    public void setConfig() {
        progressDialog.setMessage("正在保存，请稍候 ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set before the requests run, because each success reply lowers this count.
        pendingReplies = 2;
        if (ObdEntity.isCarWifi()) {
            new ObdchkConfigProtocol(UserDao.getUser().obdid, NAME_FLOW_LIMIT, "" + seekBarView_flow.getValue(), mHandler).execute();
            new ObdchkConfigProtocol(UserDao.getUser().obdid, NAME_SPEED_LIMIT, "" + seekBarView_speed.getValue(), mHandler).execute();
        }else {
            // 如果不在汽车wifi环境下
            // 就设置监控设备端的流量设置信息
            new MonitorSetConfigProtocol(UserDao.getUser().obdid,"token",NAME_FLOW_LIMIT,
                    ""+seekBarView_flow.getValue(),mHandler).execute();
            new MonitorSetConfigProtocol(UserDao.getUser().obdid,"token",NAME_SPEED_LIMIT,
                    ""+seekBarView_speed.getValue(),mHandler).execute();
        }
    }

    /**
     * Built while the activity is constructed, so messages are handled on that thread and may
     * update the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Java forbids duplicate case labels, so the two transports' success codes are
                // distinct values that share this branch. The first reply dismisses the dialog
                // even while the second is still pending.
                case MonitorSetConfigProtocol.MSG_SET_SUCCESS:    //设置流量限制成功的通知
                case ObdchkConfigProtocol.MSG_SET_SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // msg.obj names the setting that succeeded. The value stored is the slider's
                    // value when the reply arrives, not necessarily the value that was sent.
                    if (NAME_FLOW_LIMIT.equals((String) msg.obj)) {
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("flow_limit", Context.MODE_PRIVATE).edit();
                        editor.putInt(userid + NAME_FLOW_LIMIT, seekBarView_flow.getValue());
                        editor.commit();
                        ToastUtils.showStringToast(mContext, "流量限制设置成功！");
                    }else if (NAME_SPEED_LIMIT.equals((String) msg.obj)) {
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("flow_limit", Context.MODE_PRIVATE).edit();
                        editor.putInt(userid + NAME_SPEED_LIMIT, seekBarView_speed.getValue());
                        editor.commit();
                        if (!UserDao.getUser().isVisualRoad()) {
                            ToastUtils.showStringToast(mContext, "上网限速设置成功！");
                        }
                    }
                    // The activity finishes once both settings have replied with success.
                    pendingReplies--;
                    // Example: two successes take the count from 2 to 1 to 0, and the screen
                    // closes. A failure reply leaves the count as it is, so the screen stays open.
                    if (pendingReplies <= 0) {
                        finish();
                    }
                    break;
                // Failure replies write nothing to preferences, so the stored value remains the
                // last one confirmed; they only dismiss the dialog and show a toast for that
                // setting.
                case MonitorSetConfigProtocol.MSG_SET_FAIL:    //设置流量限制失败的通知
                case ObdchkConfigProtocol.MSG_SET_FAIL:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (NAME_FLOW_LIMIT.equals((String) msg.obj)) {
                        ToastUtils.showStringToast(mContext, "流量限制设置失败，请重新设置！");
                    } else if (NAME_SPEED_LIMIT.equals((String) msg.obj)) {
                        if (!UserDao.getUser().isVisualRoad()) {
                            ToastUtils.showStringToast(mContext, "上网限速设置失败，请重新设置！");
                        }
                    }
                    break;
                case MonitorGetAllConfigProtocol.MSG_CONFIG_REQ_SUCCESS:
                    // 监控设备端 获取所有config 成功
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A null payload leaves the sliders unchanged; otherwise the device's
                    // limitflow and limitrate replace the values read from preferences.
                    if (msg.obj != null) {
                        MonitorConfig config = (MonitorConfig) msg.obj;
                        seekBarView_flow.setValue(config.limitflow);
                        seekBarView_speed.setValue(config.limitrate);
                    }
                    break;
                case MonitorGetAllConfigProtocol.MSG_CONFIG_REQ__FAILURE:
                    // 监控设备端 获取所有config 失败
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On failure the sliders keep the values taken from preferences or defaults.
                    ToastUtils.showStringToast(mContext,"获取流量信息失败，请退出重进！");
                    break;
                default:
                    break;
            }
        }
    };
}
