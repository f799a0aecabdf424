/*
 * Lets the user create a self-drive trip activity, or edit an existing one when a "zjyid" extra is
 * passed. In edit mode onCreate copies the locally stored activity into the mAction* snapshot and
 * initData fills the form from it; in create mode the form starts blank with three empty plan
 * rows. Save clicks are debounced in save(), validated in SubmitActivity, and sent through
 * OperationActionProtocol, either as a full bundle (create) or as only the fields that differ from
 * the snapshot (modify). A gallery pick is kept in the bundle field and uploaded as the cover once
 * the upload URL requested at start-up has arrived. Results of the activity, emcee, upload-URL and
 * image protocols come back through mHandler, which updates CreateActionDao, sends refresh
 * broadcasts and returns to MyTravelActivity.
 */
package com.belroria.square.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.MyGridView;
import com.belroria.square.adapter.AddPlanAdapter;
import com.belroria.square.adapter.HostAdapter;
import com.belroria.square.entity.EmceeEntity;
import com.belroria.square.entity.SquareUserEntity;
import com.belroria.square.protocol.GetEmceeProtocol;
import com.belroria.square.protocol.UserInfoProtocol;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.protocol.OperationActionProtocol;
import com.belroria.zijiayou.protocol.UploadActionImgProtocol;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.view.CityPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加自驾游活动
 */
