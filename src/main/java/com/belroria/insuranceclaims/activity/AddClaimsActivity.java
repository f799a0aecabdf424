/*
 * Lets a user fill in or resume an insurance claim report (plate, incident time, site, case type,
 * phone and photos), then either publish it to the server or keep it as a local draft. onCreate
 * picks the picture list from the "from" extra, initView wires the clickable views to onClick, and
 * initData fills the form from an existing claim or from the user and current location. Child
 * screens return site and photo results to onActivityResult, which updates the shared fields.
 * publishClaims validates the form, copies it into claimsEntity through saveInfo and sends it, and
 * mHandler handles the reply; addData instead stores the draft locally, using the plate as the
 * key.
 */
package com.belroria.insuranceclaims.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.mrocker.util.NetWorkUtil;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MediaStoreUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.dao.PictureTypeEntityDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.protocol.SocGenorderProtocol;
import com.belroria.zijiayou.util.DateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AddClaimsActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Log tag passed to MyLog.
     */
    private static final String TAG = AddClaimsActivity.class.getSimpleName();
    /**
     * Request code shared by the camera screen and the site picker; onActivityResult treats any
     * resultCode of 1 as a site result, whatever the request code.
     */
    private static final int TAKEPHOTO = 100;
    /**
     * Request code for picking an existing image from the gallery.
     */
    private static final int PICPHOTO = 200;

    private ImageView iv_back, iv_loc, iv_arrow_time, iv_arrow_type;
    private Context mContext;
    private TextView tv_time, tv_site, tv_num, tv_confirm, tv_type;
    private RelativeLayout rl_pic, rl_capture, rl_type, rl_time;
    private LinearLayout ll_pic;

    /**
     * Copied from a resumed claim and written back unchanged by saveInfo; nothing on this screen
     * edits it, so a new report keeps 0.
     */
    private int rt = 0;
    /**
     * Case type, one of ClaimsEntity.SINGLE, MUL or OTHER; seeded from the "st" extra, then
     * overwritten by a resumed claim and by the type sheet.
     */
    private int st = 0;
    /**
     * time holds the stored form of the incident time, not the displayed text; plate keeps the
     * plate the resumed claim had on entry, so a changed plate can be detected and the old record
     * removed.
     */
    private String time, address, gps, plate;
    private EditText et_plate, et_phone;
    private User user;
    private CheckBox checkBox;
    /**
     * The claim being edited; null for a new report until saveInfo creates it.
     */
    private ClaimsEntity claimsEntity;
    /**
     * 1 when resuming a claim from the inbox, which needs the "data" extra to be set; any other
     * value starts a new report.
     */
    private int from;
    /**
     * Set once the server accepts the claim, so addData no longer writes a local draft.
     */
    private boolean isPublish = false;
    /**
     * Set after the back key or the back arrow has already saved the draft, so onDestroy does not
     * save it a second time.
     */
    private boolean isSave = false;
    /**
     * Number of pictures the resumed claim had when the screen opened.
     */
    private int preSize = 0;

    /**
     * pictureTypeEntityList is the working list of photos counted in tv_num; pictureList holds
     * pictures being removed in updateBaseData.
     */
    private List<PictureTypeEntity> pictureTypeEntityList, pictureList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_claims);
        mContext = this;
        // Storage access is needed to read gallery images and to write resized copies under the
        // Insurance folder.
        requestPermission(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        user = UserDao.getUser();
        claimsEntity = (ClaimsEntity) getIntent().getSerializableExtra("data");
        st = getIntent().getIntExtra("st", 0);
        from = getIntent().getIntExtra("from", 0);

        // A resume loads the failed uploads stored under the claim's plate, so claimsEntity must
        // be non-null here; otherwise the temporary list of pictures taken before this screen is
        // used.
        if (from == 1)
        { //从收件夹重传
            pictureTypeEntityList = PictureTypeEntityDao.getFailList(claimsEntity.getPlate());
            preSize = pictureTypeEntityList.size();
        } else
        {
            pictureTypeEntityList = PictureTypeEntityDao.getPictureTypeEntityListTem();
        }

        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView()
    {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_arrow_time = (ImageView) findViewById(R.id.iv_arrow_time);
        iv_loc = (ImageView) findViewById(R.id.iv_loc);
        iv_arrow_type = (ImageView) findViewById(R.id.iv_arrow_type);

        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);

        rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
        rl_capture = (RelativeLayout) findViewById(R.id.rl_capture);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_type = (TextView) findViewById(R.id.tv_type);

        et_plate = (EditText) findViewById(R.id.et_plate);
        et_phone = (EditText) findViewById(R.id.et_phone);
        checkBox = (CheckBox) findViewById(R.id.check);

        iv_back.setOnClickListener(this);
        iv_arrow_time.setOnClickListener(this);
        iv_loc.setOnClickListener(this);
        iv_arrow_type.setOnClickListener(this);

        rl_pic.setOnClickListener(this);
        rl_capture.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        tv_type.setOnClickListener(this);
        rl_type.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        tv_site.setOnClickListener(this);
    }

    private void initData()
    {
        // The picture row is shown only for resumed claims with a loaded list; the label is the
        // list size followed by 张, e.g. 3 photos display "3张".
        if (from == 1 && pictureTypeEntityList != null)
        { //拍摄的信息由图片列表带过来
            ll_pic.setVisibility(View.VISIBLE);
            tv_num.setText(pictureTypeEntityList.size() + "张");
        }

        // Resumed claim: each stored field is copied both into the working fields and into the
        // views.
        if (from == 1 && claimsEntity != null)
        { //从收件夹重传
            time = claimsEntity.getTime();
            address = claimsEntity.getAddr();
            gps = claimsEntity.getGps();
            rt = claimsEntity.getRt();
            plate = claimsEntity.getPlate();
            et_plate.setText(plate);
            tv_time.setText(time);
            tv_site.setText(address);
            et_phone.setText(claimsEntity.getMobile());
            st = claimsEntity.getSt();
            // A st value other than the three constants leaves tv_type empty, which publishClaims
            // then rejects.
            switch (st)
            {
            case ClaimsEntity.SINGLE:
                tv_type.setText(mContext.getString(R.string.claims_case_single));
                break;

            case ClaimsEntity.MUL:
                tv_type.setText(mContext.getString(R.string.claims_case_mul));
                break;

            case ClaimsEntity.OTHER:
                tv_type.setText(mContext.getString(R.string.claims_case_other));
                break;
            }
        } else
        {
            // New report: defaults come from the logged-in user, the current clock and the app's
            // last known location.
            et_plate.setText(user.carnumber);
            // The displayed time and the stored time use different DateUtil formats of the same
            // instant.
            tv_time.setText(DateUtil.getYMDHM(System.currentTimeMillis()));
            time = DateUtil.getStringByMills(System.currentTimeMillis());
            et_phone.setText(user.mobile);
            address = Deeper.curAddress;
            tv_site.setText(address);
            switch (st)
            {
            case ClaimsEntity.SINGLE:
                tv_type.setText(mContext.getString(R.string.claims_case_single));
                break;

            case ClaimsEntity.MUL:
                tv_type.setText(mContext.getString(R.string.claims_case_mul));
                break;

            case ClaimsEntity.OTHER:
                tv_type.setText(mContext.getString(R.string.claims_case_other));
                break;
            }
            // gps is "latitude,longitude" text, the same shape of value the site picker returns.
            gps = Deeper.latLngLocation.latitude + "," + Deeper.latLngLocation.longitude;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Saves a draft when the activity is torn down without either back path having saved it
        // already.
        if (!isSave)
        {
            addData();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_back:
            // Saves the draft before leaving, then flags isSave so onDestroy skips a second save.
            addData();
            isSave = true;
            finish();
            break;
        case R.id.tv_confirm:
            publishClaims();
            break;
        case R.id.tv_site:
        case R.id.iv_loc:
            // The site picker reuses TAKEPHOTO; its reply is recognised by resultCode 1.
            startActivityForResult(new Intent(mContext, SelectSiteActivity.class),
                    TAKEPHOTO);
            break;
        case R.id.tv_time:
        case R.id.rl_time:
        case R.id.iv_arrow_time:
            timeDialog();
            break;

        case R.id.rl_type:
        case R.id.tv_type:
        case R.id.iv_arrow_type:
            // A non-cancelable sheet of the three case types; each item updates both the label and
            // st, which saveInfo later copies.
            new ActionSheetDialog(mContext).builder().setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem(mContext.getResources().getString(R.string.claims_case_single),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
                            {
                                @Override
                                public void onClick(int which)
                                {
                                    tv_type.setText(mContext.getResources().getString(
                                            R.string.claims_case_single));
                                    st = ClaimsEntity.SINGLE;
                                }
                            })
                    .addSheetItem(mContext.getResources().getString(R.string.claims_case_mul),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
                            {
                                @Override
                                public void onClick(int which)
                                {
                                    tv_type.setText(mContext.getResources().getString(
                                            R.string.claims_case_mul));
                                    st = ClaimsEntity.MUL;
                                }
                            })
                    .addSheetItem(mContext.getResources().getString(R.string.claims_case_other),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
                            {
                                @Override
                                public void onClick(int which)
                                {
                                    tv_type.setText(mContext.getResources().getString(
                                            R.string.claims_case_other));
                                    st = ClaimsEntity.OTHER;
                                }
                            }).show();

            break;

        case R.id.rl_capture:
            // Photo source sheet: the camera screen returns a "path" extra and the gallery returns
            // a content Uri, and both land in onActivityResult.
            new ActionSheetDialog(mContext)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem(mContext.getResources().getString(R.string.img_from_camera),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
                            {
                                @Override
                                public void onClick(int which)
                                {
                                    startActivityForResult(new Intent(mContext,
                                            TakePictureSingleActivity.class), TAKEPHOTO);
                                }
                            })
                    .addSheetItem(mContext.getResources().getString(R.string.img_from_photo),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
                            {
                                @Override
                                public void onClick(int which)
                                {
                                    // 选择照片
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, PICPHOTO);
                                }
                            }).show();

            break;
        case R.id.rl_pic:
            // Opens the photo album screen without waiting for a result.
            startActivity(new Intent(mContext, ClaimsPhotoAlbumActivity.class));

            break;
        }
    }

    /**
     * Shows a time picker and then a date picker. The date picker, shown last, sits on top, so the
     * date is chosen first and stored in mYear, mMonthOfYear and mDayOfMonth, which the time
     * callback then reads to build the string.
     */
    private void timeDialog()
    {
        Time date = new Time();
        date.setToNow();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The time picker opens at the current hour and minute in 24-hour mode.
        int start_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int start_minute = calendar.get(Calendar.MINUTE);
        new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                // Builds "year-MM-dd HH:mm" text; monthOfYear is zero-based, so one is added, e.g.
                // index 0 becomes "01" and hour 9 becomes "09".
                String stime = mYear + "-" + getDate(mMonthOfYear + 1) + "-" + getDate(mDayOfMonth) + " "
                        + getDate(hourOfDay) + ":" + getDate(minute);
                tv_time.setText(stime);
                time = DateUtil.getYDHM(stime);
            }
        }, start_hour, start_minute, true).show();

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Dates more than 30 days from today are rejected with a toast and the previous
                // date fields are kept, so the time callback falls back to them (today by
                // default).
                long select = DateUtil.getLongFromYMD(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                if (DateUtils.daysBetween(select, System.currentTimeMillis()) > 30)
                {
                    ToastUtils.showStringToast(getApplicationContext(), "请您选择一个月内的日期。");
                } else
                {
                    mYear = year;
                    mMonthOfYear = monthOfYear;
                    mDayOfMonth = dayOfMonth;
                }
            }
        }, date.year, date.month, date.monthDay).show();
    }

    /**
     * These start as today's date and change only when a date pick is accepted.
     */
    private int mYear = Calendar.getInstance().get(Calendar.YEAR);
    private int mMonthOfYear = Calendar.getInstance().get(Calendar.MONTH);
    private int mDayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12"; larger values are returned unchanged.
     */
    private String getDate(int date)
    {
        return date < 10 ? "0" + date : "" + date;
    }

    /**
     * Copies the form into claimsEntity, creating it if needed; the report time is reset to now on
     * every call, and isLocal is set to true.
     */
    private void saveInfo()
    {
        if (claimsEntity == null)
        {
            claimsEntity = new ClaimsEntity();
        }

        claimsEntity.setPlate(et_plate.getText().toString()); //车牌
        claimsEntity.setTime(time); //时间
        claimsEntity.setAddr(address); //地址
        claimsEntity.setGps(gps);
        claimsEntity.setRt(rt);//现场
        claimsEntity.setMobile(et_phone.getText().toString()); //手机号
        claimsEntity.setSt(st); //案件状态
        claimsEntity.setRtime(DateUtil.getStringByMills(System.currentTimeMillis()));//报案时间
        claimsEntity.userid = user.userid;
        claimsEntity.isLocal = true;
    }

    /**
     * Receives the SocGenorderProtocol reply on the thread that created the activity; both
     * outcomes close the progress dialog if it is showing.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case SocGenorderProtocol.MSG_REQUEST_SUCCESS:
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                // On success, msg.obj carries the new case id as an Integer.
                int caseid = (Integer) msg.obj;
                claimsEntity.setCaseid(caseid);
                ClamisDao.setClaimsEntity(claimsEntity);

                // Deletes the local draft stored under the submitted plate, since the claim has
                // now been accepted by the server.
                ClaimsEntity claims = ClamisDao.getClaims(claimsEntity.getPlate());
                if (claims != null)
                {
                    ClamisDao.delete(claims); //已车牌号为主键，发送成功后若已存在在本地的，删除数据库
                }
                // If a resumed claim had its plate edited, the draft under its original plate is
                // removed as well.
                if (StringUtils.isValid(plate) && !claimsEntity.getPlate().equals(plate))
                {
                    ClaimsEntity claimsLocal = ClamisDao.getClaims(plate);
                    if (claimsLocal != null)
                    {
                        ClamisDao.delete(claimsLocal); //已车牌号为主键，发送成功后若已存在在本地的，删除数据库
                    }
                }

                // Photos are handed to the upload screen; isPublish keeps addData, which runs
                // again from onDestroy, from saving a draft.
                startActivity(new Intent(mContext, ClaimsPicUploadActivity.class));
                isPublish = true;
                //提交数据，交给后台发送
                finish();
                break;

            case SocGenorderProtocol.MSG_REQUEST_FAIL: //失败
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                break;
            }
        };

    };

    /*检查信息，发起赔案*/
    private void publishClaims()
    {
        //1.检查车牌号
        String plate = et_plate.getText().toString();
        // This local plate is the edited text, while the field plate still holds the resumed
        // claim's original. Checks run in form order and stop at the first failure with a toast,
        // so only one problem is reported at a time.
        if (!StringUtils.isValid(plate))
        {
            ToastUtils.showLongToast(mContext, mContext.getString(R.string.claims_check_plate));
            return;
        }

        //2.检查报案时间
        if (!StringUtils.isValid(time))
        {
            ToastUtils.showLongToast(mContext, mContext.getString(R.string.claims_check_time));
            return;
        }
        //3.检查地址
        if (!StringUtils.isValid(address))
        {
            ToastUtils.showLongToast(mContext, mContext.getString(R.string.claims_check_site));
            return;
        }
        //4.案件状态
        if (!StringUtils.isValid(tv_type.getText().toString()))
        {
            ToastUtils.showLongToast(mContext, mContext.getString(R.string.claims_check_type));
            return;
        }

        //5.电话号码
        String phone = et_phone.getText().toString();
        // The phone must be non-empty and also pass StringUtils.isMobileNO.
        if (!StringUtils.isValid(phone) || !StringUtils.isMobileNO(phone))
        {
            ToastUtils.showLongToast(mContext, mContext.getString(R.string.claims_check_phone));
            return;
        }
        // The confirmation checkbox must be ticked before anything is sent.
        if (!checkBox.isChecked())
        {
            ToastUtils.showLongToast(mContext, mContext.getString(R.string.claims_confirm_info));
            return;
        }

        // saveInfo runs before the network check, so claimsEntity is filled even when sending is
        // refused.
        saveInfo();
        if (NetWorkUtil.checkNetworkConnection(Deeper.context))
        {
            // progressDialog is inherited from BaseActivity and is dismissed by mHandler.
            progressDialog.setMessage(getString(R.string.claims_publish));
            progressDialog.show();
            // The result arrives on mHandler.
            new SocGenorderProtocol(user.userid, SocGenorderProtocol.PUT, claimsEntity, mHandler).execute();
        } else
        {
            ToastUtils.showLongToast(mContext, getString(R.string.toast_no_network));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String picPath = "";
        // Any result with code 1 is taken as a site pick carrying "site" and "gps" extras.
        if (resultCode == 1)
        {
            address = data.getStringExtra("site");
            gps = data.getStringExtra("gps");
            MyLog.d(TAG, "gps:" + gps);
            tv_site.setText(address);

        } else if (requestCode == TAKEPHOTO && data != null)
        {
            // The camera screen reports the saved file path directly.
            picPath = data.getStringExtra("path");
        } else if (requestCode == PICPHOTO)
        {
            Uri imageUri = data == null ? null : data.getData();  //图片路径

            if (imageUri == null)
            {
                return;
            }

            // The gallery Uri is resolved to a file path; a Uri that cannot be resolved is
            // ignored.
            String filePath = MediaStoreUtils.getPath(mContext, imageUri);
            if (filePath == null)
            {
                return;
            }
            // A reduced bitmap is requested with 640 by 360 as the target size, then saved as a
            // new file.
            Bitmap bitmap = BitmapUtil.getSmallBitmap(filePath, 640,
                    360);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Insurance";

            // When the Insurance folder has to be created, it is also announced to the media
            // scanner.
            if (!FileUtils.isExist(path))
            {
                FileUtils.makeDir(path);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(path));
                intent.setData(uri);
                sendBroadcast(intent);
            }
            // The file name comes from DateUtil.getNowTime() with a .jpg extension.
            picPath = path + "/" + DateUtil.getNowTime() + ".jpg";
            MyLog.d(TAG, "printTxtPath:" + picPath);
            BitmapUtil.saveBitmap(bitmap, picPath);
        }
        MyLog.d(TAG, "picPath:" + picPath);

        // Each valid path appends one new PictureTypeEntity and refreshes the count label; an
        // empty path, from a cancelled or unrecognised result, adds nothing.
        if (StringUtils.isValid(picPath))
        {
            pictureTypeEntityList.add(new PictureTypeEntity(R.drawable.tp_type_add, 14, false, 0));
            pictureTypeEntityList.get(pictureTypeEntityList.size() - 1).resetPic(picPath);
            tv_num.setText(pictureTypeEntityList.size() + "张");
        }
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling runs first; then the draft is saved and isSave is set so
        // onDestroy does not save again.
        super.onBackPressed();
        addData();
        isSave = true;
    }

    /**
     * Stores the form as a local draft unless the claim has already been published, then sets
     * result code 666 and closes the screen.
     */
    private void addData()
    {
        if (!isPublish)
        {
            saveInfo();
            if (from == 1)
            {
                // When a resumed claim's plate was edited, any record already stored under the new
                // plate is cleared first.
                if (!claimsEntity.getPlate().equals(plate))
                {
                    updateBaseData();
                }

                // Each photo is re-tagged with the current plate so it stays tied to the claim.
                for (PictureTypeEntity pictureTypeEntity : pictureTypeEntityList)
                {
                    pictureTypeEntity.setClaimPlate(claimsEntity.getPlate());
                    PictureTypeEntityDao.update(pictureTypeEntity);
                }
                // A resumed claim is updated in place; a new report instead goes through
                // updateBaseData and insert, replacing any record stored under the same plate.
                ClamisDao.update(claimsEntity);
            } else
            {
                updateBaseData();

                if (pictureTypeEntityList != null)
                {
                    PictureTypeEntityDao.updatePicList(claimsEntity, pictureTypeEntityList);//更新照片
                }

                ClamisDao.insert(claimsEntity);//添加
            }
        }
        setResult(666);
        finish();
    }

    /**
     * The plate acts as the key: an existing claim with claimsEntity's plate is deleted, together
     * with its failed-upload pictures, before the new data is written.
     */
    private void updateBaseData()
    {
        ClaimsEntity preClaims = ClamisDao.getClaims(claimsEntity.getPlate());
        if (preClaims != null)
        {
            ClamisDao.delete(preClaims); //以车牌号为主键，若本地已存在，删除旧数据
            pictureList = PictureTypeEntityDao.getFailList(claimsEntity.getPlate());
            if (pictureList != null)
            {
                PictureTypeEntityDao.deletePicList(pictureList);
            }
        }
    }
}
