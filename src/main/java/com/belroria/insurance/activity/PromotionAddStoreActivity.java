/*
 * Collects a store's contact details, address and two photos, a front photo and a promotion photo,
 * then applies for a promotion code. Each photo comes from a chooser dialog that starts the camera
 * or the gallery. onActivityResult turns the result into a file path and puts it in frontPic or
 * promotionPic, according to curSelectPic. Submitting runs checkData, then fetches an upload URL
 * with GetServerUrlProtocol and uploads both photos. Once two upload results are in images, it
 * builds a PromotionEntity and sends it with ApplyTdCodeProtocol. Every protocol reply arrives
 * through mHandler, which also closes the progress dialog and, on success, opens
 * PromotionBaseInfoActivity.
 */
package com.belroria.insurance.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.PromotionEntity;
import com.belroria.insurance.protocol.ApplyTdCodeProtocol;
import com.belroria.insurance.protocol.UploadFilesProtocol;
import com.belroria.insurance.view.TransferDialog;
import com.belroria.zijiayou.photo.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 推广-完善店铺信息
 */

public class PromotionAddStoreActivity extends BaseActivity implements View.OnClickListener{
    private final static String TAG="PromotionAddStoreActivity";
    private Context mContext;

    private ImageView iv_back;//返回
    private ImageView iv_arrow;//箭头
    private TextView tv_submit;//提交
    private TextView tv_store_num;//店铺编号
    private EditText et_name;//姓名
    private EditText et_phone;//手机号
    private EditText et_store_name;//店铺名称
    private EditText et_store_site;//店铺所在城市
    private EditText et_store_site_detail;//店铺地址详述
    private ImageView iv_front_pic;//门店前台照
    private ImageView iv_promotion_pic;//推广现场照
    private LinearLayout ll_transfer;//获取图片布局
    private LinearLayout ll_transfer_promotion;

    private File frontPic;//门面照
    private File promotionPic;//推广照

    /**
     * Set by the two photo-area clicks before the chooser opens. onActivityResult reads it to pick
     * the slot for the new photo, and any value other than FRONT goes to the promotion slot.
     */
    private int curSelectPic;//当前选择的图片1为门面照，2为推广照

    private String url;

    private static final int FRONT=1;//门面照
    private static final int PUBLICITY=2;//推广照

    /**
     * Upload results for the current submission, one entry per successful upload in the order the
     * success messages arrive; reaching two entries triggers the apply request.
     */
    private List<PromotionEntity.Image> images;

