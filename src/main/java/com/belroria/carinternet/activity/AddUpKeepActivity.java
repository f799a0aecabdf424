/*
 * Shows a form for adding a car maintenance record, or, when the launching intent carries a
 * CarMaintenance under "data", the same form filled in and locked as a read-only detail view.
 * Selectable maintenance items come from two parallel resource arrays and are laid out eight per
 * page in four-column GridViews inside a ViewPager, with one indicator dot per page. Selections
 * are kept in listItems as 1-based item numbers counted across all pages. Up to four photos are
 * taken or picked in slot order and collected in listFiles. Saving runs checkData, then
 * GetServerUrlProtocol, whose reply through mHandler sets url and calls setKeepData, which uploads
 * with AddMaintenanceProtocol; on success the record is stored through CarMaintenanceDao and the
 * activity finishes with result code 3.
 */
package com.belroria.carinternet.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.AddKeepViewPagerAdapter;
import com.belroria.carinternet.adapter.ViewpagerGridAdapter;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.constant.ProtocolConstant;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarMaintenanceDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.CarMaintenance;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.ActionSheet;
import com.belroria.carinternet.protocol.AddMaintenanceProtocol;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.IntArrayUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.carinternet.view.AlphaImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description :添加保养界面
 */
public class AddUpKeepActivity extends BaseActivityMonitorService implements View.OnClickListener, ActionSheet.ActionSheetListener, View.OnFocusChangeListener {

    private static final String TAG = "AddUpKeepActivity";
    private Context mContext;
    /**
     * In detail mode this is the record passed in by the intent; in add mode setKeepData replaces
     * it with the record being uploaded, which is then saved locally on success.
     */
    private CarMaintenance carMaintenance;
    /**
     * Upload address delivered by GetServerUrlProtocol; it must be set before setKeepData runs,
     * because AddMaintenanceProtocol receives it.
     */
    private String url;
    /**
     * Icon resources for the selectable items; listStr holds their labels at the same indexes, and
     * both lists are handed to every page adapter.
     */
    private List<Integer> listImg = new ArrayList<Integer>();
    private List<Integer> listStr = new ArrayList<Integer>();
    private List<GridView> listGrid;
    /**
     * Index of the ViewPager page whose indicator dot is enabled; starts at 0 so the first dot is
     * lit before any page change.
     */
    private int previousPosition;
    private LinearLayout ll_points;//底部指示点
    private AlphaImageView iv_back_top;//返回
    private TextView tv_title;//title
    private TextView tv_add;//保存按钮
    private TextView tv_gl;//里程
    private TextView tv_money;//金额
    private LinearLayout linlay_bottom;//小图布局
    private ViewPager viewpager;//菜单ViewPager
    private RelativeLayout rl_type;//类型
    private TextView tv_type_content;//保养类型内容
    private RelativeLayout rl_mileage;//里程
    private EditText tv_mileage_content;//里程内容
    private RelativeLayout rl_time;//时间
    private TextView tv_time_content;//时间内容
    private RelativeLayout rl_next_mileage;//下次保养里程
    private EditText tv_next_mileage_content;//下次保养里程内容
    private RelativeLayout rl_next_time;//下次保养时间
    private TextView tv_next_time_content;//下次保养时间内容
    private RelativeLayout rl_cost;//费用
    private EditText tv_cost_content;//费用内容
    private RelativeLayout rl_note;//备注
    private TextView tv_note;//备注信息
    private EditText et_note_content;//备注内容
    private ImageView iv_camera;//相机1
    private ImageView iv_camera_add1;//相机2
    private ImageView iv_camera_add2;//相机3
    private ImageView iv_camera_add3;//相机4
    private ImageView iv_setPhoto;//当前设置的图片
    private Bitmap takePhotoBitmap;//拍照生成的图片
    private File takePhotoFile;//拍照生成的文件
    /**
     * Index of the record in the caller's list, or -1 when absent; only 0 makes the detail view
     * show the car's next maintenance mileage and time.
     */
    private int position;//数据的位置

