/*
 * Shows the signed-in user's profile from the SquareUserEntity passed as the "entity" extra and
 * lets each field be edited. Nick, signature, QQ and WeChat are edited in other screens started
 * with startActivityForResult, and onActivityResult writes their results into userEntity and the
 * matching view. Birthday, sex and area are picked in dialogs on this screen, written into
 * userEntity, then sent through getHttpData; ProfileProtocol reports back to mHandler, which
 * refreshes the view and the old_* baselines on success. A new head photo comes from the camera or
 * the gallery, goes through EditHeadActivity, and returns as a second result with EDIT_HEAD. The
 * static is_change flag records that something was changed.
 */
package com.belroria.newui.activiity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.SetPersonalPswByVCodeActivity;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.IntentUtils;
import com.belroria.carinternet.utils.MediaStoreUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.newui.protocol.ProfileProtocol;
import com.belroria.newui.view.CityPick;
import com.belroria.square.entity.SquareUserEntity;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.view.ScrollerNumberPicker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 个人信息主页面
 */

public class ProfileActivity extends BaseActivityMonitorService implements OnClickListener {

    /**
     * Request codes for startActivityForResult; together with TAKE_PHOTO and PHOTO they form the
     * distinct set 1 to 7, so onActivityResult can tell each returning screen apart.
     */
    public static final int EDIT_HEAD = 7;
    public static final int EDIT_NICK = 1;
    public static final int EDIT_SIGN = 2;
    public static final int EDIT_QQ = 5;
    public static final int EDIT_WX = 6;

    //dialog页面的item点击事件
    public static final int TAKE_PHOTO = 3;
    public static final int PHOTO = 4;

    /**
     * Update types passed to ProfileProtocol and compared with msg.arg1 in mHandler; this
     * numbering is separate from the request codes above, so equal values such as HEAD and
     * EDIT_NICK do not clash.
     */
    public static final int HEAD = 1;//修改头像
    public static final int NICK = 2;//修改昵称
    public static final int SIGN = 3;//修改个性签名
    public static final int BIRTH = 4;//修改生日
    public static final int SEX = 5;//修改性别
    public static final int AREA = 6;//修改地区
    public static final int QQ = 7;//修改QQ
    public static final int WX = 8;//修改微信

    /**
     * Static, so it outlives this screen; it is set true on every non-cancelled activity result
     * and on every successful update, and it is never reset in this class.
     */
    public static boolean is_change = false;

    private LinearLayout ll_take_pic, ll_cancel, ll_photo;
    private RelativeLayout ll_dialog, rl_nick, rl_head, rl_password, rl_sign, rl_birth, rl_sex, rl_area, rl_qq, rl_wechat;
    private ScrollView scroll;
    private AlphaImageView iv_back;
    private RoundImageView iv_head;
    private TextView tv_account, tv_nick, tv_sign, tv_birthday, tv_sex, tv_area, tv_qq, tv_wechat;
    private SquareUserEntity userEntity;
    private DisplayImageOptions options;
    /**
     * Birthday in milliseconds; it seeds the date picker and detects a pick that is the same as
     * the current birthday.
     */
    private long birth;
    private File takePhotoFile;//拍照文件
    private CityPick cityPicker;
    private ArrayList<String> cityname;
    private String sex;//性别
    /**
     * Baselines the sex and area picks are compared against; old_city joins province and city with
     * a space, unlike the "—" shown in tv_area, and both are refreshed only when mHandler gets
     * SUCCESS.
     */
    private String old_city = "", old_sex = "";

    /**
     * Concatenation with "" turns the stored user id into a String, whatever its field type.
     */
    private String userid;

