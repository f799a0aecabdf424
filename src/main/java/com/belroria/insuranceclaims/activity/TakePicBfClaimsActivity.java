/*
 * Runs the pre-claim photo screen: a two-column grid of photo tiles for the current survey mode
 * (single car, multiple cars, other), where tapping a tile offers a camera shot or a gallery pick
 * and stores the resulting path on that tile. Each mode keeps its own tile list: clearStatus saves
 * the current list into the old mode's slot, then restores or rebuilds the new mode's list through
 * initData. The list normally ends with a tp_type_add tile of type 14, which isTakeOver removes
 * and re-adds while checking for missing photos, so each caller must leave that tile in place.
 * When every tile has a path, Next hands the list to PictureTypeEntityDao and opens
 * AddClaimsActivity; otherwise it opens TakePictureActivity, whose returned photos are matched
 * back to tiles by type.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.adapter.PictureListBfClaAdapter;
import com.belroria.insuranceclaims.dao.PictureTypeEntityDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照界面
 */
public class TakePicBfClaimsActivity extends BaseActivity implements View.OnClickListener, PictureListBfClaAdapter.OnItemClickListener {
    private final static String TAG = TakePicBfClaimsActivity.class.getSimpleName();
    private ImageView iv_back;
    private Context mContext;
    private TextView tv_next;

    private RecyclerView recycler;
    private PictureListBfClaAdapter listBfClaAdapter;
    /**
     * The list currently shown by the adapter, which is the same object as one of the three
     * per-mode lists below once clearStatus has stored it.
     */
    private List<PictureTypeEntity> typeEntityList;//根据不同的拍摄情况，展示不同的照片
    /**
     * Per-mode caches indexed by status 0, 1 and 2; a slot stays null until its mode has been left
     * once, which makes initData build a fresh list on the next visit.
     */
    private List<PictureTypeEntity> typeEntityListSingle,typeEntityListMultitude,typeEntityListOther;

    private LinearLayout ll_single, ll_multitude, ll_other;
    /**
     * Written by onItemClick before the picker opens and read in onActivityResult to know which
     * tile receives the picture.
     */
    private int selectPositon;//选中的条目
    private final static int TAKEPHOTO = 100;
    private final static int PICPHOTO = 200;
    private Cursor cursor;
    private int type=1003;
    /**
     * Set only when the other tab is tapped, so that a list built for that mode gets the short
     * three-tile layout; initData clears it again.
     */
    private boolean isOther=false;
    private List<PictureTypeEntity> pictureTypeEntities;
    /**
     * 查勘拍摄状态（0：单车，1：多车，2：其他）
     */
    private int status = 0;
    private String plate="";