    /**
     * The four photo slots in order; a slot's index here is the value imagePosition takes when
     * that slot is tapped.
     */
    private List<ImageView> imgList = new ArrayList<ImageView>();
    /**
     * Slot index of the photo being set; onActivityResult advances it by one after each result so
     * the next slot can be enabled.
     */
    private int imagePosition = 0;//当前图片的位置
    private String strType = "0";//0首保,1二保,2常规
    /**
     * Each entry is the item's number counted from 1 across all pages, kept as a string;
     * setKeepData joins them with ";" for upload.
     */
    private List<String> listItems = new ArrayList<String>();//已选择的选项
    /**
     * Photo files by slot index; putFile replaces the entry for a slot already filled and appends
     * otherwise.
     */
    private List<File> listFiles = new ArrayList<File>();//照片列表
    /**
     * Number of items on the pages before the current one (page index times 8), added to a grid
     * position to get the item's overall number.
     */
    private int selectCount;//当前页的选项序号偏移
    /**
     * Total selection count after the last click, compared with the new total to tell whether the
     * click selected or deselected an item.
     */
    private int oldCount;//上次的选择项
    private boolean isInfo = false;//是否为详情
    private List<BaseAdapter> adapterList = new ArrayList<BaseAdapter>();//选择选项
    private String strTip;//提示
    /**
     * Maintenance date kept as a string that checkData parses as an integer and that is sent as
     * the "datetime" parameter.
     */
    private String strTime;//保养时间,用来比较
    /**
     * Stays null until the next-time date picker is used; checkData only parses it after
     * confirming the next-time field is non-empty, and only that picker fills the field.
     */
    private String strNextTime;//下次保养时间,用来比较

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addupkeey);
        mContext = this;

        // A non-null record switches the screen into read-only detail mode via isInfo.
        carMaintenance = (CarMaintenance) this.getIntent().getSerializableExtra("data");
        position = this.getIntent().getIntExtra("position", -1);

        if (carMaintenance != null) {
            isInfo = true;
        }
        // Views must be bound first, because the page loop below adds dots to ll_points and the
        // final branch reads tv_title and the other views.
        initView();

        for (int i = 0; i < IntArrayUtil.addUpKeep_image.length; i++) {
            listImg.add(IntArrayUtil.addUpKeep_image[i]);
        }
        for (int i = 0; i < IntArrayUtil.addUpKeep_str.length; i++) {
            listStr.add(IntArrayUtil.addUpKeep_str[i]);
        }

        // APP_PAGE_SIZE is a float, so the division keeps its fraction and ceil rounds up, for
        // example 10 items give 1.25 and so 2 pages, the last one partly filled.
        int pageCount = (int) Math.ceil(listImg.size() / APP_PAGE_SIZE);

        listGrid = new ArrayList<GridView>();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = new GridView(this);
            gridView.setNumColumns(4);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            gridView.setLayoutParams(params);
            gridView.setCacheColorHint(getResources().getColor(R.color.transparent_name));
            gridView.setGravity(Gravity.CENTER);
            gridView.setVerticalSpacing(30);
            gridView.setHorizontalSpacing(10);
            gridView.setSelector(R.drawable.transparent_bg);
            // The page index i lets the adapter show its own eight-item slice of the shared lists;
            // the adapter is also kept in adapterList so initViewData can mark saved items by
            // page.
            ViewpagerGridAdapter adapter = new ViewpagerGridAdapter(this, listImg, listStr, i, true);
            adapterList.add(adapter);
            gridView.setAdapter(adapter);
            listGrid.add(gridView);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Detail mode ignores taps, so the items restored from the record cannot be
                    // changed.
                    if (!isInfo) {
                        // Toggles the tapped item, then the total across all pages decides the
                        // direction: a higher total than oldCount means it was selected, so its
                        // overall number is added, otherwise removed. Example: with selectCount 8,
                        // tapping grid position 2 records "11".
                        adapter.changeState(position);
                        if (getSelectCount() > oldCount) {
                            listItems.add("" + (selectCount + position + 1));
                        } else {
                            listItems.remove("" + (selectCount + position + 1));
                        }
                        // getSelectCount is called a second time here, which also posts another
                        // count update to mHandler.
                        oldCount = getSelectCount();
                    }
                }
            });

            // 添加底部指示点
            View view = new View(this);
            // Each page gets a 15 by 15 pixel dot, 8 pixels apart, created disabled; only the dot
            // for the current page is enabled.
            android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(15,
                    15);
            params1.leftMargin = 8;
            view.setLayoutParams(params1);
            view.setBackgroundResource(R.drawable.point_background);
            view.setEnabled(false);
            ll_points.addView(view);
        }

        // Reads the first dot, so at least one page must have been built.
        AddKeepViewPagerAdapter addAdapter = new AddKeepViewPagerAdapter(this, listGrid);
        viewpager.setAdapter(addAdapter);
        ll_points.getChildAt(previousPosition).setEnabled(true);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Disables the old page's dot and enables the new one, then remembers the new page
                // for the next change.
                ll_points.getChildAt(previousPosition).setEnabled(false);
                ll_points.getChildAt(position).setEnabled(true);
                previousPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                //每页8项,记录当前页第一项之前的项数
                selectCount = position * 8;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Detail mode hides the save button and the note hint and disables the first photo slot,
        // so no slot can start a photo pick; add mode wires the listeners and defaults the date to
        // today.
        if (isInfo) {
            tv_title.setText("保养详情");
            tv_add.setVisibility(View.GONE);
            tv_note.setVisibility(View.GONE);
            iv_camera.setEnabled(false);
            initViewData();
        } else {
            tv_title.setText("添加保养");
            tv_add.setText("保存");
            addListener();
            Time time = new Time();
            time.setToNow();
            // strTime and the shown text are filled separately for today; Time.month is 0-based,
            // hence the + 1, and the text has no zero padding.
            strTime = DateUtil.getCurrentDate();
            tv_time_content.setText(time.year + "-" + (time.month + 1) + "-" + time.monthDay);
            // An empty next-time field makes checkData stop until the user picks a date.
            tv_next_time_content.setText("");
        }
    }

    /**
     * 说明：获取已选择的数量
     *
     * @return
     */
    private int getSelectCount() {
        // Sums the selected count of every page adapter, so selections on pages out of view are
        // included.
        int count = 0;
        for (GridView gridView : listGrid) {
            count += ((ViewpagerGridAdapter) gridView.getAdapter()).getSelectCount();
        }
        // Besides returning the total, posts it as a SELECT_COUNT message so mHandler updates the
        // "已选择" label on the main thread.
        Message msg = Message.obtain();
        msg.what = SELECT_COUNT;
        msg.obj = count;
        mHandler.sendMessage(msg);
        return count;
    }

    /**
     * 说明：增加监听
     */
    private void addListener() {
        // Only called in add mode; the back button is wired in initView, so it works in both
        // modes.
        tv_add.setOnClickListener(this);
        tv_gl.setOnClickListener(this);
        tv_money.setOnClickListener(this);

        rl_type.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        rl_next_time.setOnClickListener(this);

        et_note_content.setOnFocusChangeListener(this);
        iv_camera.setOnClickListener(this);
        iv_camera_add1.setOnClickListener(this);
        iv_camera_add2.setOnClickListener(this);
        iv_camera_add3.setOnClickListener(this);
    }

    /**
     * 说明：初始化控件
     */
    private void initView() {
        iv_back_top = (AlphaImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_gl = (TextView) findViewById(R.id.tv_gl);
        tv_money = (TextView) findViewById(R.id.tv_moneyname);

        linlay_bottom = (LinearLayout) findViewById(R.id.linlay_bottom);
        ll_points = (LinearLayout) findViewById(R.id.ll_points);
        // tv_selectnum is declared further down the class but bound here with the other views.
        tv_selectnum = (TextView) findViewById(R.id.tv_selectnum);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        tv_type_content = (TextView) findViewById(R.id.tv_type_content);

        rl_mileage = (RelativeLayout) findViewById(R.id.rl_mileage);
        tv_mileage_content = (EditText) findViewById(R.id.tv_mileage_content);

        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        tv_time_content = (TextView) findViewById(R.id.tv_time_content);

        rl_next_mileage = (RelativeLayout) findViewById(R.id.rl_next_mileage);
        tv_next_mileage_content = (EditText) findViewById(R.id.tv_next_mileage_content);

        rl_next_time = (RelativeLayout) findViewById(R.id.rl_next_time);
        tv_next_time_content = (TextView) findViewById(R.id.tv_next_time_content);

        rl_cost = (RelativeLayout) findViewById(R.id.rl_cost);
        tv_cost_content = (EditText) findViewById(R.id.tv_cost_content);

        rl_note = (RelativeLayout) findViewById(R.id.rl_note);
        tv_note = (TextView) findViewById(R.id.tv_note);
        et_note_content = (EditText) findViewById(R.id.et_note_content);

        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera_add1 = (ImageView) findViewById(R.id.iv_camera_add1);
        iv_camera_add2 = (ImageView) findViewById(R.id.iv_camera_add2);
        iv_camera_add3 = (ImageView) findViewById(R.id.iv_camera_add3);

        // Slots two to four start disabled; onActivityResult enables each one only after the slot
        // before it gets a photo.
        iv_camera_add1.setEnabled(false);
        iv_camera_add2.setEnabled(false);
        iv_camera_add3.setEnabled(false);

        // The insertion order fixes slot indexes 0 to 3, matching the imagePosition values set in
        // onClick.
        imgList.add(iv_camera);
        imgList.add(iv_camera_add1);
        imgList.add(iv_camera_add2);
        imgList.add(iv_camera_add3);

        iv_back_top.setOnClickListener(this);
    }

    /**
     * 说明：初始化详情界面的数据
     */
    private void initViewData() {
        // Images load as RGB_565, with placeholders for an empty URI and for a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_error).bitmapConfig(Bitmap.Config.RGB_565).build();//设置图片Uri为空或是错误的时候显示的图片
        //照片
        String[] images = carMaintenance.images.length() == 0 ? new String[0] : carMaintenance.images.split(";");
        // String.split drops trailing empty strings, so this is zero when images is empty or holds
        // nothing but separators, such as ";".
        if(images.length==0){
            linlay_bottom.setVisibility(View.GONE);
        }
        // Assumes at most four image URLs, since each one is shown in the slot with the same
        // index.
        for (int i = 0; i < images.length; i++) {
            ImageView iv = imgList.get(i);
            ImageLoader.getInstance().displayImage(images[i], iv, options);
        }
        //选择的项
        String[] selectNum = carMaintenance.items.split(";");
        tv_selectnum.setText("已选择：" + selectNum.length + "项");
        for (String num : selectNum) {
            // Turns an overall number back into a page and a position within it: n 11 gives page 1
            // and size 3, so position 2 is marked; n 16 gives size 0, which becomes size 8 on page
            // 1, so position 7. A stored 0 is treated as 1.
            int n = Integer.parseInt(num);
            if (n == 0) {
                n = 1;
            }
            int page = n / 8;
            int size = n % 8;
            if (size == 0) {
                MyLog.d(TAG, "page=" + page);
                size = 8;
                page = page - 1;
            }
            ViewpagerGridAdapter adapter = (ViewpagerGridAdapter) adapterList.get(page);
            adapter.changeState(size - 1);
        }
        //类型
        String type;
        // Type codes are "0" for first service, "1" for second, and any other value for regular.
        if (carMaintenance.type.equals("0")) {
            type = "首保";
        } else if (carMaintenance.type.equals("1")) {
            type = "二保";
        } else {
            type = "常规";
        }
        tv_type_content.setText(type);
        //里程
        tv_mileage_content.setText(carMaintenance.mileage);
        //时间
        tv_time_content.setText(DateUtil.getYearMonthDay(carMaintenance.datetime * 1000));
        //第一个显示下次保养里程,时间,其余的不显示
        if (position == 0) {
            // Next-maintenance values come from the stored car info rather than this record;
            // next_by_time is parsed as seconds.
            CarInfo carInfo = CarInfoDao.getCarInfo();
            tv_next_mileage_content.setText(carInfo.next_by_mileage);
            tv_next_time_content.setText(DateUtil.getYearMonthDay(Long.parseLong(carInfo.next_by_time) * 1000));
        } else {
            rl_next_mileage.setVisibility(View.GONE);
            rl_next_time.setVisibility(View.GONE);
        }
        //费用
        tv_cost_content.setText(carMaintenance.money);
        //备注
        et_note_content.setText(carMaintenance.remark);
        // Editable fields are disabled so the detail view cannot change them.
        tv_mileage_content.setEnabled(false);
        tv_next_mileage_content.setEnabled(false);
        tv_cost_content.setEnabled(false);
        et_note_content.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add://添加
                // Validation runs before any network call; the protocol only fetches the upload
                // address, and the actual upload starts from mHandler once that arrives.
                if (checkData()) {
                    new GetServerUrlProtocol(5, mHandler)
                            .execute();
                } else {
                    ToastUtils.showStringToast(this, strTip);
                }
                break;
            // Each choice sets the code sent as "type" and the label shown; the dialog can only be
            // left by picking an option.
            case R.id.rl_type:
                //保养类型
                new ActionSheetDialog(this).builder()
                        .setTitle("保养类型")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("首保", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                strType = "0";
                                tv_type_content.setText("首保");
                            }
                        }).addSheetItem("二保", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        strType = "1";
                        tv_type_content.setText("二保");
                    }
                }).addSheetItem("常规", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        strType = "2";
                        tv_type_content.setText("常规");
                    }
                }).show();
                break;
            case R.id.tv_gl:
                // Tapping the mileage label moves focus into the mileage field.
                tv_mileage_content.setFocusable(true);
                tv_mileage_content.setFocusableInTouchMode(true);
                tv_mileage_content.requestFocus();
                break;
            case R.id.rl_time:
                Time time = new Time();
                time.setToNow();
                // The picker opens on today's date; its month is 0-based, so it is shown with + 1
                // and passed unchanged to Calendar.set.
                DatePickerDialog dpg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_time_content.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // strTime is refreshed together with the shown text so checkData and the
                        // upload see the picked date.
                        strTime = DateUtil.getString_yyyyMMdd(calendar.getTime());
                    }
                }, time.year, time.month, time.monthDay);
                dpg.show();
                break;
            case R.id.rl_next_time:
                Time time1 = new Time();
                time1.setToNow();
                DatePickerDialog dpg1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_next_time_content.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // Setting strNextTime here is what makes it non-null by the time checkData
                        // parses it.
                        strNextTime=DateUtil.getString_yyyyMMdd(calendar.getTime());
                    }
                }, time1.year, time1.month, time1.monthDay);
                dpg1.show();
                break;
            case R.id.tv_moneyname:
                tv_cost_content.setFocusable(true);
                tv_cost_content.setFocusableInTouchMode(true);
                tv_cost_content.requestFocus();
                break;
            case R.id.iv_camera:
                // Each slot handler records its index before opening the photo source sheet.
                imagePosition = 0;
                imageViewOperation();
                break;
            case R.id.iv_camera_add1:
                imagePosition = 1;
                imageViewOperation();
                break;
            case R.id.iv_camera_add2:
                imagePosition = 2;
                imageViewOperation();
                break;
            case R.id.iv_camera_add3:
                imagePosition = 3;
                imageViewOperation();
                break;
            default:
                break;
        }
    }

    /**
     * 说明：图片操作
     */
    private void imageViewOperation() {
        // The theme is switched before building the sheet so the sheet uses that style.
        setTheme(R.style.ActionSheetStyleIOS7);
        showActionSheet();
        // The target view is chosen now, before any result, so onActivityResult draws into the
        // tapped slot.
        iv_setPhoto = imgList.get(imagePosition);
    }

    /**
     * 说明：选择照片
     */
    public void showActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "从相册中选取照片")
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * 说明：检测数据
     *
     * @return
     */
    private boolean checkData() {
        // Checks run in order and strTip keeps the message of the first one that fails; an empty
        // strTip goes with a true result.
        strTip = "";
        if (listItems.size() == 0) {
            strTip = "保养内容至少选择一项";
        } else if (tv_mileage_content.getText().toString().trim().length() == 0) {
            strTip = "里程不能为空";
        } else if (tv_time_content.getText().toString().trim().length() == 0) {
            strTip = "时间不能为空";
        } else if (tv_next_mileage_content.getText().toString().trim().length() == 0) {
            strTip = "下次保养里程不能为空";
        } else if (tv_next_time_content.getText().toString().trim().length() == 0) {
            strTip = "下次保养时间不能为空";
        } else if (tv_cost_content.getText().toString().trim().length() == 0) {
            strTip = "费用不能为空";
        } else {
            String _mileage = tv_mileage_content.getText().toString().trim();
            String _next_mileage = tv_next_mileage_content.getText().toString().trim();
            // Both mileages and both dates are parsed as integers, so each must be all digits; the
            // next value must be strictly greater, so equal values are rejected.
            if (Integer.parseInt(_mileage) >= Integer.parseInt(_next_mileage)) {
                strTip = "下次保养里程应该大于本次保养里程";
            } else if (Integer.parseInt(strTime) >= Integer.parseInt(strNextTime)) {
                strTip = "下次保养时间应该大于本次保养时间";
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 说明：设置保养数据
     */
    private void setKeepData() {
        // Without a network only a toast is shown, and nothing is uploaded.
        if (!CommonUtils.hasNetWork(mContext)) {
            ToastUtils.showStringToast(mContext, "没有网络");
        } else {
            User user = UserDao.getUser();
            String _mileage = tv_mileage_content.getText().toString();
            String _datetime = strTime;
            String _next_mileage = tv_next_mileage_content.getText().toString();
            String _next_time = strNextTime;
            String _money = tv_cost_content.getText().toString();
            String _type = strType;
            String _remark = "无";
            if (et_note_content.getText().toString().trim().length() > 0) {
                _remark = et_note_content.getText().toString();
            }
            StringBuffer sb = new StringBuffer();

            for (String item : listItems) {
                sb.append(item + ";");
            }
            // checkData guarantees at least one item, so there is always a trailing ";" to cut.
            String _items = sb.substring(0, sb.length() - 1);
            // files stays null when no photo was added.
            File[] files = null;
            if (listFiles.size() > 0) {
                files = listFiles.toArray(new File[listFiles.size()]);
            }

            carMaintenance = new CarMaintenance();
            carMaintenance.userid = "" + user.userid;
            carMaintenance.type = _type;
            carMaintenance.items = _items;
            carMaintenance.mileage = _mileage;
            carMaintenance.next_mileage = _next_mileage;
            carMaintenance.money = _money;
            carMaintenance.remark = _remark;
            // Images start empty and are replaced by the server's image string only if the success
            // reply carries a non-empty one.
            carMaintenance.images = "";

            // The stored record takes its times from the shown dates converted to seconds, while
            // the upload bundle sends strTime and strNextTime.
            carMaintenance.datetime = DateUtil.getLongFromYMD(tv_time_content.getText().toString()) / 1000;
            carMaintenance.next_time = DateUtil.getLongFromYMD(tv_next_time_content.getText().toString()) / 1000;

            Bundle bundle = new Bundle();
            bundle.putString("type", _type);
            bundle.putString("items", _items);
            bundle.putString("mileage", _mileage);
            bundle.putString("datetime", _datetime);
            bundle.putString("next_by_mileage", _next_mileage);
            bundle.putString("next_by_time", _next_time);
            bundle.putString("money", _money);
            bundle.putString("remark", _remark);
            // Its replies come back to mHandler as the AddMaintenance messages.
            new AddMaintenanceProtocol(user.userid + "", user.carnumber, url, bundle, files, mHandler).execute();
        }

    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                // Creates the photo directory if needed, then a new time-stamped file for the
                // camera to write its full-size image into.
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
                            MyLog.printStackTrace(e);
                            ToastUtils.showStringToast(mContext, "照片创建失败");
                        }
                    }
                    // Passing the file as EXTRA_OUTPUT makes the camera write the full image
                    // there, which onActivityResult then decodes.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                    startActivityForResult(intent, TAKEPHOTO);
                } else {
                    ToastUtils.showStringToast(mContext, "SD卡没有挂载");
                }
                break;
            case 1:
                // Gallery pick with any image type; the result arrives as a content Uri resolved
                // in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, PICPHOTO);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The note hint hides while the note field has focus and reappears on losing focus only if
        // the field is empty.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.et_note_content:
                    tv_note.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.et_note_content:
                    String contentNote = et_note_content.getText().toString()
                            .trim();
                    if (contentNote == null || "".equals(contentNote)) {
                        tv_note.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == TAKEPHOTO) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // A sample size of 2 decodes at half width and half height, a quarter of the
                // pixels.
                option.inSampleSize = 2;
                takePhotoBitmap = BitmapFactory.decodeFile(takePhotoFile.getPath(), option);
                iv_setPhoto.setImageBitmap(takePhotoBitmap);
                putFile(new File(takePhotoFile.getPath()));
            }
            if (requestCode == PICPHOTO) {
                Uri imageUri = data.getData();
                // Resolves the picked Uri to a file path through the MediaStore DATA column; a
                // missing cursor, column or row leaves the path null.
                String[] proj = {MediaStore.Images.Media.DATA};
                @SuppressWarnings("deprecation")
                Cursor cursor = managedQuery(imageUri, proj, null, null, null);
                int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String filepath = null;
                if (column_index >= 0 && cursor.moveToFirst()) {
                    filepath = cursor.getString(column_index);
                }
                if (filepath == null) {
                    ToastUtils.showStringToast(mContext, "照片获取失败");
                    // Returning here skips advancing imagePosition, so the next slot stays
                    // disabled.
                    return;
                }
                iv_setPhoto.setImageBitmap(BitmapFactory.decodeFile(filepath));
                putFile(new File(filepath));
            }
            // After a photo the next slot gets the camera icon and becomes tappable; after the
            // fourth slot imagePosition is 4 and nothing more is enabled.
            imagePosition = imagePosition + 1;
            if (imagePosition < imgList.size()) {
                ImageView iv = imgList.get(imagePosition);
                iv.setBackgroundResource(R.drawable.icon_camera);
                iv.setEnabled(true);
            }
        }
    }

    private void putFile(File file) {
        // Uses the slot index so that retaking a filled slot replaces its file instead of adding
        // another.
        if (imagePosition < listFiles.size()) {
            listFiles.set(imagePosition, file);
        } else {
            listFiles.add(file);
        }
    }

    /**
     * Request code of camera results; it has the same value as SELECT_COUNT, but one is only a
     * request code and the other only a message code.
     */
    private static final int TAKEPHOTO = 100;
    private static final int PICPHOTO = 200;//选择照片
    private static final int CORPRESULT = 300;//裁剪照片返回码

    /**
     * Items per page, as a float so the page count division keeps its fraction.
     */
    private static final float APP_PAGE_SIZE = 8.0f;
    private static final int SELECT_COUNT = 100;

    private TextView tv_selectnum;//已选

    /**
     * Message codes: 100 is the selection count; 9000 and 20010 show progress; 9200 delivers the
     * upload address, -1 its failure; 20020 hides progress; 20030 is success; 20040 is failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; protocols and getSelectCount report here.
            switch (msg.what) {
                case SELECT_COUNT:
                    int count = (Integer) msg.obj;
                    tv_selectnum.setText("已选择" + count + "项");
                    break;
                case GetServerUrlProtocol.MSG_REQUEST_START:
                    progressDialog.setMessage("正在保存，请稍候 ...");
                    progressDialog.show();
                    break;
                case GetServerUrlProtocol.MSG_REQUEST_FAIL:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showStringToast(getApplicationContext(), "保存失败");
                    break;
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
                    // The local url shadows the field, so the field is set explicitly before
                    // setKeepData reads it.
                    String url = (String) msg.obj;
                    MyLog.d(TAG, "得到的url: " + url);
                    AddUpKeepActivity.this.url = url;
                    setKeepData();
                    break;
                case ProtocolConstant.AddMaintenance_START:
                    progressDialog.setMessage("正在添加保养");
                    progressDialog.show();
                    break;
                case ProtocolConstant.AddMaintenance_FINISH:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case ProtocolConstant.AddMaintenance_SUCCESS:
                    // The second element is the server's image string; a non-empty one is stored
                    // on the record before it is saved locally.
                    String[] msg_obj = (String[]) msg.obj;
                    if(msg_obj[1].length()>0){
                        carMaintenance.images = msg_obj[1];
                    }
                    CarMaintenanceDao.addMaintenanceDao(carMaintenance);
                    ToastUtils.showStringToast(getApplicationContext(), "保存成功");
                    Intent intent = new Intent();
                    // Result code 3 with an empty intent tells the caller a record was added.
                    AddUpKeepActivity.this.setResult(3, intent);
                    AddUpKeepActivity.this.finish();
                    break;
                case ProtocolConstant.AddMaintenance_FAILURE:
                    ToastUtils.showStringToast(getApplicationContext(), "保存失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The camera bitmap is recycled before the superclass teardown.
        destroyImage();
        super.onDestroy();
    }

    private void destroyImage() {
        // Only the bitmap from the last camera photo is kept in a field, so only that one is
        // recycled here.
        if (takePhotoBitmap != null) {
            takePhotoBitmap.recycle();
            takePhotoBitmap = null;
        }
    }
}