public class AddTravelActivity extends BaseActivityMonitorService implements
        View.OnClickListener {
    private static final String TAG =
            AddTravelActivity.class.getSimpleName();
    private AlphaImageView iv_back;
    private TextView add_zjy;
    private RadioButton btn_private;
    private RadioButton btn_public;
    private TextView save;
    private ImageView iv_pic;
    private EditText edit_name;
    private TextView edit_start_time;
    private TextView edit_end_time;
    private TextView edit_origin;
    private TextView edit_destination;
    private EditText edit_describe;
    private ImageView no_pic;
    private LinearLayout ll_add_pic;
    private RelativeLayout rl_add_pic;

    private LinearLayout ll_edit;
    private EditText edit_spot;// 途径风景点
    private EditText edit_hotel;// 住宿酒店
    private EditText edit_cate;// 费用明细
    private EditText edit_cost;// 总费用
    private EditText edit_note;// 自驾游记
    private LinearLayout ll_senior;// 高级编辑

    private ImageView iv_arrow;// 高级编辑箭头
    private RadioGroup radioGroup;// privacy
    private CityPicker cityPicker;
    /**
     * City string last reported by the picker's selecting listener. It is shared by the origin and
     * destination dialogs and keeps its value after a dialog closes.
     */
    private String cityname;
    /**
     * Date chosen in the date dialog and kept for the time dialog's callback. mMonthOfYear holds
     * the picker's zero-based month, so formatting adds one.
     */
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;
    /**
     * Reset to the current moment each time the time dialog opens, to seed the dialog's hour and
     * minute.
     */
    private Calendar calendar;
    /**
     * Id of the activity being edited, read from the "zjyid" extra. Empty means create mode, and
     * most branches below switch on it.
     */
    private String zjyId;

    private String actionName;
    private String act_start_time;
    private String act_end_time;
    private String act_spoint;
    private String act_destination;
    private String act_intro;

    private String plan;
    private String spot;
    private String hotel;
    private String cate;
    /**
     * Parsed from the cost field with 0f as the fallback, so a blank field counts as zero.
     */
    private float cost;
    private String note;

    /**
     * Time in ms of the last accepted save attempt. It starts at 0, so the first click always
     * passes the 2000 ms gate in save().
     */
    private long clickTime;
    /**
     * Reused for the create result and for the refresh broadcasts sent from mHandler.
     */
    private Intent intent;

    /**
     * Whether the advanced-edit section is expanded; flipped on each ll_edit click.
     */
    private boolean is_senior = false;
    private MyGridView gridView;
    private List<EmceeEntity> emceeEntities;
    private HostAdapter hostAdapter;
    /**
     * Head image values shown in the host grid. Entries are only appended, by setDefaltHead and by
     * the emcee-success branch of mHandler.
     */
    private List<String> hostHead;
    private SquareUserEntity userEntity;
    // 添加计划
    private MyGridView grid_add_plan;
    private AddPlanAdapter mAddplanAdapter;
    /**
     * Result code passed to setResult after a create succeeds, together with the new activity id.
     */
    public static final int ACTIONCREATE = 2;

    private String userId;
    /**
     * Holds "imagePath" of the cover picked from the gallery. It stays null until a picture is
     * chosen, and a non-null value is what lets a cover upload start.
     */
    private Bundle bundle;
    /**
     * Upload address delivered by GetServerUrlProtocol through mHandler. Cover uploads are skipped
     * while it is still empty.
     */
    private String uploadUrl;
    /**
     * Display options for the cover preview in edit mode: disk cache only, with act_bgimage2x
     * shown when the thumb URI is empty.
     */
    private DisplayImageOptions options;
    // 我的活动信息
    private String mActionName;
    /**
     * Together with mActionName, these fields hold the stored activity in edit mode. The modify
     * branch of SubmitActivity compares each form value with them and sends only the differences.
     */
    private String mActionStime;
    private String mActionEtime;
    private String mActionSpoint;
    private String mActionDest;
    /**
     * 0 means public and any other value private, matching the privacy values SubmitActivity
     * sends.
     */
    private int mActionPrivacy;
    /**
     * Stored cover URL. When it is non-empty a newly picked cover is sent as PHOTOMODIFY;
     * otherwise it is sent as PUBLICITY.
     */
    private String mActionThumb;
    private String mActionIntro;
    private String mActionPlan;
    private String mActionSpot;
    private String mActionHotel;
    private String mActionCate;
    private float mActionCost;
    private String mActionNote;

    /**
     * Builds the screen, then picks create or edit mode from the "zjyid" extra. The order matters:
     * the user entity and hostHead must exist, and the snapshot must be loaded, before initData
     * runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_add_zjy);
        // Requests storage read and write access with request code 1. The cover is later read from
        // a file path taken from the gallery result.
        requestPermission(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        initView();
        initAction();
        calendar = Calendar.getInstance();
        // The numeric user id as a string; it is the key for CreateActionDao lookups and is passed
        // to every protocol.
        userId = String.valueOf(UserDao.getUser().userid);
        // Runs before initData so a cached user entity is already in place when create mode calls
        // setDefaltHead.
        getUserData();
        // Must be created before initData, because setDefaltHead and the emcee messages append to
        // it.
        hostHead = new ArrayList<>();
        zjyId = getIntent().getStringExtra("zjyid");
        if (!StringUtils.isEmpty(zjyId)) {
            // Copies the locally stored activity for this user and id into the snapshot fields
            // that initData and SubmitActivity read.
            ActionCreate actionCreate = CreateActionDao.getMyActionById(userId, zjyId);
            this.mActionName = actionCreate.name;
            this.mActionStime = actionCreate.stime;
            this.mActionEtime = actionCreate.etime;
            this.mActionPrivacy = actionCreate.privacy;
            this.mActionThumb = actionCreate.thumb;
            this.mActionSpoint = actionCreate.spoint;
            this.mActionDest = actionCreate.destination;
            this.mActionIntro = actionCreate.intro;
            this.mActionPlan = actionCreate.plan;
            this.mActionSpot = actionCreate.spot;
            this.mActionHotel = actionCreate.hotel;
            this.mActionCate = actionCreate.cate;
            this.mActionCost = actionCreate.cost;
            this.mActionNote = actionCreate.note;
            // Host heads are fetched only in edit mode. The reply arrives as a GETEMCEE_* message
            // in mHandler, which fills the host grid.
            if (CommonUtils.hasNetWork(this)) {
                // 获取活动同行环主播
                GetEmceeProtocol protocol = new GetEmceeProtocol(zjyId, userId, 1, mHandler);
                protocol.execute();
            } else {
                ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
            }
        }
        // Cover preview options; see the options field.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading)
                .showImageForEmptyUri(R.drawable.act_bgimage2x)
                .showImageOnFail(R.drawable.image_error)
                .cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.square_friend_vector)
                .showImageOnFail(R.drawable.square_friend_vector)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The upload URL is requested in both modes. Without a network only a toast is shown, so
        // uploadUrl stays empty and no cover is uploaded this session.
        if (CommonUtils.hasNetWork(this)) {
            new GetServerUrlProtocol(20, mHandler)
                    .execute();
        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
        }

        // Fills the form last, once the snapshot, calendar and hostHead are ready.
        initData();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        iv_back = (AlphaImageView) findViewById(R.id.back);
        add_zjy = (TextView) findViewById(R.id.add_zjy);
        iv_pic = (ImageView) findViewById(R.id.add_pic);
        no_pic = (ImageView) findViewById(R.id.no_pic);
        iv_arrow = (ImageView) findViewById(R.id.img_arrow);
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
        rl_add_pic = (RelativeLayout) findViewById(R.id.rl_add_pic);
        ll_add_pic = (LinearLayout) findViewById(R.id.ll_add_pic);

        ll_senior = (LinearLayout) findViewById(R.id.ll_senior_edit);
        edit_name = (EditText) findViewById(R.id.et_zjy_title);
        edit_start_time = (TextView) findViewById(R.id.et_zjy_start);
        edit_end_time = (TextView) findViewById(R.id.et_zjy_end);
        edit_origin = (TextView) findViewById(R.id.et_zjy_origin);
        edit_destination = (TextView) findViewById(R.id.et_zjy_destination);
        edit_describe = (EditText) findViewById(R.id.et_zjy_describe);
        edit_spot = (EditText) findViewById(R.id.spot);
        edit_hotel = (EditText) findViewById(R.id.hotel);
        edit_cate = (EditText) findViewById(R.id.cate);
        edit_cost = (EditText) findViewById(R.id.cost);
        edit_note = (EditText) findViewById(R.id.note);

        save = (TextView) findViewById(R.id.tv_save);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        btn_public = (RadioButton) findViewById(R.id.btn_public);
        btn_private = (RadioButton) findViewById(R.id.btn_private);

        // Host heads grid, filled by setDefaltHead or by the emcee-success message.
        gridView = (MyGridView) findViewById(R.id.grid_view);
        // 添加计划
        grid_add_plan = (MyGridView) findViewById(R.id.grid_add_plan);
    }

    /**
     * 控件监听事件
     */
    private void initAction() {
        // Every click except the privacy group goes to onClick, which dispatches by view id.
        iv_back.setOnClickListener(this);
        add_zjy.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
        rl_add_pic.setOnClickListener(this);
        edit_start_time.setOnClickListener(this);
        edit_end_time.setOnClickListener(this);
        edit_origin.setOnClickListener(this);
        edit_destination.setOnClickListener(this);
        save.setOnClickListener(this);
        // Swaps the check drawables so that only the chosen privacy button shows
        // square_is_checked.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fresh drawables are loaded on every change and given explicit bounds, because
                // setCompoundDrawables draws with whatever bounds are already set.
                Drawable is_check = getResources().getDrawable(
                        R.drawable.square_is_checked);
                Drawable no_check = getResources().getDrawable(
                        R.drawable.square_check);
                // 对其边界进行定义
                is_check.setBounds(0, 0, is_check.getMinimumWidth(),
                        is_check.getMinimumHeight());
                no_check.setBounds(0, 0, no_check.getMinimumWidth(),
                        no_check.getMinimumHeight());
                switch (checkedId) {
                    case R.id.btn_public:// 公开
                        btn_public.setCompoundDrawables(is_check, null, null,
                                null);
                        btn_private.setCompoundDrawables(no_check, null, null,
                                null);
                        break;
                    case R.id.btn_private:// 私有
                        btn_public.setCompoundDrawables(no_check, null, null,
                                null);
                        btn_private.setCompoundDrawables(is_check, null, null,
                                null);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Counts host head entries, treating a null list as empty.
     */
    private int getDataSize() {
        return hostHead == null ? 0 : hostHead.size();
    }

    /**
     * 编辑活动时 回显页面数据
     */
    private void initData() {
        // Edit mode fills every form field from the snapshot. Create mode shows the add-picture
        // prompt, three empty plan rows and the user's own head.
        if (!StringUtils.isEmpty(zjyId)) {
            edit_name.setText(mActionName);
            // Stored times carry seconds (SubmitActivity appends ":00"), so the first 16
            // characters keep the "yyyy-MM-dd HH:mm" form the pickers write.
            edit_start_time.setText(mActionStime.substring(0, 16));
            edit_end_time.setText(mActionEtime.substring(0, 16));
            edit_origin.setText(mActionSpoint);
            edit_destination.setText(mActionDest);
            edit_describe.setText(mActionIntro);
            // Only a non-zero privacy changes the selection; with 0 the group keeps the layout's
            // initial check.
            if (this.mActionPrivacy != 0) {
                btn_private.setChecked(true);
            }

            MyLog.d(TAG, "plan: " + mActionPlan);
            if (!StringUtils.isEmpty(mActionPlan)) {
                // The plan is stored comma-joined. Up to three pieces are padded to three slots:
                // "a,b" becomes ["a","b",null] with num 3, while five pieces keep num 5 and the
                // array as split.
                String[] plan = mActionPlan.split(",");
                int num = plan.length;
                MyLog.d(TAG, "num: " + num);
                if (num <= 3) {
                    num = 3;
                    String[] plans = new String[3];
                    if (plan.length > 0) {
                        for (int i = 0; i < plan.length; i++) {
                            plans[i] = plan[i];
                        }
                    }
                    plan = plans;
                }
                // The adapter gets the row count and the per-row texts; SubmitActivity later reads
                // the joined plan back through getPlan().
                mAddplanAdapter = new AddPlanAdapter(num, plan, this);
            } else {    // 编辑无计划时默认3行
                String[] plan = new String[3];
                mAddplanAdapter = new AddPlanAdapter(3, plan, this);
            }

            if (!StringUtils.isEmpty(mActionSpot)) {
                edit_spot.setText(mActionSpot);
            }
            if (!StringUtils.isEmpty(mActionHotel)) {
                edit_hotel.setText(mActionHotel);
            }
            if (!StringUtils.isEmpty(mActionCate)) {
                edit_cate.setText(mActionCate);
            }

            // A zero cost leaves the field blank, which parses back to the 0f fallback on save.
            if (mActionCost != 0.0f) {
                edit_cost.setText(mActionCost + "");
            }
            if (!StringUtils.isEmpty(mActionNote)) {
                edit_note.setText(mActionNote);
            }
            // Shows the stored cover. An empty thumb falls back to act_bgimage2x through the
            // options built in onCreate.
            ImageLoader.getInstance().displayImage(mActionThumb, iv_pic, options);
            iv_pic.setFocusable(true);
            iv_pic.setFocusableInTouchMode(true);
            // The add-picture prompt is hidden because a cover is already shown; tapping
            // rl_add_pic still opens the gallery.
            no_pic.setVisibility(View.GONE);
            ll_add_pic.setVisibility(View.GONE);
        } else {
            no_pic.setVisibility(View.VISIBLE);
            ll_add_pic.setVisibility(View.VISIBLE);
            String[] plan = new String[3];
            mAddplanAdapter = new AddPlanAdapter(3, plan, this);
            // Only create mode sets the user's own head here; edit mode waits for the emcee reply
            // in mHandler.
            setDefaltHead();
        }
        // The plan adapter is built in both branches, so it is never null when SubmitActivity
        // calls getPlan().
        grid_add_plan.setAdapter(mAddplanAdapter);
    }

    @Override
    public void onClick(View v) {
        // Both the tv_save and the add_zjy buttons route to save(), so they share one debounce.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
            // Toggles the advanced-edit section and its arrow icon together, keeping is_senior in
            // step with the visibility.
            case R.id.ll_edit:
                if (is_senior) {
                    is_senior = false;
                    ll_senior.setVisibility(View.GONE);
                    iv_arrow.setImageResource(R.drawable.square_publish_blow_arrow);
                } else {
                    is_senior = true;
                    ll_senior.setVisibility(View.VISIBLE);
                    iv_arrow.setImageResource(R.drawable.square_square_up_arraw);
                }
                break;
            case R.id.iv_pic:
            case R.id.rl_add_pic:    // 跳转到相册
                // Opens the gallery with request code 2, the code onActivityResult checks before
                // reading the picked image.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, 2);
                break;
            case R.id.add_zjy:
                save();
                break;
            // Start and end share one dialog flow that writes the chosen date and time into the
            // tapped TextView.
            case R.id.et_zjy_start:
                timeDialog(edit_start_time);
                break;
            case R.id.et_zjy_end:
                timeDialog(edit_end_time);
                break;
            // Origin and destination share one city dialog that writes into the tapped TextView.
            case R.id.et_zjy_origin:
                selectProvincesCity(edit_origin);
                break;
            case R.id.et_zjy_destination:
                selectProvincesCity(edit_destination);
                break;

            default:
                break;
        }
    }

    /**
     * Gate for all save clicks. Focus is moved to the save button first, pulling it off any edit
     * field, including those in the plan grid, before the values are read.
     */
    private void save() {
        save.setFocusable(true);
        save.setFocusableInTouchMode(true);
        save.requestFocus();
        // Only attempts more than 2000 ms apart reach SubmitActivity: clicks at t and t+1500
        // submit once, and a click at t+2100 submits again. The time is recorded even when
        // validation fails.
        if (System.currentTimeMillis() - clickTime > 2000) {
            SubmitActivity();
            clickTime = System.currentTimeMillis();
        }
    }

    /**
     * 日期数字补足两位
     *
     * @param date
     * @return
     */
    private String getDate(int date) {
        // Pads single digits to two places: 7 gives "07", 12 gives "12".
        return date < 10 ? "0" + date : "" + date;
    }

    /**
     * 时间选择弹窗
     *
     * @param tv
     */
    private void timeDialog(final TextView tv) {
        // Today's year, month and day seed the date dialog.
        Time date = new Time();
        date.setToNow();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int start_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int start_minute = calendar.get(Calendar.MINUTE);
        // 24-hour time dialog seeded with the current hour and minute. Its callback combines the
        // time with the date stored by the date dialog.
        final TimePickerDialog time = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Builds "yyyy-MM-dd HH:mm". For a zero-based month of 2 and day 5 at
                        // 9:30, the text reads year-"03"-"05" "09":"30".
                        tv.setText(mYear + "-"
                                + getDate(mMonthOfYear + 1) + "-"
                                + getDate(mDayOfMonth) + " "
                                + getDate(hourOfDay) + ":"
                                + getDate(minute));
                    }
                }, start_hour, start_minute, true);
        // The time dialog is shown first and the date dialog on top of it, so the user answers the
        // date first, and the stored date is set before onTimeSet reads it.
        time.show();
        DatePickerDialog datePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The date is rebuilt as "year-month-day", with the month made one-based,
                        // and checked with DateUtils.daysBetween against now. A result above 30
                        // rejects it.
                        if (DateUtils.daysBetween(DateUtil.getLongFromYMD(year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth), System.currentTimeMillis()) > 30) {
                            ToastUtils.showStringToast(getApplicationContext(), "请您选择一个月内的日期。");
                            // Closing the time dialog on a rejected date means no text is written,
                            // and the previous stored date is kept.
                            time.dismiss();
                        } else {
                            // Kept only when accepted; onTimeSet reads these fields.
                            mYear = year;
                            mMonthOfYear = monthOfYear;
                            mDayOfMonth = dayOfMonth;
                        }
                    }
                }, date.year, date.month, date.monthDay);
        datePicker.show();
    }

    /**
     * 判空，网络判断，日期判断等
     */
    private void SubmitActivity() {
        // Without a network nothing is read or sent; only a toast appears.
        if (!CommonUtils.hasNetWork(this)) {
            ToastUtils.showStringToast(AddTravelActivity.this, "请检查您的网络连接。");
        } else {
            actionName = edit_name.getText().toString();// 自驾游活动名称
            act_start_time = edit_start_time.getText().toString();// 活动开始时间
            act_end_time = edit_end_time.getText().toString();// 活动结束时间
            act_spoint = edit_origin.getText().toString();// 活动起点
            act_destination = edit_destination.getText().toString();// 活动目的地
            act_intro = edit_describe.getText().toString();// 活动介绍
            // Joined plan text taken from the plan grid adapter.
            plan = mAddplanAdapter.getPlan();  // 活动计划
            spot = edit_spot.getText().toString();  // 途径风景点
            hotel = edit_hotel.getText().toString();  // 住宿酒店
            cate = edit_cate.getText().toString();  // 费用类别
            String money = edit_cost.getText().toString();
            // Non-numeric or blank input becomes 0f, the fallback passed here.
            cost = NumberUtil.parseFloat(money, 0f);  // 自驾游总费用
            note = edit_note.getText().toString();  // 自驾游记

            // Checks run in order and stop at the first failure with its toast. A 21-character
            // name fails here even when both times are still blank.
            if (StringUtils.isEmpty(actionName)) {
                ToastUtils.showStringToast(this, "活动名称不能为空");
            } else if (actionName.length() > 20) {
                ToastUtils.showStringToast(this, "活动名称不能多于20个字");
            } else if (StringUtils.isEmpty(act_start_time)) {
                ToastUtils.showStringToast(this, "请选择活动开始时间");
            } else if (StringUtils.isEmpty(act_end_time)) {
                ToastUtils.showStringToast(this, "请选择活动结束时间");
            } else {
                // The pickers give "yyyy-MM-dd HH:mm", so ":00" is appended to get full seconds
                // for DateUtil.getLong and for the values sent and stored.
                String startTime = act_start_time + ":00";// 活动开始时间
                String endTime = act_end_time + ":00";// 活动结束时间
                // The end must be strictly later than the start; equal times are rejected as well.
                if (DateUtil.getLong(startTime) >= DateUtil.getLong(endTime)) {// 是否大于起始时间
                    ToastUtils.showStringToast(this, "活动结束时间不能小于活动开始时间");
                } else if (StringUtils.isEmpty(act_spoint)) {
                    ToastUtils.showStringToast(this, "请选择活动起点");
                } else if (StringUtils.isEmpty(act_destination)) {
                    ToastUtils.showStringToast(this, "请选择活动目的地");
                } else if (StringUtils.isEmpty(act_intro)) {
                    ToastUtils.showStringToast(this, "请输入活动介绍");
                } else if ((cost != 0.0f) && (money.contains(".") && money.substring(money.indexOf(".") + 1, money.length()).length() > 2)) {
                    ToastUtils.showStringToast(this, "费用只能有两位小数");
                } else {
                    // Privacy is chosen by the checked button's label: "公开" gives 0 and anything
                    // else gives 1.
                    RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                    int privacy;
                    if (radioButton.getText().toString().equals("公开")) {
                        privacy = 0;  // 公开
                    } else {
                        privacy = 1;// 私有
                    }
                    // Create mode sends every field; the new id comes back in the 11010 reply.
                    if (StringUtils.isEmpty(zjyId)) {   // 新建活动
                        // Shadows the field with an empty id for the create request only. The code
                        // after this block still sees the field.
                        String zjyId = "";
                        Bundle bundle = new Bundle();
                        bundle.putString("actionName", actionName);
                        bundle.putString("startTime", startTime);
                        bundle.putString("endTime", endTime);
                        bundle.putString("intro", act_intro);
                        bundle.putString("spoint", act_spoint);
                        bundle.putString("destination",
                                act_destination);
                        // scity and dcity carry the same text as spoint and destination.
                        bundle.putString("scity", act_spoint);
                        bundle.putString("dcity", act_destination);
                        bundle.putInt("privacy", privacy);
                        bundle.putString("plan", plan);
                        bundle.putString("spot", spot);
                        bundle.putString("hotel", hotel);
                        bundle.putString("cate", cate);
                        bundle.putFloat("cost", cost);
                        bundle.putString("note", note);
                        OperationActionProtocol protocol
                                = new OperationActionProtocol(OperationActionProtocol.ACTION_CREATE, userId, zjyId, bundle, mHandler);
                        protocol.execute();
                    } else {// 修改活动
                        // Modify mode adds only the values that differ from the snapshot.
                        // startTime is compared with the stored time including its seconds, so an
                        // untouched start time matches.
                        Bundle bundle = new Bundle();
                        if (!actionName.equals(mActionName)) {
                            bundle.putString("actionName", actionName);
                        }
                        if (!startTime.equals(mActionStime)) {
                            bundle.putString("startTime", startTime);
                        }
                        if (!endTime.equals(mActionEtime)) {
                            bundle.putString("endTime", endTime);
                        }
                        if (!act_intro.equals(mActionIntro)) {
                            bundle.putString("intro", act_intro);
                        }
                        // A changed origin updates both spoint and scity, matching the create
                        // bundle.
                        if (!act_spoint.equals(mActionSpoint)) {
                            bundle.putString("spoint", act_spoint);
                            bundle.putString("scity", act_spoint);
                        }
                        if (!act_destination.equals(mActionDest)) {
                            bundle.putString("destination",
                                    act_destination);
                            bundle.putString("dcity", act_destination);
                        }
                        if (privacy != this.mActionPrivacy) {
                            bundle.putInt("privacy", privacy);
                        }

                        // The plan compares as joined text, so a new comma layout counts as a
                        // change even if the rows read the same.
                        if (!plan.equals(mActionPlan)) {
                            bundle.putString("plan", plan);
                        }
                        if (!spot.equals(mActionSpot)) {
                            bundle.putString("spot", spot);
                        }
                        if (!hotel.equals(mActionHotel)) {
                            bundle.putString("hotel", hotel);
                        }
                        if (!cate.equals(mActionCate)) {
                            bundle.putString("cate", cate);
                        }
                        // Exact float comparison with the stored cost; "12.50" and "12.5" parse
                        // alike and count as unchanged.
                        if (cost != mActionCost) {
                            bundle.putFloat("cost", cost);
                        }
                        if (!note.equals(mActionNote)) {
                            bundle.putString("note", note);
                        }
                        // An empty bundle means nothing changed, so no request is sent and a toast
                        // says so instead.
                        if (bundle.size() != 0) {   // 修改的属性不为空时才调接口
                            OperationActionProtocol protocol = new OperationActionProtocol(OperationActionProtocol.ACTION_MODIFY, userId, zjyId, bundle, mHandler);
                            protocol.execute();
                        } else {
                            ToastUtils.showStringToast(Deeper.context, "您没有编辑活动内容。");
                        }
                    }
                    // Uses the zjyId field, so this runs only when editing, and only after a
                    // picture was picked (this.bundle) and the upload URL has arrived.
                    if (!StringUtils.isEmpty(zjyId) && !StringUtils.isEmpty(uploadUrl) && this.bundle != null) {   // 如果活动id和封面url不为空且有改动
                        // A cover already exists, so the new picture is sent as PHOTOMODIFY.
                        if (!StringUtils.isEmpty(this.mActionThumb)) {  // 编辑活动 且有本地缓存封面
                            new UploadActionImgProtocol(UploadActionImgProtocol.PHOTOMODIFY, zjyId, uploadUrl, this.bundle,
                                    mHandler).execute();
                        } else {    // 编辑没有封面的活动
                            // With no existing cover, a PUBLICITY upload is queued on Deeper.exec.
                            // Its result still arrives through mHandler.
                            Deeper.exec.execute(new Runnable() {
                                @Override
                                public void run() {
                                    new UploadActionImgProtocol(UploadActionImgProtocol.PUBLICITY, zjyId, uploadUrl, bundle,
                                            mHandler).execute();
                                }
                            });
                        }
                        // Passes MyTravelActivity to AppManager's findFinishActivity, then starts
                        // a new MyTravelActivity and closes this screen without waiting for the
                        // modify reply.
                        AppManager.getAppManager().findFinishActivity(
                                MyTravelActivity.class);
                        Intent intent_travel = new Intent(this, MyTravelActivity.class);
                        startActivity(intent_travel);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick from onClick's request code 2 is handled.
        if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();

            Cursor cursor = null;
            String picturePath = "";
            try {
                // URIs without "storage/emulated" are resolved through the MediaStore DATA column
                // to get a file path.
                if (!selectedImage.toString().contains("storage/emulated")) {
                    String[] proj = new String[] {MediaStore.Images.Media.DATA};
                    cursor = getContentResolver().query(selectedImage, proj, null, null, null);
                    // The first row is assumed to describe the picked image. An exception here
                    // leaves picturePath empty.
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow
                            (MediaStore.Images.Media.DATA);
                    picturePath = cursor.getString(column_index);
                } else {
                    picturePath = data.getDataString();
                    picturePath = Uri.decode(picturePath).substring(7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (StringUtils.isEmpty(picturePath)) {
                return;
            }
            // A new bundle replaces any earlier pick, so only the latest picture is uploaded on
            // save.
            bundle = new Bundle();
            bundle.putString("imagePath",
                    picturePath);
            // Previews the picked file through the zijiayou photo ImageLoader and hides the
            // add-picture prompt.
            com.belroria.zijiayou.photo.ImageLoader.getInstance().loadImage(picturePath,
                    iv_pic);
            no_pic.setVisibility(View.GONE);
            ll_add_pic.setVisibility(View.GONE);
        }
    }

    /**
     * 选择省市
     *
     * @param edit
     */
    public void selectProvincesCity(final TextView edit) {
        // 获取弹出城市选择列表页面所要加载的View
        View view = LayoutInflater.from(AddTravelActivity.this).inflate(
                R.layout.citypicker_dialog, null);
        // 构建一个dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AddTravelActivity.this);
        // The picker lives in the inflated dialog view, and its listener copies each selection
        // into cityname.
        cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
        // 设置监听器
        cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                cityname = cityPicker.getCity_string();
            }
        });

        builder.setTitle("选择城市列表");
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming with no city captured yet writes "北京".
                if (StringUtils.isEmpty(cityname)) {
                    cityname = "北京";
                }
                edit.setText(cityname);
            }
        });

        // Cancel changes nothing in the TextView; cityname keeps any value the listener already
        // stored.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 获取用户数据
     */
    private void getUserData() {
        // Uses the cached entity from UserDao when present; otherwise it starts a fetch.
        this.userEntity = UserDao.userEntity;
        if (userEntity == null) {
            // The fetch is asynchronous, so setDefaltHead may run before userEntity is set. In
            // that case the " " placeholder is used.
            UserInfoProtocol infoProtocol = new UserInfoProtocol(userId, userId, "0", 1, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // SUCCESS stores the entity and returns false. FAIL returns true, marking
                        // the message as handled without changing userEntity.
                        case UserInfoProtocol.SUCCESS:
                            userEntity = (SquareUserEntity) msg.obj;
                            return false;
                        case UserInfoProtocol.FAIL:
                            return true;
                        default:
                            return false;
                    }
                }
            });
            infoProtocol.execute();
        }
    }

    /**
     * 设置默认头部
     */
    private void setDefaltHead() {
        // Appends one entry: the user's head, or " " while no user entity is available.
        if (this.userEntity == null) {
            hostHead.add(" ");
        } else {
            hostHead.add(this.userEntity.head);
        }
        // A new adapter is built over the same list every time, so the grid shows all entries
        // appended so far.
        hostAdapter = new HostAdapter(hostHead, this);
        gridView.setAdapter(hostAdapter);
    }

    /**
     * 数据回调
     */
    private Handler mHandler = new Handler() {
        // Field-initialised during construction on the main thread, so replies are handled on the
        // UI thread and may touch views directly.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // A failed upload-URL request only shows the error text; uploadUrl stays empty, so
                // no cover upload can start.
                case GetServerUrlProtocol.MSG_REQUEST_FAIL:// 获取上传地址失败
                    String errStr = (String) msg.obj;
                    ToastUtils.showStringToast(Deeper.context, "获取上传地址失败 :"
                            + errStr);
                    break;
                // Each emcee's head is appended to hostHead. If obj is null the user's own head,
                // or " ", is appended instead.
                case GetEmceeProtocol.GETEMCEE_SUCCESS:// 成功获取同行环主播
                    if (msg.obj != null) {// 有同行环主播数据即替代自己的头像
                        emceeEntities = (List<EmceeEntity>) msg.obj;
                        if (emceeEntities != null && emceeEntities.size() > 0) {
                            for (int i = 0; i < emceeEntities.size(); i++) {
                                String head = emceeEntities.get(i).head;
                                hostHead.add(head);
                            }
                        }
                    } else {// 同行环主播数据为空 默认为自己的头像
                        if (userEntity == null) {
                            hostHead.add(" ");
                        } else {
                            hostHead.add(userEntity.head);
                        }
                    }
                    hostAdapter = new HostAdapter(hostHead, AddTravelActivity.this);
                    gridView.setAdapter(hostAdapter);
                    break;
                // Failure and error both fall back to the user's own head.
                case GetEmceeProtocol.GETEMCEE_FAIL:
                    setDefaltHead();
                    break;
                case GetEmceeProtocol.GETEMCEE_ERROR:
                    setDefaltHead();
                    break;
                // Stored for SubmitActivity and for the cover upload after a create.
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:// 获取上传地址成功
                    uploadUrl = (String) msg.obj;
                    break;
                // arg1 tells create from modify, and obj carries the saved bundle.
                case 11010:// 活动操作成功
                    int action = msg.arg1;
                    if (action == OperationActionProtocol.ACTION_CREATE) {
                        // 保存自驾行
                        Bundle addActBundle = (Bundle) msg.obj;
                        // The reply bundle is saved locally; its "zjyid" is the id the server
                        // assigned.
                        CreateActionDao.addAction(addActBundle);
                        String zjyId = addActBundle.getString("zjyid");
                        // 上传活动封面图片
                        if (!StringUtils.isEmpty(zjyId) && !StringUtils.isEmpty(uploadUrl) && bundle != null && StringUtils.isEmpty(mActionThumb)) {
                            Deeper.exec.execute(new Runnable() {
                                @Override
                                public void run() {
                                    new UploadActionImgProtocol(UploadActionImgProtocol.PUBLICITY, zjyId, uploadUrl, bundle, mHandler)
                                            .execute();
                                }
                            });
                        }
                        // Returns the new id under ACTIONCREATE to the screen that started this
                        // one.
                        intent = new Intent();
                        intent.putExtra("zjyid", zjyId);
                        setResult(AddTravelActivity.ACTIONCREATE, intent);
                        // 返回到我的自驾游界面
                        AppManager.getAppManager().findFinishActivity(MyTravelActivity.class);
                        Intent intent_travel = new Intent(AddTravelActivity.this, MyTravelActivity.class);
                        startActivity(intent_travel);
                        finish();

                        ToastUtils.showStringToast(AddTravelActivity.this,
                                "添加活动操作成功。");
                    } else if (action == OperationActionProtocol.ACTION_MODIFY) {
                        // 修改自驾行保存到DB
                        Bundle modifyActBundle = (Bundle) msg.obj;
                        // Saves the changed fields locally, then broadcasts the id so
                        // MyActionFragment can refresh.
                        CreateActionDao.modifyAction(modifyActBundle);
                        // 通知我的活动页面刷新
                        intent = new Intent("MyActionFragment.modifyMyActionReceiver");
                        intent.putExtra("zjyid", modifyActBundle.getString("zjyid"));
                        sendBroadcast(intent);
                        // 返回自驾游主界面
                        if (!isFinishing()) {
                            // Skipped when SubmitActivity's cover-upload branch has already
                            // finished this screen and opened MyTravelActivity.
                            AppManager.getAppManager()
                                    .findFinishActivity(MyTravelActivity.class);
                            Intent intent_travel = new Intent(
                                    AddTravelActivity.this, MyTravelActivity.class);
                            startActivity(intent_travel);
                            finish();
                        }
                        ToastUtils.showStringToast(AddTravelActivity.this,
                                "修改活动操作成功。");
                    }
                    break;
                // Create or modify failed; obj carries the server message.
                case 11020:// 失败：活动创建或编辑
                    String errMsg = (String) msg.obj;
                    ToastUtils.showStringToast(AddTravelActivity.this, "活动操作失败 :"
                            + errMsg);
                    break;
                // obj is a String[] holding the cover URL at index 0 and the activity id at index
                // 1.
                case 11030:// 上传活动图片成功
                    int upload_type = msg.arg1;
                    if (upload_type == UploadActionImgProtocol.PUBLICITY) {// 原先无封面
                        String[] resArr = (String[]) msg.obj;
                        // 保存图片地址到db
                        ActionCreate actionCreate = CreateActionDao
                                .getMyActionById(userId, resArr[1]);
                        // A PUBLICITY upload looks up the activity by the id in the reply, sets
                        // its thumb, and broadcasts the new cover.
                        actionCreate.thumb = resArr[0];
                        CreateActionDao.update(actionCreate);
                        // 刷新活动封面
                        intent = new Intent("MyActionFragment.updateActCoverReceiver");
                        intent.putExtra("thumb",
                                resArr[0]);
                        intent.putExtra("zjyid", resArr[1]);
                        sendBroadcast(intent);
                    } else if (upload_type == UploadActionImgProtocol.PHOTOMODIFY) {// 替换原有封面
                        String[] resArr = (String[]) msg.obj;
                        // 保存图片地址到db
                        ActionCreate actionCreate = CreateActionDao
                                .getMyActionById(userId, zjyId);
                        // A PHOTOMODIFY upload can only start in edit mode, so the activity is
                        // looked up by the zjyId field.
                        actionCreate.thumb = resArr[0];
                        CreateActionDao.update(actionCreate);
                        // 刷新活动封面
                        intent = new Intent("MyActionFragment.updateActCoverReceiver");
                        intent.putExtra("thumb",
                                resArr[0]);
                        intent.putExtra("zjyid", resArr[1]);
                        sendBroadcast(intent);
                    }
                    ToastUtils.showStringToast(Deeper.context, "上传活动封面成功。");
                    break;
                // Shows the server message, or a generic busy message when it is empty.
                case 11040:// 上传活动图片失败
                    String errorMsg = (String) msg.obj;
                    if (!StringUtils.isEmpty(errorMsg)) {
                        ToastUtils.showStringToast(Deeper.context, errorMsg);
                    } else {
                        ToastUtils.showStringToast(Deeper.context,
                                "服务器繁忙，请稍后重试。");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