    /**
     * Read once at creation, so a screen left open across dusk keeps the tile layout it started
     * with.
     */
    private boolean isDaytime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_take_pic_bf_claims);
        requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        mContext = this;

        isDaytime = DateUtil.isDayTime();
        // Views must be bound before initLister and initData, because both dereference them.
        initView();
        initLister();
        initData();

    }

    private void initView() {
        recycler = (RecyclerView) findViewById(R.id.recycler);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_next = (TextView) findViewById(R.id.tv_next);

        ll_single = (LinearLayout) findViewById(R.id.ll_single);
        ll_multitude = (LinearLayout) findViewById(R.id.ll_multitude);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
    }

    private void initLister() {
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        ll_single.setOnClickListener(this);
        ll_multitude.setOnClickListener(this);
        ll_other.setOnClickListener(this);
    }

    /**
     * Shows the list for the current status, building it first if that mode has none yet. Status 1
     * swaps the drawables of five tiles. In daytime, outside other mode, the list holds eight
     * tiles (types 1, 0, 2, 12, 13, 4, 3, 14); otherwise it holds three (types 1, 0, 14). On the
     * first call the adapter is created and the method returns early, skipping the reSetData call
     * and the isOther reset.
     */
    private void initData() {
        // 根据白天和黑夜，对typeEntityList的值进行调整
        if (typeEntityList == null){
            MyLog.d(TAG, "isOther:"+isOther);
            typeEntityList = new ArrayList<>();
            PictureTypeEntity pic1 = new PictureTypeEntity((1 != status) ? R.drawable.tp_type2 : R.drawable.tp_type15, 1, true, 0);
            PictureTypeEntity pic2 = new PictureTypeEntity((1 != status) ? R.drawable.tp_type1 : R.drawable.tp_type13, 0, false, 0);
            PictureTypeEntity pic3 =new PictureTypeEntity((1 != status) ? R.drawable.tp_type3 : R.drawable.tp_type14, 2, false, 0);
            PictureTypeEntity pic4 = new PictureTypeEntity(R.drawable.tp_type4, 3, false, 0);
            PictureTypeEntity pic5 = new PictureTypeEntity(R.drawable.tp_type5, 4, false, 0);
            PictureTypeEntity pic6 = new PictureTypeEntity((1 != status) ? R.drawable.tp_type16 : R.drawable.tp_type18, 12, false, 0);
            PictureTypeEntity pic7 = new PictureTypeEntity((1 != status) ? R.drawable.tp_type17 : R.drawable.tp_type19, 13, false, 0);
            PictureTypeEntity pic8 = new PictureTypeEntity(R.drawable.tp_type_add, 14, false, 0);
            typeEntityList.add(pic1);
            typeEntityList.add(pic2);
            if (isDaytime && !isOther){
                typeEntityList.add(pic3);
                typeEntityList.add(pic6);
                typeEntityList.add(pic7);
                typeEntityList.add(pic5);
                typeEntityList.add(pic4);
            }
            typeEntityList.add(pic8);
            if (listBfClaAdapter==null){
                listBfClaAdapter = new PictureListBfClaAdapter(this, typeEntityList);
                listBfClaAdapter.setOnItemClickListener(this);
                recycler.setLayoutManager(new GridLayoutManager(this, 2));
                recycler.setAdapter(listBfClaAdapter);
                return;
            }
        }
        listBfClaAdapter.reSetData(typeEntityList);
        listBfClaAdapter.notifyDataSetChanged();
        isOther = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回键
                finish();
                break;
            case R.id.ll_single:
                clearStatus(0);
                ll_single.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_blue_bg_white_stroke_left));
                break;
            case R.id.ll_multitude:
                clearStatus(1);
                ll_multitude.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_blue_bg_white_stroke_center));
                break;
            case R.id.ll_other:
                isOther = true;
                clearStatus(2);
                ll_other.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_blue_bg_white_stroke_right));
                break;
            case R.id.tv_next:
                // isTakeOver drops the trailing add tile and puts it back only when a photo is
                // missing, so the complete list is stored without that tile and onActivityResult
                // re-adds it under request 666.
                if (isTakeOver()) {
                    PictureTypeEntityDao.setPictureTypeEntityListTem(typeEntityList);
                    Intent intent = new Intent(mContext, AddClaimsActivity.class);
                    intent.putExtra("st", status);
                    startActivityForResult(intent,666);

                } else {
                    Intent intentPic = new Intent(mContext, TakePictureActivity.class);
                    intentPic.putExtra("type",1003);
                    intentPic.putExtra("status", status);
                    startActivityForResult(intentPic, 1001);
                }
                break;
        }
    }

    /**
     * 判断是否拍完必拍的照片
     */
    public boolean isTakeOver() {
        boolean isTake = true;
        typeEntityList.remove(typeEntityList.size()-1);
        for (int i = 0; i < typeEntityList.size(); i++) {
            if (StringUtils.isEmpty(typeEntityList.get(i).getPicPath())){
                isTake=false;
                typeEntityList.add(new PictureTypeEntity(R.drawable.tp_type_add, 14, false, 0));
                break;
            }
        }
        return isTake;
    }

    /**
     * Example: on single (0), tapping multitude stores the current list in typeEntityListSingle,
     * loads the null typeEntityListMultitude, and initData builds a status-1 list; tapping single
     * again restores the stored list with its photos.
     */
    public void clearStatus(int newStatus) {
        ll_single.setBackgroundDrawable(null);
        ll_multitude.setBackgroundDrawable(null);
        ll_other.setBackgroundDrawable(null);
        // The old status must be saved before status is overwritten, otherwise the photos of the
        // mode being left would be lost.
        switch (status){
            case 0:
                typeEntityListSingle = typeEntityList;
                break;
            case 1:
                typeEntityListMultitude = typeEntityList;
                break;
            case 2:
                typeEntityListOther = typeEntityList;
                break;
        }
        MyLog.d(TAG, "isOther onclick:"+isOther);
        status = newStatus;
        switch (status){
            case 0:
                typeEntityList = typeEntityListSingle;
                break;
            case 1:
                typeEntityList = typeEntityListMultitude;
                break;
            case 2:
                typeEntityList = typeEntityListOther;
                break;
        }
        initData();
    }

    /**
     * 点击照片样式的处理
     */
    @Override
    public void onItemClick(final int position) {
        MyLog.d(TAG, "position:" + position);
        selectPositon = position;
        new ActionSheetDialog(mContext).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem(mContext.getResources().getString(R.string.img_from_camera), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                startActivityForResult(new Intent(mContext, TakePictureSingleActivity.class), TAKEPHOTO);
                            }
                        })
                .addSheetItem(mContext.getResources().getString(R.string.img_from_photo), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, PICPHOTO);
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike request 1001, the result code is not checked here, only whether data was
        // returned.
        if (requestCode == TAKEPHOTO&&data!=null) {
            String picPath = data.getStringExtra("path");
            MyLog.d(TAG, "picPath:" + picPath);
            if (StringUtils.isValid(picPath)){
                typeEntityList.get(selectPositon).resetPic(picPath);
            }
            // Filling the last tile, the add tile, turns it into an extra photo and appends a
            // fresh add tile. Example: with 8 tiles, a picture at position 7 grows the list to 9,
            // with the new add tile at index 8.
            if (selectPositon == typeEntityList.size() - 1) {
                typeEntityList.add(new PictureTypeEntity(R.drawable.tp_type_add, 14, false, 0));
            }
        } else if (requestCode == PICPHOTO) {
            cursor = null;
            try {
                Uri imageUri = data.getData();// 获取系统返回的照片的Uri
                String filepath = "";
                if (!imageUri.toString().contains("storage/emulated")) {
                    String[] proj = {MediaStore.Images.Media.DATA};// 方法1
                    cursor = getContentResolver().query(imageUri, proj, null, null, null);// 方法1
                    cursor.moveToFirst();// 方法1
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);// 方法1
                    filepath = cursor.getString(column_index);// 方法1
                } else {
                    filepath = Uri.decode(data.getDataString()).substring(7);// 方法2
                }
                MyLog.d(TAG, "filepath:" + filepath);

                // The picked image is loaded through BitmapUtil and saved as a new JPEG under the
                // Insurance folder, named from DateUtil.getNowTime(), so the tile points to that
                // copy rather than to the gallery file.
                Bitmap bitmap = BitmapUtil.getSmallBitmap(filepath, 640, 360);
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insurance";
                if (!FileUtils.isExist(path)) {
                    FileUtils.makeDir(path);
                    // Only a newly created folder is announced to the media scanner.
                    scanFile(new File(path));
                }
                String picPath = path + "/" + DateUtil.getNowTime() + ".jpg";
                MyLog.d(TAG, "picPath:" + picPath);
                BitmapUtil.saveBitmap(bitmap, picPath);
                if (StringUtils.isValid(picPath)) {
                    typeEntityList.get(selectPositon).resetPic(picPath);
                }
                if (selectPositon == typeEntityList.size() - 1) {
                    typeEntityList.add(new PictureTypeEntity(R.drawable.tp_type_add, 14, false, 0));
                }
            } catch (Exception e) {
                MyLog.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null) {
                // 获取图片路径 显示图片
                pictureTypeEntities = (ArrayList<PictureTypeEntity>) data.getSerializableExtra("pic");
                if (pictureTypeEntities==null) return;
                // Only entries that carry at least one picture are applied, and each one sets its
                // last picture on the tile of the same type.
                for (PictureTypeEntity typeEntity:pictureTypeEntities) {
                    if (typeEntity.getPicList().size()>0)
                        resetData(typeEntity.getType(), typeEntity.getLastPic());
                }

            }
        }else if (requestCode==666){
            // Coming back from AddClaimsActivity restores the add tile that isTakeOver removed
            // before that screen was started.
            typeEntityList.add(new PictureTypeEntity(R.drawable.tp_type_add, 14, false, 0));
        }
        // Runs after every result: it removes the trailing add tile, and either isTakeOver re-adds
        // it when a photo is missing or this block re-adds it and sets the button text when all
        // photos are present, so the list again ends with one add tile.
        if (isTakeOver()) {
            tv_next.setText("下一步");
            typeEntityList.add(new PictureTypeEntity(R.drawable.tp_type_add, 14, false, 0));
        }
        listBfClaAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first tile whose type matches receives the path; a type not present in the current
     * list is ignored.
     */
    public void resetData(int type,String picPath){
        for (PictureTypeEntity typeEntity: typeEntityList){
            if (typeEntity.getType()==type){
                typeEntity.resetPic(picPath);
                break;
            }
        }
    }

    /**
     * Broadcasts a media-scanner scan request for the given file URI so the media provider indexes
     * it.
     */
    public void scanFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

}
