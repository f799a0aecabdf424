/*
 * Android screen that edits the car's Bluetooth button: what a single press does (photo or share)
 * and for how long, which camera a double press uses, and the notice sound. It also edits two
 * emergency phone numbers and a share duration. In onCreate, unless the camera setup has changed,
 * it starts three async protocol requests. Their results come back to the handler as messages,
 * which fill the views and record "pre_" snapshots. Saving starts up to three write requests, and
 * the progress bar hides only after both the button side and the config side report done. Leaving
 * compares the current values with the snapshots and offers to save.
 */
package com.belroria.carinternet.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.DictDataDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.BthKeyEntity;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.protocol.GetBthKeyProtocol;
import com.belroria.carinternet.protocol.GetConfigProtocol;
import com.belroria.carinternet.protocol.SetBtnKeyProtocol;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.monitor.protocol.MonitorSetConfigProtocol;
import com.belroria.newui.view.SeekBarForBlueTooth;

import java.util.List;

/**
 * 蓝牙按钮设置
 */
public class BlueToothActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = BlueToothActivity.class.getName();
    private Context context;
    private RadioGroup radioGroup;//拍照录像按钮
    private LinearLayout ll_bth;//拍照录像按钮布局
    private RadioButton rb_capture;//拍照
    private RadioButton rb_share;//共享

    private RadioGroup radioGroup_live;//拍摄镜头
    private RadioGroup radioGroup_time;//拍摄时间
    private RadioButton rb_front;//全景
    private RadioButton rb_post;//后视
    private RadioButton rb_time_12;//12秒
    private RadioButton rb_time_24;//24秒

    private ProgressBar pb_loading_radio;
    private ProgressBar pb_loading_live;
    private ProgressBar pb_loading_sound;
    private ProgressBar pb_loading_time;
    private ProgressBar pb_loading_phone;
    Dialog dialog;

    private EditText et_phone1;
    private EditText et_phone2;

    private TextView tv_save;

    private String obdId;//当前绑定的obdid
    private String setCameraId;//当前设置镜头
    private int cmDid;//1=拍照；2=共享
    /**
     * Only the time radio group sets this, to 12 or 24; it stays 0 until a button is checked.
     */
    private int capture_time;//秒
    private boolean hasVoice;

    private List<BthKeyEntity> keyEntityList;

    private boolean GetBthKeySuccess;//是否获取蓝牙参数成功
    /**
     * Set either by the SETBTH_FINISH message or directly in setBthDate when nothing is sent;
     * hideProgressBar needs this and setConfigFinish both true.
     */
    private boolean setBthFinish;//是否参数设置完成
    /**
     * Set by MSG_SET_FINISH, or directly by setPhoneData or setTime when they send nothing.
     */
    private boolean setConfigFinish;//是否通用参数设置完成

    private String frontCarCamera;//车载端front镜头
    private String rearCarCamera;//车载端rear镜头

    /**
     * 上一次的各项数据
     */
    private int pre_cmDid;
    private int pre_capture_time;
    private boolean pre_hasVoice;
    private String pre_setCameraId;
    /**
     * Last known phone texts; starting at "" keeps the equals calls in isChange off null before
     * any read.
     */
    private String phone1 = "";
    private String phone2 = "";

    /**
     * 紧急救援电话
     */
    private String getPhone;
    /**
     * Request code passed to the config protocols and echoed back in arg1 (reads) or arg2
     * (writes), so the handler can tell which key a reply is for.
     */
    private static final int SOS_TEL = 9;
    /**
     * 分享时长
     */
    private static final int SHARE_TIME = 10;
    /**
     * Share duration kept as text; replaced by the read value, reset to "5" on "notset", and
     * overwritten by setTime with the value sent.
     */
    private String value = "5";
    /**
     * Whether the share duration was read from the device.
     */
    private boolean getTimeSuccess;
    private ImageView iv_voice_check;

    private SeekBarForBlueTooth seekBarView;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_setting);
        context = this;

        initView();

        // 关闭硬件加速功能
        findViewById(R.id.line_top).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.line_bottom).setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        tv_save.setOnClickListener(this);
        iv_voice_check.setOnClickListener(this);
        //obd id
        obdId = UserDao.getUser().obdid;
        // The activity is passed as the dialog's click listener, and onClick's tv_cancel and tv_ok
        // cases close it; no reads start, and every section is shown disabled with its failure
        // toast.
        if (CarCameraDao.hasCameraSettingChanged()) {//镜头有变化，需要重新绑定镜头
            dialog = DialogUtil.showRemindDialog(BlueToothActivity.this,getResources().getString(R.string.bth_toast_title),getResources().getString(R.string.bth_toast),BlueToothActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            initBthView(false, 0);
            initPhoneView(false);
            initTime(false);
        } else {
            // Button settings are only read when ObdEntity.isCarWifi() is true; otherwise the
            // section is disabled, and initBthView also shows its own failure toast.
            if (ObdEntity.isCarWifi()) {
                //获取蓝牙按钮信息协议
                new GetBthKeyProtocol(obdId, handler).execute();
            } else {
                GetBthKeySuccess = false;
                initBthView(false, 0);
                ToastUtils.showLongToast(this, getString(R.string.set_camera));
            }
            //获取紧急救援电话协议
            new GetConfigProtocol(UserDao.getUser().userid + "", "t", "sos_tel", SOS_TEL, handler).execute();
            //获取分享的秒数
            new GetConfigProtocol(UserDao.getUser().userid + "", "t", "sharelive_timelen", SHARE_TIME, handler).execute();
        }

        // These listeners only update the working fields; nothing is sent until a save.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_capture:
                        cmDid = 1;
                        break;
                    case R.id.rb_share:
                        cmDid = 2;
                        break;
                }
            }
        });
        radioGroup_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_time_12:
                        capture_time = 12;
                        break;
                    case R.id.rb_time_24:
                        capture_time = 24;
                        break;
                }
            }
        });
        // The ids come from CarCameraDao inside initBthView, so before that, or with no second
        // camera, setCameraId can become null.
        radioGroup_live.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_front:
                        setCameraId = frontCarCamera;
                        break;
                    case R.id.rb_post:
                        setCameraId = rearCarCamera;
                        break;
                }
            }
        });
    }


    /**
     * The voice toggle starts disabled and only a successful button read enables it.
     */
    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        ll_bth = (LinearLayout) findViewById(R.id.ll_bth);
        rb_capture = (RadioButton) findViewById(R.id.rb_capture);
        rb_share = (RadioButton) findViewById(R.id.rb_share);

        radioGroup_live = (RadioGroup) findViewById(R.id.radioGroup_live);
        radioGroup_time = (RadioGroup) findViewById(R.id.radioGroup_time);
        rb_front = (RadioButton) findViewById(R.id.rb_front);
        rb_post = (RadioButton) findViewById(R.id.rb_post);
        rb_time_12 = (RadioButton) findViewById(R.id.rb_time_12);
        rb_time_24 = (RadioButton) findViewById(R.id.rb_time_24);

        et_phone1 = (EditText) findViewById(R.id.et_phone1);
        et_phone2 = (EditText) findViewById(R.id.et_phone2);

        tv_save = (TextView) findViewById(R.id.tv_save);

        pb_loading_radio = (ProgressBar) findViewById(R.id.pb_loading_radio);

        pb_loading_live = (ProgressBar) findViewById(R.id.pb_loading_live);
        pb_loading_phone = (ProgressBar) findViewById(R.id.pb_loading_phone);
        pb_loading_sound = (ProgressBar) findViewById(R.id.pb_loading_sound);
        iv_voice_check = (ImageView) findViewById(R.id.iv_voice_check);

        seekBarView = (SeekBarForBlueTooth) findViewById(R.id.seekBarView);
        pb_loading_time = (ProgressBar) findViewById(R.id.pb_loading_time);

        iv_voice_check.setEnabled(false);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Created during construction on the UI thread, so protocol replies are handled there. Read
     * replies fill the views, write replies show toasts, and the finish messages gate the progress
     * bar.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetBthKeyProtocol.GETBTH_SUCCESS: {//获取蓝牙参数成功
                    GetBthKeySuccess = true;
                    // obj holds one entity per button gesture, and arg1 is the notice sound flag,
                    // with 1 meaning on.
                    keyEntityList = (List<BthKeyEntity>) msg.obj;
                    int noticesound = msg.arg1;
                    initBthView(true, noticesound);
                    break;
                }
                case GetBthKeyProtocol.GETBTH_FAIL: {//获取蓝牙参数失败
                    GetBthKeySuccess = false;
                    initBthView(false, 0);
                    break;
                }
                case SetBtnKeyProtocol.SETBTH_SUCCESS:
                    ToastUtils.showStringToast(context, R.string.bth_set_success);
                    // Makes the button fields match the snapshots, so isChange no longer reports
                    // them.
                    setPre();
                    break;
                case SetBtnKeyProtocol.SETBTH_FAIL:
                    ToastUtils.showStringToast(context, R.string.bth_set_fail);
                    break;
                case SetBtnKeyProtocol.SETBTH_FINISH:
                    setBthFinish = true;
                    // Either finish message can arrive first; the bar hides on whichever one
                    // completes the pair.
                    if (setBthFinish && setConfigFinish) {
                        hideProgressBar();
                    }
                    break;
                case GetConfigProtocol.MonitorGetConfig_SUCCESS://获取通用配置参数成功
                    switch (msg.arg1) {
                        case SOS_TEL:
                            getPhone = (String) msg.obj;
                            initPhoneView(true);
                            break;
                        case SHARE_TIME:
                            value = (String) msg.obj;
                            initTime(true);
                            break;
                    }
                    break;
                case GetConfigProtocol.MonitorGetConfig_FAILURE: {//获取通用配置参数失败
                    String result = (String) msg.obj;
                    switch (msg.arg1) {
                        case SOS_TEL:
                            // "notset" means the device has no value stored, so it is treated as a
                            // successful empty read and the fields stay editable.
                            if (!StringUtils.isEmpty(result) && result.equals("notset")) {
                                getPhone = "";
                                initPhoneView(true);
                            } else {
                                initPhoneView(false);
                            }
                            break;
                        case SHARE_TIME:
                            if (!StringUtils.isEmpty(result) && result.equals("notset")) {
                                value = "5";
                                initTime(true);
                            } else {
                                initTime(false);
                            }
                            break;
                    }
                    break;
                }
                case MonitorSetConfigProtocol.MSG_SET_FAIL://通用配置参数设置失败
                    // Write replies carry the request code in arg2, not arg1.
                    switch (msg.arg2) {
                        case SOS_TEL:
                            ToastUtils.showStringToast(context, R.string.bth_phone_setFail);
                            break;
                        case SHARE_TIME:
                            ToastUtils.showStringToast(context, R.string.bth_live_time_setFail);
                            break;
                    }
                    break;
                case MonitorSetConfigProtocol.MSG_SET_SUCCESS://通用配置参数设置成功
                    switch (msg.arg2) {
                        case SOS_TEL:
                            ToastUtils.showStringToast(context, R.string.bth_phone_setSuccess);
                            // The snapshots take the texts that were just written, so isChange
                            // stops flagging the phone fields.
                            phone1 = et_phone1.getText().toString();
                            phone2 = et_phone2.getText().toString();
                            break;
                        case SHARE_TIME:
                            ToastUtils.showStringToast(context, R.string.bth_live_time_setSuccess);
                            // value already holds what setTime sent, so the stored share time
                            // equals the device value.
                            DictDataDao.setShareTime(value);
                            break;
                    }
                    break;
                case MonitorSetConfigProtocol.MSG_SET_FINISH:
                    setConfigFinish = true;
                    if (setBthFinish && setConfigFinish) {
                        hideProgressBar();
                    }
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                isSave();
                break;
            case R.id.iv_voice_check:
                // Flips both the icon and hasVoice. The toggle is only enabled after a successful
                // read, so the flag starts from the device state.
                if (!hasVoice) {
                    iv_voice_check.setImageResource(R.drawable.voice_on);
                } else {
                    iv_voice_check.setImageResource(R.drawable.voice_off);
                }
                hasVoice = !hasVoice;
                break;
            case R.id.tv_save:
                // All three writes start together, and each one either sends a request or marks
                // its side finished itself.
                showProgressBar();
                setBthDate();
                setPhoneData();
                setTime();

                break;
            case R.id.tv_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
                break;
            // Opens MultipleCameraActivity so the cameras can be bound again, and closes this
            // screen.
            case R.id.tv_ok:
                if (dialog != null) {
                    dialog.dismiss();
                }
                startActivity(new Intent(this, MultipleCameraActivity.class));
                finish();

                break;
        }
    }

    /**
     * A stored value such as "111|222" puts "111" in the first field and "222" in the second.
     * Split drops trailing empty parts, so "111|" yields one element and leaves the second field
     * as it was. "|222" yields "" and "222". On failure, both fields are disabled. The snapshots
     * are always taken from the fields at the end.
     */
    private void initPhoneView(boolean isSuccess) {
        pb_loading_phone.setVisibility(View.GONE);
        et_phone1.setVisibility(View.VISIBLE);
        et_phone2.setVisibility(View.VISIBLE);
        if (isSuccess) {
            if (!StringUtils.isEmpty(getPhone)) {
                if (getPhone.contains("|")) {
                    String[] strings = getPhone.split("\\|");
                    MyLog.d(TAG, "getPhone=" + getPhone + ";" + strings[0] + ";" + (strings.length > 1 ? strings[1] : ""));
                    et_phone1.setText(strings[0]);
                    if (strings.length > 1 && !StringUtils.isEmpty(strings[1])) {
                        et_phone2.setText(strings[1]);
                    }
                } else {
                    et_phone1.setText(getPhone);
                }
            }
        } else {
            ToastUtils.showStringToast(this, R.string.bth_phone_getFail);
            et_phone1.setEnabled(false);
            et_phone2.setEnabled(false);
        }
        phone1 = et_phone1.getText().toString();
        phone2 = et_phone2.getText().toString();
    }

    /**
     * The spinners are hidden and the sections shown in both cases. On success, the "click" entry
     * sets the action and the capture time, and the "dclick" entry sets the camera. The first
     * camera in CarCameraDao counts as front and the second as rear. On failure, every radio
     * button is disabled.
     */
    private void initBthView(boolean isSuccess, int noticesound) {
        pb_loading_radio.setVisibility(View.GONE);
        pb_loading_sound.setVisibility(View.GONE);
        pb_loading_live.setVisibility(View.GONE);

        ll_bth.setVisibility(View.VISIBLE);

        radioGroup_live.setVisibility(View.VISIBLE);

        iv_voice_check.setEnabled(isSuccess);

        if (isSuccess) {
            for (BthKeyEntity bthKeyEntity : keyEntityList) {
                if (bthKeyEntity.key.equals("click")) {//单击（拍照）
                    pre_cmDid = bthKeyEntity.cmDid;
                    pre_capture_time = bthKeyEntity.timeLen;
                    // Checking a button fires its group listener, which sets cmDid to 1 or 2. A
                    // stored value other than 1 or 2 therefore differs from pre_cmDid, and
                    // isChange reports a change at once. The same holds for a timeLen other than
                    // 12, which becomes 24.
                    if (bthKeyEntity.cmDid == 1) {//拍照
                        rb_capture.setChecked(true);
                    } else {//共享
                        rb_share.setChecked(true);
                    }
                    if (bthKeyEntity.timeLen == 12) {//12秒
                        rb_time_12.setChecked(true);
                    } else {//24秒
                        rb_time_24.setChecked(true);
                    }

                } else if (bthKeyEntity.key.equals("dclick")) {//双击（镜头）
                    if (CarCameraDao.getCarCameraList() == null) {
                        setRadioButtonThem();
                    } else {
                        frontCarCamera = CarCameraDao.getCarCameraList().get(0).cameraId;//front镜头
                        // With fewer than two cameras, rearCarCamera stays null and the rear
                        // choice is greyed out.
                        if (CarCameraDao.getCount() >= 2) {
                            rearCarCamera = CarCameraDao.getCarCameraList().get(1).cameraId;//rear镜头
                        } else {
                            rb_post.setEnabled(false);
                            rb_post.setTextColor(getResources().getColor(R.color.gray_d9));
                        }
                        MyLog.d(TAG, "frontCarCamera=" + frontCarCamera + ";rearCarCamera=" + rearCarCamera);

                        if (StringUtils.isEmpty(bthKeyEntity.camId)) {//未绑定镜头id
                            setRadioButtonThem();
                        } else {
                            // setCameraId is filled only through the listener when rb_front or
                            // rb_post is checked; in the unmatched case below it stays unset.
                            pre_setCameraId = bthKeyEntity.camId;
                            if (bthKeyEntity.camId.equals(frontCarCamera)) {//front镜头
                                rb_front.setChecked(true);
                            } else if (bthKeyEntity.camId.equals(rearCarCamera)) {//rear镜头
                                rb_post.setChecked(true);
                            } else {//异常
                                rb_post.setEnabled(false);
                                rb_post.setTextColor(getResources().getColor(R.color.gray_d9));
                            }
                        }
                    }
                }
            }

            // Any value other than 1 is shown as sound off.
            if (noticesound == 1) {
                iv_voice_check.setImageResource(R.drawable.voice_on);
                hasVoice = true;
            } else {
                hasVoice = false;
                iv_voice_check.setImageResource(R.drawable.voice_off);
            }
            pre_hasVoice = hasVoice;
        } else {
            ToastUtils.showStringToast(this, R.string.bth_getFail);
            rb_capture.setEnabled(false);
            rb_share.setEnabled(false);
            rb_time_12.setEnabled(false);
            rb_time_24.setEnabled(false);
            rb_front.setEnabled(false);
            rb_post.setEnabled(false);
        }
    }

    /**
     * Disables both camera choices, which leaves setCameraId null, so isChange never counts the
     * camera.
     */
    private void setRadioButtonThem() {
        rb_front.setEnabled(false);
        rb_post.setEnabled(false);
    }

    /**
     * 提交做修改
     */
    private void setBthDate() {
        // Without a successful read, no button settings are written, so defaults never overwrite
        // the device. In that case 3012 never comes, so setBthFinish is set here.
        if (GetBthKeySuccess) {
            new SetBtnKeyProtocol(obdId, setCameraId, cmDid, capture_time, hasVoice, handler).execute();
        } else {
            setBthFinish = true;
        }
    }

    /**
     * 设置紧急电话
     */
    private void setPhoneData() {
        // A null getPhone means no usable read happened, so nothing is sent and the config side is
        // marked done here.
        if (getPhone == null) {
            setConfigFinish = true;
        } else {
            String phone1 = et_phone1.getText().toString();
            String phone2 = et_phone2.getText().toString();
            String setPhone = null;
            // Each number is checked on its own; an invalid one raises a toast and nothing is
            // written. Both valid gives "p1|p2", only the second given gives "p2", and both empty
            // sends a null value.
            if (!StringUtils.isEmpty(phone1)) {
                if (StringUtils.isMobileString(phone1)) {
                    setPhone = phone1;
                } else {
                    ToastUtils.showStringToast(this, R.string.bth_phone);
                    return;
                }
            }
            if (!StringUtils.isEmpty(phone2)) {
                if (StringUtils.isMobileString(phone2)) {
                    if (!StringUtils.isEmpty(setPhone)) {
                        setPhone = setPhone + "|" + phone2;
                    } else {
                        setPhone = phone2;
                    }
                } else {
                    ToastUtils.showStringToast(this, R.string.bth_phone);
                    return;
                }
            }
            // Written under the obd id; the reply comes back with SOS_TEL in arg2.
            new MonitorSetConfigProtocol(UserDao.getUser().obdid, "", "sos_tel", setPhone, SOS_TEL, handler).execute();
        }
    }

    /**
     * 初始化“分享时长”
     */
    private void initTime(boolean isSuccess) {
        // A successful read sets the bar from value, with 5 passed as the fallback for parsing. A
        // failed read shows 5 and disables the bar. getTimeSuccess later decides whether setTime
        // sends anything.
        pb_loading_time.setVisibility(View.GONE);
        seekBarView.setVisibility(View.VISIBLE);
        getTimeSuccess = isSuccess;
        if (isSuccess) {
            seekBarView.setValue(NumberUtil.parseInt(value, 5));
        } else {
            ToastUtils.showStringToast(this, R.string.bth_get_live_time);
            seekBarView.setValue(5);
            seekBarView.setEnabled(false);
        }
    }

    /**
     * 设置分享时长
     */
    private void setTime() {
        // Only sent after a successful read; otherwise the config side is marked finished. value
        // is updated first so that isChange and DictDataDao see what was sent.
        if (!getTimeSuccess) {
            setConfigFinish = true;
            return;
        }
        value = seekBarView.getValue() + "";
        new MonitorSetConfigProtocol(UserDao.getUser().obdid, "", "sharelive_timelen", value, SHARE_TIME, handler).execute();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same unsaved-changes check as the back icon.
        isSave();
    }

    /**
     * 是否提醒保存修改
     */
    private boolean isChange() {
        // The camera counts only when both ids are valid and differ, so an unset camera never
        // triggers the prompt. The share time is compared as text: for example, value "5" with the
        // bar at 8 compares "5" with "8" and reports a change.
        if (pre_cmDid != cmDid
                || pre_capture_time != capture_time
                || (StringUtils.isValid(pre_setCameraId) && StringUtils.isValid(setCameraId) && !pre_setCameraId.equals(setCameraId))
                || pre_hasVoice != hasVoice
                || !phone1.equals(et_phone1.getText().toString())
                || !phone2.equals(et_phone2.getText().toString())
                || !value.equals(seekBarView.getValue() + "")) {
            return true;
        }
        return false;
    }

    /**
     * 保存设置数据，用与是否提示保存
     */
    private void setPre() {
        // Covers only the button fields. The phone and share-time snapshots are updated by the
        // handler on their own write successes.
        pre_cmDid = cmDid;
        pre_capture_time = capture_time;
        pre_hasVoice = hasVoice;
        pre_setCameraId = setCameraId;
    }

    /**
     * On confirm it starts the same three writes as tv_save, then calls finish() right away
     * without waiting for the handler replies. Cancel closes without saving. With no changes, it
     * just finishes.
     */
    private void isSave() {
        if (isChange()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
            builder.setTitle("提示");
            builder.setMessage("请保存蓝牙按钮设置");
            builder.setPositiveButton(
                    "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            showProgressBar();
                            setBthDate();
                            setPhoneData();
                            setTime();
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(
                    "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.create().show();
        } else {
            finish();
        }
    }
}