    private String TAG = ProfileActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_profile);

        //申请相机及存储权限
        requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);


        // The entity may be absent; then setData is skipped, the fields stay blank, edit screens
        // start without an "entity" extra, and dialog picks are never sent.
        userEntity = (SquareUserEntity) getIntent().getSerializableExtra("entity");
        userid = "" + UserDao.getUser().userid;

        // initView must run before addListener, because the listeners are attached to the views it
        // looks up.
        initView();
        addListener();

        if (userEntity != null) {
            setData();
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        scroll = (ScrollView) findViewById(R.id.scroll);
        iv_head = (RoundImageView) findViewById(R.id.img_header);
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_sign = (TextView) findViewById(R.id.tv_signature);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        rl_password = (RelativeLayout) findViewById(R.id.rl_password);
        rl_sign = (RelativeLayout) findViewById(R.id.rl_signature);
        rl_birth = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);

        ll_dialog = (RelativeLayout) findViewById(R.id.ll_dialog);
        ll_take_pic = (LinearLayout) findViewById(R.id.ll_take_pic);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
    }

    /**
     * 设置控件数据
     */
    private void setData() {
        //设置默认头像
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.square_friend_vector)
                .showImageOnFail(R.drawable.square_friend_vector)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The fallback drawable is shown when the head URL is empty or fails to load.
        ImageLoader.getInstance().displayImage(userEntity.head, iv_head, options);
        tv_account.setText(UserDao.getUser().mobile);
        tv_nick.setText(userEntity.nick);
        tv_sign.setText(userEntity.sign);
        // The birthday string is parsed once to milliseconds so the picker and the change check
        // work on the same number.
        birth = DateUtil.getLong(userEntity.birth);
        String birthday = DateUtil.getMonthSingleDate(birth);
        tv_birthday.setText(birthday);

        old_sex = userEntity.sex;
        tv_sex.setText(old_sex);

        // The area is shown only when a province exists; otherwise old_city stays "", so any saved
        // area counts as a change.
        if (!StringUtil.isEmpty(userEntity.prov)) {
            old_city = userEntity.prov + " " + userEntity.city;
            tv_area.setText(userEntity.prov + "—" + userEntity.city);
        }
        tv_qq.setText(userEntity.qq);
        tv_wechat.setText(userEntity.wx);
    }

    /**
     * 添加单击事件
     */
    private void addListener() {
        iv_back.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        rl_nick.setOnClickListener(this);
        rl_password.setOnClickListener(this);
        rl_sign.setOnClickListener(this);
        rl_birth.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        rl_qq.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);

        ll_take_pic.setOnClickListener(this);
        ll_photo.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回按钮
                finish();
                break;
            case R.id.ll_take_pic://拍照
                // The target directory is created first, then a new file named by the current
                // time, such as 1700000000000.jpg, is created empty and passed as EXTRA_OUTPUT so
                // the camera writes the photo into it.
                File savePath = new File(Constant.PIC_IMAGE);
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                if (FileUtils.isExternalStorageAvailable()) {
                    takePhotoFile = new File(Constant.PIC_IMAGE, System.currentTimeMillis() + ".jpg");
                    takePhotoFile.delete();
                    if (!takePhotoFile.exists()) {
                        try {
                            takePhotoFile.createNewFile();
                        } catch (IOException e) {
                            // A failed create only logs and shows a toast; the camera is still
                            // started with the same file Uri.
                            MyLog.printStackTrace(e);
                            ToastUtils.showStringToast(ProfileActivity.this, getString(R.string.square_photo_error));
                        }
                    }

                    final Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                    startActivityForResult(takePicIntent, TAKE_PHOTO);
                } else {
                    ToastUtils.showStringToast(ProfileActivity.this, getString(R.string.square_photo_sd));
                }
                // The overlay is hidden and the rows are enabled again on every path, even when
                // the camera could not start.
                setEnable();
                break;
            case R.id.ll_photo://从相册获取照片
                Intent sysGalleryIntent = IntentUtils.getSysGalleryIntent();
                if (IntentUtils.isValidIntent(sysGalleryIntent, ProfileActivity.this)) {
                    // 直接打开系统自带的相册选择照片
                    startActivityForResult(sysGalleryIntent, PHOTO);
                } else {
                    // 无法打开系统相册，提示用户并上报机型
                    ToastUtils.showStringToast(ProfileActivity.this, R.string.newui_profile_error_open_sys_gallery);
                    // The failure is reported together with the device model, so the devices that
                    // lack a usable gallery can be identified.
                    MobclickAgent.reportError(ProfileActivity.this, "Open system gallery exception and mobile model is " + Build.MODEL);
                }

                setEnable();
                break;

            case R.id.ll_cancel://取消
                setEnable();
                break;
            case R.id.rl_head: //修改头像
                // The head row only opens the in-page overlay; the take-photo, gallery and cancel
                // items inside it do the work, and each of them calls setEnable.
                setDisEnable();

                break;
            case R.id.rl_nick://修改昵称
                // EditNickActivity also serves QQ and WeChat, told apart by the "type" extra; the
                // request code equals that type, so onActivityResult knows which result key to
                // read.
                Intent intentNick = new Intent(ProfileActivity.this, EditNickActivity.class);
                intentNick.putExtra("type", EDIT_NICK);
                if (userEntity != null) {
                    intentNick.putExtra("entity", userEntity);
                }
                startActivityForResult(intentNick, EDIT_NICK);

                break;
            case R.id.rl_password: //修改密码
                Intent intent = new Intent(getApplicationContext(), SetPersonalPswByVCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_signature: //修改个性签名
                Intent intentSign = new Intent(ProfileActivity.this, EditSignActivity.class);
                if (userEntity != null) {
                    intentSign.putExtra("entity", userEntity);
                }
                startActivityForResult(intentSign, EDIT_SIGN);
                break;
            case R.id.rl_birthday: //修改生日
                // Time.set breaks the milliseconds into fields with a month from 0 to 11, which is
                // the same base DatePickerDialog uses; for that reason onDateSet adds 1 before
                // formatting.
                Time date = new Time();
                date.set(birth);

                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Example: picking 5 March 1990 gives monthOfYear 2, which becomes
                        // "1990-03-05 00:00:00".
                        String newbirth = year + "-" + getDate(monthOfYear + 1) + "-" + getDate(dayOfMonth) + " 00:00:00";//yyyy-MM-dd HH:mm:ss
                        long lnewbirth = DateUtil.getLong(newbirth);
                        // userEntity.birth is changed before the request is sent, but the birth
                        // field and the label change only when mHandler reports SUCCESS.
                        if (lnewbirth != birth) {
                            if (userEntity != null) {
                                userEntity.birth = newbirth;
                                getHttpData(BIRTH);
                            }
                        } else {
                            ToastUtils.showStringToast(ProfileActivity.this, "没有修改生日");
                        }
                    }
                }, date.year, date.month, date.monthDay);
                // The picker window is placed at the bottom of the screen and stretched to full
                // width.
                Window window = datePickerDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                datePickerDialog.show();
                break;
            case R.id.rl_sex: //修改性别
                selectSex();
                break;
            case R.id.rl_area: //修改地区
                selectProvincesCity();
                break;
            case R.id.rl_qq: //修改qq
                Intent intentQQ = new Intent(ProfileActivity.this, EditNickActivity.class);
                intentQQ.putExtra("type", EDIT_QQ);
                if (userEntity != null) {
                    intentQQ.putExtra("entity", userEntity);
                }
                startActivityForResult(intentQQ, EDIT_QQ);
                break;
            case R.id.rl_wechat: //修改微信
                Intent intentWX = new Intent(ProfileActivity.this, EditNickActivity.class);
                intentWX.putExtra("type", EDIT_WX);
                if (userEntity != null) {
                    intentWX.putExtra("entity", userEntity);
                }
                startActivityForResult(intentWX, EDIT_WX);
                break;

        }
    }

    /**
     * Pads the value to two digits for the date string: 3 becomes "03", while 12 stays "12".
     */
    private String getDate(int date) {
        return date < 10 ? "0" + date : "" + date;
    }

    /**
     * Shows the head overlay and disables the back button and every row, so no other edit can
     * start while the overlay is open; setEnable undoes each step.
     */
    private void setDisEnable() {
        ll_dialog.setVisibility(View.VISIBLE);
        iv_back.setEnabled(false);
        scroll.setSmoothScrollingEnabled(false);

        iv_back.setEnabled(false);

        rl_head.setEnabled(false);
        rl_nick.setEnabled(false);
        rl_password.setEnabled(false);
        rl_sign.setEnabled(false);
        rl_birth.setEnabled(false);
        rl_sex.setEnabled(false);
        rl_area.setEnabled(false);
        rl_qq.setEnabled(false);
        rl_wechat.setEnabled(false);
    }

    private void setEnable() {
        ll_dialog.setVisibility(View.GONE);
        iv_back.setEnabled(true);
        scroll.setSmoothScrollingEnabled(true);

        iv_back.setEnabled(true);

        rl_head.setEnabled(true);
        rl_nick.setEnabled(true);
        rl_password.setEnabled(true);
        rl_sign.setEnabled(true);
        rl_birth.setEnabled(true);
        rl_sex.setEnabled(true);
        rl_area.setEnabled(true);
        rl_qq.setEnabled(true);
        rl_wechat.setEnabled(true);
    }

    /**
     * 选择省市地区
     */
    private void selectProvincesCity() {
        // The CityPick listener copies the current selection into cityname each time the selection
        // settles, and the save button reads the province from index 0 and the city from index 1.
        View view = LayoutInflater.from(this).inflate(R.layout.citypick_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_save);
        final Dialog dialog = getDialog(view);
        cityPicker = (CityPick) view.findViewById(R.id.citypicker);
        cityPicker.setOnSelectingListener(new CityPick.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                cityname = cityPicker.getCity_string();
            }
        });

        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When nothing was selected, a fixed default province and city pair is used, so
                // cityname always holds the two entries read below.
                if (cityname == null || cityname.size() == 0) {
                    cityname = new ArrayList<String>();
                    String prov = "直辖市";
                    String city = "北京";
                    cityname.add(prov);
                    cityname.add(city);
                }

                String prov = cityname.get(0);
                String city = cityname.get(1);
                String city_name = prov + " " + city;
                // The pick is joined with a space to match the format of old_city; only a
                // different area updates userEntity and sends an AREA update.
                if (!city_name.equals(old_city)) {
                    if (userEntity != null) {
                        userEntity.prov = prov;
                        userEntity.city = city;
                        getHttpData(AREA);
                    }
                } else {
                    ToastUtils.showStringToast(ProfileActivity.this, "没有修改地区");
                }

                dialog.dismiss();
                // After the dialog closes, cityname is reset to the default pair, so opening the
                // dialog again and saving without scrolling saves that default rather than the
                // previous pick.
                cityname = new ArrayList<String>();
                prov = "直辖市";
                city = "北京";
                cityname.add(prov);
                cityname.add(city);
            }
        });

        dialog.show();
    }

    /**
     * 选择性别
     */
    private void selectSex() {
        // The list has two entries, and setDefault(1) shows the second one; endSelect stores the
        // entry under the picker in sex.
        View view = LayoutInflater.from(this).inflate(R.layout.sexpick_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_save);
        final Dialog dialog = getDialog(view);
        final ArrayList<String> data = new ArrayList<String>();
        data.add("女");
        data.add("男");

        final ScrollerNumberPicker sexPicker = (ScrollerNumberPicker) view.findViewById(R.id.sex);
        sexPicker.setData(data);
        sexPicker.setDefault(1);
        sexPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {// 滚动结束
                sex = data.get(sexPicker.getSelected());

            }

            @Override
            public void selecting(int id, String text) {// 滚动中

            }
        });

        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the picker was never scrolled, sex is empty and falls back to the same value
                // as the default entry, which keeps the saved value in line with what the dialog
                // showed.
                if (StringUtils.isEmpty(sex)) {
                    sex = "男";
                }

                if (!sex.equals(old_sex)) {
                    if (userEntity != null) {
                        userEntity.sex = sex;
                        getHttpData(SEX);
                    }
                } else {
                    ToastUtils.showStringToast(ProfileActivity.this, "没有修改性别");
                }
                dialog.dismiss();
                // sex is reset after saving for the same reason, so the next dialog saved without
                // scrolling also matches its default entry.
                sex = "男";
            }
        });

        dialog.show();
    }

    /**
     * activityResult回调事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, photo or pick returns here and leaves is_change as it was.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // The flag is set before the switch, so any non-cancelled result marks a change, even for
        // a request code not listed below.
        is_change = true;
        switch (requestCode) {
            case EDIT_HEAD://编辑头像
                // EDIT_HEAD arrives after EditHeadActivity returns, whether its input came from
                // the camera or the gallery; the path is shown with the photo module's own
                // ImageLoader, and no update is sent from here.
                String path = data.getStringExtra("path");
                if (userEntity != null) {
                    userEntity.head = path;
                }

                com.belroria.zijiayou.photo.ImageLoader.getInstance().loadImage(path, iv_head);
                break;
            case EDIT_NICK://编辑昵称
                String nick = data.getStringExtra("nick");
                if (userEntity != null) {
                    userEntity.nick = nick;
                }
                tv_nick.setText(nick);
                break;
            case EDIT_SIGN://编辑签名
                String sign = data.getStringExtra("sign");
                if (userEntity != null) {
                    userEntity.sign = sign;
                }
                tv_sign.setText(sign);
                break;
            case EDIT_QQ://编辑qq
                String qq = data.getStringExtra("qq");
                if (userEntity != null) {
                    userEntity.qq = qq;
                }
                tv_qq.setText(qq);
                break;

            case EDIT_WX://编辑微信
                String wx = data.getStringExtra("wx");
                if (userEntity != null) {
                    userEntity.wx = wx;
                }
                tv_wechat.setText(wx);
                break;

            case TAKE_PHOTO:
                // The photo is read from takePhotoFile, which was set when the camera started, and
                // the result Intent is not read; the path goes to EditHeadActivity, which returns
                // under EDIT_HEAD.
                String filePath = takePhotoFile.getPath();
                Intent intent = new Intent(this, EditHeadActivity.class);
                intent.putExtra("path", filePath);
                startActivityForResult(intent, EDIT_HEAD);
                break;
            case PHOTO:
                // The gallery Uri is turned into a file path by MediaStoreUtils; if either the Uri
                // or the path is null, the method returns without opening the head editor.
                Uri imageUri = data.getData();
                if (imageUri == null) {
                    return;
                }
                String filepath = MediaStoreUtils.getPath(this, imageUri);
                if (filepath == null) {
                    return;
                }
                Intent intent2 = new Intent(this, EditHeadActivity.class);
                intent2.putExtra("path", filepath);
                startActivityForResult(intent2, EDIT_HEAD);
                break;

        }
    }

    /**
     * Created on the main thread, so the updates run on the UI thread. FAIL means failure and
     * SUCCESS means success, and arg1 carries the update type.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On FAIL only a toast is shown, so the view and the old_* baselines keep their
            // earlier values while userEntity already holds the picked value.
            switch (msg.what) {
                case ProfileProtocol.FAIL://失败
                    ToastUtils.showStringToast(ProfileActivity.this, "修改失败");
                    break;

                case ProfileProtocol.SUCCESS://成功
                    is_change = true;
                    switch (msg.arg1) {

                        // HEAD, NICK and SIGN need no work here, because those views were already
                        // updated in onActivityResult.
                        case ProfileActivity.HEAD://头像

                            break;
                        case ProfileActivity.NICK://昵称

                            break;
                        case ProfileActivity.SIGN://签名

                            break;

                        case ProfileActivity.BIRTH://生日
                            // birth is recomputed from the new string, so the next date picker
                            // opens at the saved date and a repeated pick of that date is reported
                            // as unchanged.
                            birth = DateUtil.getLong(userEntity.birth);
                            String birthday = DateUtil.getMonthSingleDate(birth);
                            tv_birthday.setText(birthday);

                            break;
                        case ProfileActivity.SEX://性别
                            // Moving the baseline here means a later pick of the same value is
                            // reported as unchanged only after the server has accepted it.
                            old_sex = userEntity.sex;
                            tv_sex.setText(old_sex);
                            break;
                        case ProfileActivity.AREA://地区
                            old_city = userEntity.prov + " " + userEntity.city;
                            tv_area.setText(userEntity.prov + "—" + userEntity.city);
                            break;

                    }

                    break;
            }

        }
    };

    /**
     * userEntity already holds the new value when this runs; the protocol gets the user id, the
     * update type and mHandler, and with no network only a toast is shown and nothing is sent.
     */
    private void getHttpData(int type) {
        if (CommonUtils.hasNetWork(this)) {
            new ProfileProtocol(userid, type, userEntity, mHandler).execute();
        } else {
            ToastUtils.showStringToast(ProfileActivity.this, "请检查您的网络接连状态");
        }
    }

    /**
     * Builds a bottom-anchored, full-width dialog half the display's height, for example 960 px on
     * a 1920 px screen; touching outside does not close it, so it is closed only through its save
     * button or the back key.
     */
    private Dialog getDialog(View view) {
        Dialog dialog = new Dialog(ProfileActivity.this, R.style.Translucent_NoTitle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = height / 2;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

}