    private TransferDialog transferDialog;
    /**
     * name through storeDetailSite are copied from the inputs by checkData and read later by
     * setData, so checkData must run before setData.
     */
    private String name;
    private String phone;
    private String storeName;
    private String storeSite;
    private String storeDetailSite;
    private int cid;
    private PromotionEntity promotionEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insurance_pro_baseinfo);
        // Storage and camera permissions are requested up front with request code 1, before the
        // camera or gallery can be used.
        requestPermission(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA }, 1);
        mContext=this;
        // Falls back to 0 when the starting intent has no "cid" extra; the value is shown as the
        // store number and sent in the entity.
        cid=getIntent().getIntExtra("cid",0);
        initView();
        images=new ArrayList<>();
        transferDialog=new TransferDialog(mContext,this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_arrow= (ImageView) findViewById(R.id.iv_arrow);
        tv_submit= (TextView) findViewById(R.id.tv_submit);
        tv_store_num= (TextView) findViewById(R.id.tv_store_num);
        et_name= (EditText) findViewById(R.id.et_name);
        et_phone= (EditText) findViewById(R.id.et_phone);
        et_store_name= (EditText) findViewById(R.id.et_store_name);
        et_store_site= (EditText) findViewById(R.id.et_store_site);
        et_store_site_detail= (EditText) findViewById(R.id.et_store_site_detail);
        iv_front_pic= (ImageView) findViewById(R.id.iv_front_pic);
        iv_promotion_pic= (ImageView) findViewById(R.id.iv_promotion_pic);
        ll_transfer= (LinearLayout) findViewById(R.id.ll_transfer);
        ll_transfer_promotion= (LinearLayout) findViewById(R.id.ll_transfer_promotion);
        ll_transfer.setOnClickListener(this);
        ll_transfer_promotion.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_arrow.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        tv_store_num.setText(cid+"");

    }

    /**
     * 显示获取图片方式选择dialog
     */
    private void showTransferDialog() {
        // Rebuilds the dialog if the field is null, so the chooser can always be shown.
        if (transferDialog==null){
            transferDialog=new TransferDialog(mContext,this);
        }
        transferDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // When validation fails, checkData has already shown the matching toast, so
                // nothing more happens here.
                if (checkData()){
                    if (CommonUtils.hasNetWork(mContext)) {
                        // The URL reply comes back to mHandler. The progress dialog cannot be
                        // cancelled and stays up until a failure or the apply result closes it.
                        new GetServerUrlProtocol(79,mHandler).execute();
                        progressDialog
                                .setMessage(getString(R.string.square_diglog_text));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } else {
                        ToastUtils.showStringToast(mContext, getString(R.string.square_list_no_network));
                    }
                }
                break;
            case R.id.iv_arrow:
                startActivityForResult(new Intent(mContext,InsuranceAddressSelectActivity.class),REQUEST_ADDRESS_CODE);
                break;
            case R.id.ll_transfer://添加门面照
                curSelectPic=FRONT;
                showTransferDialog();
                break;
            case R.id.ll_transfer_promotion://获取推广现场图片
                curSelectPic=PUBLICITY;
                showTransferDialog();
                break;
            // These three cases handle the chooser dialog's buttons, and each closes the dialog
            // after its action.
            case R.id.tv_photo://本地图片库
                Intent pphotoIntent = new Intent(Intent.ACTION_PICK);
                pphotoIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 marks a gallery pick in onActivityResult.
                startActivityForResult(pphotoIntent, 2);
                transferDialog.disMiss();
                break;
            case R.id.tv_cancel://取消
                transferDialog.disMiss();
                break;
            case R.id.tv_take_pic://拍照
                File savePath = new File(Constant.PIC_IMAGE);
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                if (FileUtils.isExternalStorageAvailable()) {
                    // A new file named after the current milliseconds is created empty before the
                    // camera starts. onActivityResult then uses a non-zero length to tell whether
                    // the camera wrote to it. If createNewFile fails, a toast shows but the camera
                    // is still launched.
                    takePhotoFile = new File(Constant.PIC_IMAGE, System.currentTimeMillis() + ".jpg");
                    takePhotoFile.delete();
                    if (!takePhotoFile.exists()) {
                        try {
                            takePhotoFile.createNewFile();
                        } catch (IOException e) {
                            MyLog.printStackTrace(e);
                            ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_photo_error));
                        }
                    }
                    Intent takePicIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                    // Request code 1 marks a camera capture in onActivityResult.
                    startActivityForResult(takePicIntent, 1);
                } else {
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_photo_sd));
                }

                transferDialog.disMiss();
                break;
        }
    }
    /**
     * Kept as a field so onActivityResult can find the file the camera was told to write.
     */
    private File takePhotoFile;
    private final int REQUEST_ADDRESS_CODE=101;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than an address result goes to the photo handling, and resultCode is
        // not checked there. A cancelled capture leaves an empty file and a cancelled pick has no
        // data, so filepath stays empty, the error toast shows and any earlier photo is kept.
        if (requestCode==REQUEST_ADDRESS_CODE && resultCode==RESULT_OK){
            et_store_site.setText(data.getStringExtra("title"));
            et_store_site_detail.setText(data.getStringExtra("address"));
        }else if (requestCode!=REQUEST_ADDRESS_CODE){
            String filepath = "";
            switch (requestCode) {
                case 1:
                    if (takePhotoFile!=null && takePhotoFile.length()>0){
                        filepath = takePhotoFile.getPath();
                    }
                    break;
                case 2:
                    Cursor cursor = null;
                    try {
                        Uri imageUri = data.getData();
                        if (!(imageUri.toString().contains("storage/emulated"))) {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // Reads the DATA column from the first row of the query result.
                            cursor = getContentResolver().query(imageUri, proj, null, null, null);
                            cursor.moveToFirst();
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            filepath = cursor.getString(column_index);
                        } else {//去除 file:// 前缀
                            filepath = data.getDataString();
                            filepath = Uri.decode(filepath);
                            filepath = filepath.substring(7);
                        }
                    } catch (Exception e) {
                        MyLog.printStackTrace(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                default:
                    break;
            }
            if (!StringUtils.isValid(filepath)) {
                ToastUtils.showStringToast(mContext, mContext.getString(R.string.promotion_baseinfo_pic_error));
            }else{
                // A new photo replaces the earlier File for the same slot, and the preview
                // switches to centre-crop scaling.
                if (curSelectPic==FRONT){
                    ImageLoader.getInstance().loadImage(filepath,iv_front_pic);
                    iv_front_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frontPic=new File(filepath);
                }else{
                    ImageLoader.getInstance().loadImage(filepath,iv_promotion_pic);
                    iv_promotion_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    promotionPic=new File(filepath);
                }
            }
        }


    }
    /**
     * 校验信息
     */
    public boolean checkData(){
        // Checks run in a fixed order, and the first failing check shows its toast and returns
        // false, so only one message shows at a time. The phone must be non-empty and also pass
        // isMobileNO. The photos only need non-null Files.
        boolean result=false;
        name=et_name.getText().toString();
        phone=et_phone.getText().toString();
        storeName=et_store_name.getText().toString();
        storeSite=et_store_site.getText().toString();
        storeDetailSite=et_store_site_detail.getText().toString();

        if (!StringUtils.isValid(name)){
            ToastUtils.showStringToast(mContext,mContext.getString(R.string.promotion_baseinfo_empty_name));
        }else if (!StringUtils.isValid(phone)){
            ToastUtils.showStringToast(mContext,mContext.getString(R.string.promotion_baseinfo_empty_phone));
        }else if (!StringUtils.isMobileNO(phone)){
            ToastUtils.showStringToast(mContext,mContext.getString(R.string.insurance_input_correct_phonenum));
        }else if (!StringUtils.isValid(storeName)){
            ToastUtils.showStringToast(mContext,mContext.getString(R.string.promotion_baseinfo_empty_store_name));
        }else if (!StringUtils.isValid(storeSite)){
            ToastUtils.showStringToast(mContext,mContext.getString(R.string.promotion_baseinfo_empty_store_site));
        }else if (!StringUtils.isValid(storeDetailSite)){
            ToastUtils.showStringToast(mContext,mContext.getString(R.string.promotion_baseinfo_empty_store_site_detail));
        }else if (frontPic==null){
            ToastUtils.showStringToast(mContext,mContext.getString(R.string.promotion_baseinfo_empty_front_pic));
        }else if (promotionPic==null){
            ToastUtils.showStringToast(mContext,mContext.getString(R.string.promotion_baseinfo_empty_promotion_pic));
        }else{
            result=true;
        }

        return result;
    }

    /**
     * 设置数据
     */
    public void setData(){
        // Builds the entity from cid and the values cached by checkData; the fifth constructor
        // argument is passed as null.
        promotionEntity=new PromotionEntity(cid,phone,name,storeName,null,storeSite,storeDetailSite);
    }

    /**
     * Created on the main thread, so replies from the protocols are handled there and can update
     * views and dialogs directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetServerUrlProtocol.MSG_REQUEST_FAIL://获取服务器地址失败
                    ToastUtils.showStringToast(mContext, getString(R.string.square_get_url_fail));
                    progressDialog.dismiss();
                    break;
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
                    url= (String) msg.obj;
                    MyLog.d(TAG,"url: "+url);
                    // Clears results left by an earlier failed attempt, so the count of two below
                    // refers only to this round's uploads.
                    images.clear();
                    // Both uploads start back to back, and each one reports its own SUCCESS or
                    // FAIL message.
                    new UploadFilesProtocol(url, UploadFilesProtocol.TYPE_APP,frontPic, mHandler).execute();
                    new UploadFilesProtocol(url, UploadFilesProtocol.TYPE_APP, promotionPic,mHandler).execute();
                    break;
                case UploadFilesProtocol.SUCCESS://上传文件成功
                    Bundle bundle= (Bundle) msg.obj;
                    String cloudUrl=bundle.getString("cloudUrl");
                    String md5=bundle.getString("md5");
                    PromotionEntity.Image image=new PromotionEntity.Image(cloudUrl,md5);
                    images.add(image);
                    // Only the second success message builds the entity and sends the apply
                    // request, with the current user id converted to text.
                    if (images.size()>=2){
                        setData();
                        new ApplyTdCodeProtocol(Deeper.curLoginUserId + "",promotionEntity,images,mHandler).execute();
                    }
                    break;
                case UploadFilesProtocol.FAIL://上传文件失败
                    // images is not cleared here. If one upload fails and the other succeeds, the
                    // count stays below two and no apply request is sent; the next submit clears
                    // the list.
                    ToastUtils.showStringToast(mContext,mContext.getString(R.string.promotion_baseinfo_pic_fail));
                    if (progressDialog != null&& progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case ApplyTdCodeProtocol.SUCCESS://申请推广码成功
                    if (progressDialog != null&& progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    images.clear();
                    ToastUtils.showStringToast(mContext, getString(R.string.promotion_baseinfo_apply_success));
                    // The form activity finishes after opening the detail page, so back does not
                    // return to the submitted form.
                    startActivity(new Intent(mContext,PromotionBaseInfoActivity.class));
                    finish();
                    break;
                case ApplyTdCodeProtocol.FAIL://申请推广码失败
                    images.clear();
                    ToastUtils.showStringToast(mContext, getString(R.string.promotion_baseinfo_apply_fail));
                    if (progressDialog != null&& progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

}
