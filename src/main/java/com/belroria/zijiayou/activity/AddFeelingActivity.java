/*
 * Lets the user write a description for one trip photo and optionally swap the picture, then hands
 * the outcome back to the calling screen as a result. The photo arrives through Intent extras, as
 * a local file path or a remote thumbnail URL depending on isLocal. Saving takes one of three
 * paths: a describe-only update, a local swap returned without upload, or EXIF extraction on a
 * background executor followed by an upload whose replies come back through mHandler. Each path
 * that succeeds sets a result and closes the screen 300 ms later via the FINISHED message.
 */
package com.belroria.zijiayou.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.zijiayou.dao.ActionPhotoDao;
import com.belroria.zijiayou.entity.ActionPhoto;
import com.belroria.zijiayou.protocol.OperationImageProtocol;
import com.belroria.zijiayou.protocol.UploadActionImgProtocol;
import com.belroria.zijiayou.util.BitmapUtils;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.IOException;

/**
 * 添加图片感想
 *
 */
public class AddFeelingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddFeelingActivity.class.getSimpleName();
    private AlphaImageView iv_back;
    private TextView tv_add_feel;
    private ImageView iv_action_image;
    private TextView tv_change_image;
    private TextView tv_image_data;
    private TextView tv_image_time;
    private EditText et_image_intro;
    private String zjyId;
    private String imgid;
    private String imageThumb;
    private String imageTime;
    private String imagePath;
    /**
     * Index of the photo in the caller's list, -1 if not supplied; echoed back as the index extra.
     */
    private int position;
    /**
     * Path of a newly picked gallery image; stays null until onActivityResult fills it, and its
     * presence decides the save path in onClick.
     */
    private String picturePath;
    private String remark;

    /**
     * Result codes sent to the caller: PHOTODESCRIP when only the description changed,
     * PHOTOCHANGED when the picture did.
     */
    public static final int PHOTODESCRIP = 17;
    public static final int PHOTOCHANGED = 18;
    /**
     * Message code for mHandler that finishes the activity.
     */
    public final int FINISHED = 19;
    private DisplayImageOptions options;
    private boolean isLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feel);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.act_bgimage2x)
                .showImageForEmptyUri(R.drawable.act_bgimage2x).showImageOnFail(R.drawable.act_bgimage2x)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        initView();
    }

    private void initView() {
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        tv_add_feel = (TextView) findViewById(R.id.tv_add_feel);
        iv_action_image = (ImageView) findViewById(R.id.iv_action_image);
        tv_change_image = (TextView) findViewById(R.id.tv_change_image);
        tv_image_data = (TextView) findViewById(R.id.tv_image_data);
        tv_image_time = (TextView) findViewById(R.id.tv_image_time);
        et_image_intro = (EditText) findViewById(R.id.et_image_intro);

        zjyId = getIntent().getStringExtra("zjyid");
        imgid = getIntent().getStringExtra("imgid");
        imageThumb = getIntent().getStringExtra("thumb");
        imageTime = getIntent().getStringExtra("time");
        position = getIntent().getIntExtra("position", -1);
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        imagePath = getIntent().getStringExtra("imagePath");
        String msgStr = getIntent().getStringExtra("remark");
        if (isLocal) {
            iv_action_image.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getInstance().displayImage("file://" + imagePath, iv_action_image, options);
                }
            });

        } else {
            iv_action_image.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getInstance().displayImage(imageThumb, iv_action_image, options);
                }
            });
        }
        if (!StringUtils.isEmpty(msgStr)) {
            et_image_intro.setText(msgStr);
        }
        // The formatted time must contain a space: the part before it goes to the date field and
        // the part after it to the time field.
        String photo_time = DateUtil.getPhotoIntroTime(imageTime);
        tv_image_data.setText(photo_time.split(" ")[0]);
        tv_image_time.setText(photo_time.split(" ")[1]);

        iv_back.setOnClickListener(this);
        tv_add_feel.setOnClickListener(this);
        tv_change_image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_feel:
                // Checked first, so without a network no result is set and nothing is sent.
                if (!CommonUtils.hasNetWork(this)) {
                    ToastUtils.showStringToast(Deeper.context, "网络不可用，请检查您的网络连接。");
                    return;
                }
                remark = et_image_intro.getText().toString();
                if (!StringUtils.isEmpty(remark)) {
                    // A missing trip id, upload URL or newly picked path means no picture swap, so
                    // only the description is saved; e.g. the user edited the text but never
                    // opened the gallery, so picturePath is still empty.
                    if (StringUtils.isEmpty(zjyId) || StringUtils.isEmpty(ActionAddActivity.uploadUrl) || StringUtils.isEmpty(picturePath)) {
                        // For a local photo no request is sent; the description only returns to
                        // the caller.
                        if (!isLocal) {
                            new OperationImageProtocol(OperationImageProtocol.DESCRIBEMODIFY, zjyId, imgid, remark, mHandler).execute();
                        }
                        intent = new Intent();
                        intent.putExtra("remark", remark);
                        intent.putExtra("index", position);
                        setResult(PHOTODESCRIP, intent);
                        mHandler.sendEmptyMessageDelayed(FINISHED, 300);
                    } else if (isLocal) {
                        intent = new Intent();
                        intent.putExtra("index", position);
                        intent.putExtra("remark", remark);
                        intent.putExtra("imagePath", picturePath);
                        setResult(PHOTOCHANGED, intent);
                        mHandler.sendEmptyMessageDelayed(FINISHED, 300);
                    } else {
                        // EXIF reading works on the file and runs on the shared executor; results
                        // reach the main thread only through mHandler messages.
                        Deeper.exec.execute(new Runnable() {
                            @Override
                            public void run() {
                                ActionPhoto actionPhoto = getImageEXIF(picturePath);
                                // A null photo means the EXIF read failed, reported as an upload
                                // failure with no error text.
                                if (actionPhoto == null) {
                                    mHandler.sendEmptyMessage(ProtocolConstant.UploadActionImg_FAILURE);
                                    return;
                                }
                                // Uploads the picked image as an appended photo of this trip to
                                // the URL held in ActionAddActivity.uploadUrl.
                                new UploadActionImgProtocol(UploadActionImgProtocol.PHOTOAPPEND, zjyId, ActionAddActivity.uploadUrl, actionPhoto, mHandler).execute();
                            }
                        });
                    }
                } else {
                    ToastUtils.showStringToast(this, "请添加照片的描述信息。");
                }
                break;
            case R.id.tv_change_image:
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 is matched in onActivityResult.
                startActivityForResult(i, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the gallery pick started with request code 2 that returned data.
        if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // picturePath keeps its previous value if the row is empty or the DATA column is
                // absent.
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    picturePath = cursor.getString(columnIndex);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                cursor.close();
            }
            // The preview switches to the picked file at once; nothing is saved until the save
            // button is pressed.
            ImageLoader.getInstance().displayImage("file://" + picturePath, iv_action_image, options);
        }
    }

    /**
     * Created on the main thread, so it receives replies from both protocols and the delayed
     * FINISHED message there.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtocolConstant.UploadActionImg_SUCCESS:
                    ActionPhoto actionPhoto = (ActionPhoto) msg.obj;
                    // After upload the new photo has a server imgid, so the description is sent
                    // for that id and the photo is stored through ActionPhotoDao.
                    if (!StringUtils.isEmpty(remark)) {
                        new OperationImageProtocol(OperationImageProtocol.DESCRIBEMODIFY, zjyId, actionPhoto.imgid, remark, mHandler).execute();
                        ActionPhotoDao.insert(actionPhoto);
                    }
                    // This result carries the new photo id as phoid instead of a path or remark.
                    Intent intent = new Intent();
                    intent.putExtra("index", position);
                    intent.putExtra("phoid", actionPhoto.imgid);
                    setResult(PHOTOCHANGED, intent);
                    mHandler.sendEmptyMessageDelayed(FINISHED, 300);

                    break;
                case ProtocolConstant.UploadActionImg_FAILURE:
                    String errorMsg = (String) msg.obj;
                    if (!StringUtils.isEmpty(errorMsg)) {
                        ToastUtils.showStringToast(Deeper.context, "添加图片失败，" + errorMsg);
                    } else {
                        ToastUtils.showStringToast(Deeper.context, "添加失败，请稍后重试。");
                    }
                    break;
                case ProtocolConstant.OperationImage_FAILURE:
                    int error_type = msg.arg1;
                    // Only error type 1 is shown to the user; other failure types pass silently.
                    if (error_type == 1) {
                        ToastUtils.showStringToast(Deeper.context, "操作失败，请重试。");
                    }
                    break;
                case ProtocolConstant.OperationImage_SUCCESS:
                    // When arg1 is DESCRIBEMODIFY, the stored photo's remark is updated to match what
                    // was sent.
                    int type = msg.arg1;
                    if (type == OperationImageProtocol.DESCRIBEMODIFY) {
                        String imgid = (String) msg.obj;
                        ActionPhoto actionPhoto1 = ActionPhotoDao.getPhotoById(imgid, zjyId);
                        if (!StringUtils.isEmpty(remark)) {
                            actionPhoto1.remark = remark;
                            ActionPhotoDao.update(actionPhoto1);
                        }

                    }
                    break;
                case FINISHED:
                    finish();
                    break;
            }
        }
    };

    /**
     * Builds an upload record from the image file's EXIF data, or returns null if the file cannot
     * be read.
     */
    private ActionPhoto getImageEXIF(String picturePath) {
        ActionPhoto actionPhoto = null;
        try {
            ExifInterface exifInterface = new ExifInterface(picturePath);
            String image_time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            String gps_latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String gps_longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            actionPhoto = new ActionPhoto();
            // Falls back to the file's modification time when the EXIF has no capture time.
            if (image_time != null) {
                actionPhoto.time = DateUtil.getPhotoTime(image_time);
            } else {
                actionPhoto.time = DateUtils.getModifiedTime(picturePath);
            }
            // GPS is stored as converted latitude, a comma, then converted longitude, only when
            // both tags exist; otherwise it is an empty string.
            if (!StringUtils.isEmpty(gps_latitude) && !StringUtils.isEmpty(gps_longitude)) {
                actionPhoto.gps = BitmapUtils.transformCoord(gps_latitude) + "," + BitmapUtils.transformCoord(gps_longitude);
            } else {
                actionPhoto.gps = "";
            }
            actionPhoto.zjyid = zjyId;
            actionPhoto.imagePath = picturePath;
            // l_time is derived from the already formatted time string, so both time sources
            // produce it.
            actionPhoto.l_time = DateUtil.getLong(actionPhoto.time);
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.printStackTrace(e);
        }
        return actionPhoto;
    }
}
