/*
 * Shows a trip activity's photos grouped by day under sticky headers, lets the user add gallery
 * pictures and edit their remarks, and uploads the newly added pictures when the screen is left.
 * Stored photos come from ActionPhotoDao in initView. Gallery picks arrive through the static
 * CalleryAdapter.mSelectedImage set, which onStart and onNewIntent read and then clear; each pick
 * becomes a local ActionPhoto built from its EXIF data and goes into both listPhotos and the
 * pending listAlbumPhotos. On back, synchronousImages queues one upload per pending photo and,
 * after confirmation, shows a progress dialog. Upload and delete protocols report to mHandler,
 * which updates the database, the lists and the shared static progress counters.
 */
package com.belroria.zijiayou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.net.task.UploadImageQueue;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.UploadImgDialog;
import com.belroria.zijiayou.adapter.AddedImagesAdapter;
import com.belroria.zijiayou.adapter.CalleryAdapter;
import com.belroria.zijiayou.dao.ActionPhotoDao;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.entity.ActionPhoto;
import com.belroria.zijiayou.protocol.OperationImageProtocol;
import com.belroria.zijiayou.protocol.UploadActionImgProtocol;
import com.belroria.zijiayou.util.BitmapUtils;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.view.SlideListView;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 描述：编辑活动图片
 */
public class AddImagesActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = AddImagesActivity.class.getSimpleName();
    private ImageView iv_action_cover, iv_car_icon, iv_add_photo;
    private AlphaImageView iv_back;
    private TextView tv_action_name, tv_start_time, tv_images_num;
    /**
     * Every photo shown on screen, stored and newly picked; passed to AddedImagesAdapter, and
     * generateHeaderId returns the same list it is given, so reassigning this field keeps the one
     * object the adapter was built with.
     */
    private List<ActionPhoto> listPhotos;
    /**
     * Picked photos not yet uploaded; stays null until the first gallery pick, and
     * synchronousImages uploads every entry still in it.
     */
    private List<ActionPhoto> listAlbumPhotos;//相册选择的照片
    private DisplayImageOptions options;
    private String zjyId, actionName, actionStime, actionEtime, actionThumb;
    private StickyListHeadersListView mListView;
    private AddedImagesAdapter mAdapter;
    /**
     * Request code used when opening AddFeelingActivity and checked again in onActivityResult.
     */
    private static final int PHOTODESCRIP = 0x10;
    private Bundle bundle;
    private UploadImageQueue uploadQueue;
    private List<ActionPhoto> nonHeaderIdList;
    private String imgid;

    /**
     * 对话框
     */
    private UploadImgDialog myDialog;
    /**
     * Static, so shared by every instance: counts upload replies, successes and failures alike,
     * against maxProgress, the number of uploads queued.
     */
    private static int curProgress;
    private static int maxProgress;
    /**
     * Slide row under the last touch-down on a list row; receives every touch event that
     * SlideListViewListener sees afterwards.
     */
    private SlideListView mFocusedItemView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_images);
        // Key for the database lookups, the adapter and both protocols on this screen.
        zjyId = getIntent().getStringExtra("zjyid");
        // The user id is turned into a string by concatenation to match the lookup's key type.
        ActionCreate actionCreate = CreateActionDao.getMyActionById(UserDao.getUser().userid + "", zjyId);
        actionName = actionCreate.name;
        actionStime = actionCreate.stime;
        actionEtime = actionCreate.etime;
        actionThumb = actionCreate.thumb;
        // The same placeholder drawable covers loading, empty address and failure, and the cover
        // is stretched to fill its view exactly.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.act_bgimage2x)
                .showImageForEmptyUri(R.drawable.act_bgimage2x)
                .showImageOnFail(R.drawable.act_bgimage2x)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        uploadQueue = new UploadImageQueue();
        initView();
    }

    /**
     * Created while the activity is built, so it runs on the main thread and its cases may change
     * views and the adapter directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //上传成功
                case ProtocolConstant.UploadActionImg_SUCCESS:
                    // Pending entries are matched by path and capture time; dropping the match
                    // keeps a later back press from uploading it again.
                    ActionPhoto actionPhoto = (ActionPhoto) msg.obj;
                    for (int i = 0; i <listAlbumPhotos.size() ; i++) {
                        ActionPhoto albumPhoto = listAlbumPhotos.get(i);
                        if(albumPhoto.imagePath.equals(actionPhoto.imagePath)&&albumPhoto.time.equals(actionPhoto.time)){
                            listAlbumPhotos.remove(i);
                        }
                    }
                    // A positive identity is taken as an existing database row and updated;
                    // otherwise the photo is inserted as new.
                    if(actionPhoto.identity > 0 ){
                        ActionPhotoDao.update(actionPhoto);
                    }else{
                        ActionPhotoDao.insert(actionPhoto);
                    }
                    // Once not local, an image change from AddFeelingActivity goes through the
                    // server-side branch of onActivityResult.
                    actionPhoto.isLocal = false;
                    mAdapter.notifyDataSetChanged();
                    // With maxProgress 3, the first two replies show "1/3" and "2/3" and the third
                    // closes the dialog.
                    curProgress = ++curProgress;
                    if(curProgress != maxProgress){
                        myDialog.setMsg(curProgress + "/" + maxProgress);
                    }else{
                        myDialog.dismiss();
                    }
                    break;
                case ProtocolConstant.UploadActionImg_FAILURE://图片上传失败
                    String errorMes = (String) msg.obj;
                    // Failures count too, so the dialog still closes after the last reply; with 2
                    // queued, one failure then one success shows "1/2" and then dismisses.
                    curProgress = ++curProgress;
                    // The dialog exists only after the user confirmed uploading at least once.
                    if(myDialog != null){
                        myDialog.setMsg(curProgress + "/" + maxProgress);
                        if(curProgress == maxProgress){
                            myDialog.dismiss();
                        }
                    }
                    ToastUtils.showStringToast(AddImagesActivity.this, errorMes);
                    break;
                case ProtocolConstant.OperationImage_SUCCESS:
                    // Only arg1 of PHOTOREMOVE deletes the photo from the database and the list; other
                    // values leave both unchanged.
                    if(msg.arg1 == OperationImageProtocol.PHOTOREMOVE){
                        ActionPhoto actPhoto = (ActionPhoto) msg.obj;
                        ActionPhotoDao.delete(actPhoto);
                        if(listPhotos != null){
                            listPhotos.remove(actPhoto);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Delete failures only show a toast; the photo stays in the list and the database.
                case ProtocolConstant.OperationImage_FAILURE:
                    ToastUtils.showStringToast(AddImagesActivity.this, "照片删除失败");

                    break;
            }
        }
    };
    /**
     * Gives each photo a header id per calendar day, numbered in the order days first appear, and
     * changes the list in place. Days A, A, B, A give ids 1, 1, 2, 1; callers pass time-sorted
     * lists so each day forms one block under its sticky header.
     */
    private List<ActionPhoto> generateHeaderId(List<ActionPhoto> nonHeaderIdList) {

        Map<String, Long> mHeaderIdMap = new HashMap<String, Long>();
        List<ActionPhoto> listActionImages;
        long mHeaderId = 1;
        String dateTime = null;
        listActionImages = nonHeaderIdList;
        for (ListIterator<ActionPhoto> iterator = nonHeaderIdList.listIterator(); iterator.hasNext(); ) {
            ActionPhoto mActionPhoto = iterator.next();
            // The day key is the part of the formatted header time before the first space.
            dateTime = DateUtil.getHeaderPhotoTime(mActionPhoto.time).split(" ")[0];
            if (!mHeaderIdMap.containsKey(dateTime)) {
                mActionPhoto.setHeaderId(mHeaderId);
                //put dateTime as headerid flag
                mHeaderIdMap.put(dateTime, Long.valueOf(mHeaderId));
                mHeaderId++;
            } else {
                mActionPhoto.setHeaderId(mHeaderIdMap.get(dateTime).longValue());
            }
        }
        return listActionImages;
    }

    /**
     * Everything after the car info check, including the adapter, listeners and photo list, is set
     * up only when CarInfoDao returns car info.
     */
    private void initView() {
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        iv_add_photo = (ImageView) findViewById(R.id.iv_add_photo);
        iv_action_cover = (ImageView) findViewById(R.id.iv_action_cover);
        iv_car_icon = (ImageView) findViewById(R.id.iv_car_icon);
        tv_action_name = (TextView) findViewById(R.id.action_name);
        tv_start_time = (TextView) findViewById(R.id.action_start_time);
        tv_images_num = (TextView) findViewById(R.id.action_images_num);

        mListView = (StickyListHeadersListView) findViewById(R.id.list_added_images);

        ImageLoader.getInstance().displayImage(actionThumb, iv_action_cover, options);

        CarInfo carInfo = CarInfoDao.getCarInfo();
        if (carInfo != null) {
            ImageLoader.getInstance().displayImage(carInfo.brandlogo, iv_car_icon);
            tv_action_name.setText(actionName);
            // Label is the start date plus an inclusive day count: daysBetween plus one, so a
            // daysBetween of 0 reads "1天".
            tv_start_time.setText(DateUtil.getPhotoIntroTime(actionStime).split(" ")[0] + "/" + ((DateUtils.daysBetween(DateUtil.getLong(actionStime), DateUtil.getLong(actionEtime)) + 1)) + "天");
            iv_back.setOnClickListener(this);
            iv_add_photo.setOnClickListener(this);

            // Forwards touches to the row being swiped; see SlideListViewListener.
            mListView.setOnTouchListener(new SlideListViewListener());//侧滑的listview触摸监听

            nonHeaderIdList = ActionPhotoDao.getActionPhotoListSort(zjyId);
            // Both branches build the adapter the same way; a null or empty result is replaced by
            // a new list so later addAll and add calls have a list to work on.
            if (nonHeaderIdList != null && nonHeaderIdList.size() > 0) {
                listPhotos = generateHeaderId(nonHeaderIdList);
                mAdapter = new AddedImagesAdapter(AddImagesActivity.this, listPhotos, mListView, mHandler);
                mAdapter.setPhotoInfo(actionStime, actionEtime, zjyId);
                mAdapter.setDelImageCallback(callback);
                mListView.setAdapter(mAdapter);
            } else {
                listPhotos = new ArrayList<ActionPhoto>();
                mAdapter = new AddedImagesAdapter(AddImagesActivity.this, listPhotos,mListView, mHandler);
                mAdapter.setPhotoInfo(actionStime, actionEtime, zjyId);
                mAdapter.setDelImageCallback(callback);
                mListView.setAdapter(mAdapter);
            }
            tv_images_num.setText(listPhotos.size() + "张");
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's fields and position are sent along so the result in
                    // onActivityResult can name the row it changed.
                    Intent intent = new Intent(AddImagesActivity.this, AddFeelingActivity.class);
                    ActionPhoto actinoPhoto = listPhotos.get(position);
                    intent.putExtra("zjyid", zjyId);
                    intent.putExtra("imgid", actinoPhoto.imgid);
                    intent.putExtra("thumb", actinoPhoto.thumb);
                    intent.putExtra("time", actinoPhoto.time);
                    intent.putExtra("position", position);
                    intent.putExtra("isLocal", actinoPhoto.isLocal);
                    intent.putExtra("imagePath", actinoPhoto.imagePath);
                    // The remark extra is added only when there is a remark to edit.
                    if (!StringUtils.isEmpty(actinoPhoto.remark)) {
                        intent.putExtra("remark", actinoPhoto.remark);
                    }
                    startActivityForResult(intent, PHOTODESCRIP);
                }
            });
        }

    }

    @Override
    protected void onStart() {
        // Picks made in AlbumActivity are kept in the static CalleryAdapter.mSelectedImage; they
        // are added here and then cleared so a later restart does not add them twice.
        super.onStart();
        //恢复从相册选择的图片数量
        if(CalleryAdapter.mSelectedImage.size()>0){
            addGalleryPhoto();
        }

        CalleryAdapter.mSelectedImage.clear();

    }

    /**
     * 从相册添加的照片
     */
    private void addGalleryPhoto() {
        // Each path becomes an ActionPhoto; unreadable files, where getImageEXIF returns null, are
        // skipped, and picks already pending, judged by ActionPhoto.equals, are not added again.
        List<ActionPhoto> newPhotos = new ArrayList<ActionPhoto>();
        for (String picturePath : CalleryAdapter.mSelectedImage) {
            ActionPhoto actionPhoto = getImageEXIF(picturePath);
            if (actionPhoto == null) {
                continue;
            }

            if (listAlbumPhotos != null) {
                if (!listAlbumPhotos.contains(actionPhoto)) {
                    listAlbumPhotos.add(actionPhoto);
                    newPhotos.add(actionPhoto);
                }
            } else {
                listAlbumPhotos = new ArrayList<ActionPhoto>();
                listAlbumPhotos.add(actionPhoto);
                newPhotos.add(actionPhoto);
            }

        }
        // New photos are appended, the whole list re-sorted and regrouped so each lands under its
        // day's header.
        listPhotos.addAll(newPhotos);
        Collections.sort(listPhotos);
        listPhotos = generateHeaderId(listPhotos);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a local photo from a file: the time comes from the EXIF DateTime tag, or the file's
     * modified time when that tag is absent. GPS becomes "lat,lng" via BitmapUtils.transformCoord
     * only when both EXIF coordinates are present, otherwise an empty string. Returns null only
     * when ExifInterface throws IOException.
     */
    private ActionPhoto getImageEXIF(String picturePath) {
        ActionPhoto actionPhoto = null;
        try {
            ExifInterface exifInterface = new ExifInterface(picturePath);
            String image_time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            String gps_latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String gps_longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            actionPhoto = new ActionPhoto();
            if (image_time != null) {
                actionPhoto.time = DateUtil.getPhotoTime(image_time);
            } else {
                actionPhoto.time = DateUtils.getModifiedTime(picturePath);
            }
            if(!StringUtils.isEmpty(gps_latitude)&&!StringUtils.isEmpty(gps_longitude)){
                actionPhoto.gps = BitmapUtils.transformCoord(gps_latitude) + "," + BitmapUtils.transformCoord(gps_longitude);
            }else {
                actionPhoto.gps = "";
            }
            actionPhoto.zjyid = zjyId;
            actionPhoto.l_time = DateUtil.getLong(actionPhoto.time);//照片时间的时间戳
            actionPhoto.imagePath = picturePath;
            // Marks the photo as not uploaded; mHandler clears this after a successful upload.
            actionPhoto.isLocal = true;

        } catch (IOException e) {
            e.printStackTrace();
            MyLog.printStackTrace(e);
        }
        return actionPhoto;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(CalleryAdapter.mSelectedImage.size()>0){
            addGalleryPhoto();
        }
        CalleryAdapter.mSelectedImage.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
               synchronousImages();
                break;
            case R.id.iv_add_photo:
                // The album screen opens only when external storage is mounted; otherwise a toast
                // says no storage card was found.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(this, AlbumActivity.class);
                    intent.putExtra("zjyid",zjyId);
                    startActivity(intent);
                } else {
                    ToastUtils.showStringToast(this, "您的手机没有发现储存卡。");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTODESCRIP) {
            // PHOTODESCRIP means only the remark changed. An index of -1 means there is no row to
            // update.
            if (resultCode == AddFeelingActivity.PHOTODESCRIP) {
                bundle = data.getExtras();
                int position = bundle.getInt("index");
                String remark = bundle.getString("remark");
                if (position != -1) {
                    ActionPhoto actionPhoto = listPhotos.get(position);
                    if (!StringUtils.isEmpty(remark)) {
                        actionPhoto.remark = remark;
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else if(resultCode == AddFeelingActivity.PHOTOCHANGED){
                bundle = data.getExtras();
                int position = bundle.getInt("index");
                if (position != -1) {
                    ActionPhoto actPhoto = listPhotos.get(position);
                    //如果图片还没上传，则更新本地列表
                    if (actPhoto.isLocal) {
                        // The replacement file's EXIF data builds a new photo that takes the old
                        // one's place in both lists and keeps the returned remark; the list is
                        // then re-sorted and regrouped.
                        ActionPhoto actionPhoto = getImageEXIF(bundle.getString("imagePath"));
                        if (actionPhoto != null) {
                            listPhotos.remove(actPhoto);
                            listAlbumPhotos.remove(actPhoto);
                            listAlbumPhotos.add(actionPhoto);
                            mAdapter.notifyDataSetChanged();
                            actionPhoto.remark = bundle.getString("remark");
                            listPhotos.add(actionPhoto);
                            Collections.sort(listPhotos);
                            listPhotos = generateHeaderId(listPhotos);
                        }
                        //已经上传的图片，则修改服务器端 数据
                    }else{
                        String imgid = bundle.getString("phoid");
                        // Asks the server to remove the old photo; on success mHandler deletes it
                        // from the database and from listPhotos.
                        OperationImageProtocol operationImage = new OperationImageProtocol(OperationImageProtocol.PHOTOREMOVE, zjyId, actPhoto.imgid, null, mHandler);
                        operationImage.setActionPhoto(actPhoto);
                        operationImage.execute();
                        //重新获取此条 照片数据
                        ActionPhoto actionPhoto = ActionPhotoDao.getPhotoById(imgid, zjyId);
                        listPhotos.add(actionPhoto);
                        Collections.sort(listPhotos);
                        listPhotos = generateHeaderId(listPhotos);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**同步数据*/
    private void synchronousImages(){
        if (!CommonUtils.hasNetWork(this)) {
           this.finish();
        } else {
            if(listAlbumPhotos != null && listAlbumPhotos.size() > 0){
                for (int i = 0; i <listAlbumPhotos.size() ; i++) {
                    ActionPhoto actionPhoto = listAlbumPhotos.get(i);
                    // Each pending photo is queued as a PHOTOAPPEND upload to
                    // ActionAddActivity.uploadUrl, reporting back to mHandler.
                    uploadQueue.addQueue(new UploadActionImgProtocol(UploadActionImgProtocol.PHOTOAPPEND, zjyId, ActionAddActivity.uploadUrl, actionPhoto, mHandler));
                }
                // The dialog counts replies against this total.
                maxProgress = listAlbumPhotos.size();

                // The check is on the queue class's static work queue rather than on this
                // instance.
                if(!UploadImageQueue.sWorkQueue.isEmpty()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle("提示:");
                    builder.setMessage("是否保存修改，未保存的图片信息将会丢失。");
                    // Confirming creates the progress dialog on first use and reuses it
                    // afterwards, then starts the queue.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(myDialog==null){
                                myDialog = new UploadImgDialog(AddImagesActivity.this);
                                showUploadDialog();
                            }else{
                                showUploadDialog();
                            }
                            uploadQueue.start();
                        }
                    });
                    // Declining closes the screen without uploading; onDestroy then stops and
                    // clears the queue.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                           finish();
                        }
                    });
                     AlertDialog alertDialog = builder.create();
                    // Not cancelable, so the user must pick one of the two buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                }else{
                    finish();
                }

            }else{
                this.finish();
            }
        }
    }
    private void showUploadDialog() {
        // The counter is reset before display so each run starts at "0/" plus the number queued.
        curProgress = 0;
        myDialog.builder().setMsg(curProgress + "/" + maxProgress);
        myDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stops the queue, drops the uploads not yet sent (the next back queues the
                // still-local photos again) and resets the counter; an upload already running still
                // finishes and its reply is handled as usual. The dialog's own dismissal is left
                // to the UploadImgDialog button handling.
                uploadQueue.stop();
                uploadQueue.clear();
                curProgress = 0;
            }
        });
        myDialog.show();
    }


    /**
     * Back goes through synchronousImages instead of closing at once; since super is not called,
     * the screen closes only when synchronousImages calls finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            synchronousImages();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the list also empties what the adapter shows, since it holds the same list.
        if(listPhotos!=null){
            listPhotos.clear();
            listPhotos = null;
        }
        if(uploadQueue!=null){
            // Stopped before clearing so no queued upload posts results to a destroyed screen's
            // handler after this point (one already running still does).
            uploadQueue.stop();
            uploadQueue.clear();
            uploadQueue = null;
        }
    }
    /**
     * Given to the adapter; when a photo is deleted there, its pending entry, matched by path and
     * capture time, is dropped so it is not uploaded.
     */
    DelImageCallback callback=new DelImageCallback() {
        @Override
        public void delImage(ActionPhoto actionPhoto) {
            for (int i = 0; i <listAlbumPhotos.size() ; i++) {
                ActionPhoto albumPhoto = listAlbumPhotos.get(i);
                if(albumPhoto.imagePath.equals(actionPhoto.imagePath)&&albumPhoto.time.equals(actionPhoto.time)){
                    listAlbumPhotos.remove(i);
                }
            }
        }
    };
    /**
     * On touch-down, finds the row under the finger in the list wrapped by
     * StickyListHeadersListView and remembers its slideView. Every event, the down included, is
     * then forwarded to that view. A touch-down outside any row keeps the earlier view. Returning
     * false leaves the list's own scrolling and clicks working.
     */
    class SlideListViewListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ListView mListView = ((StickyListHeadersListView) v).getWrappedList();
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int position = mListView.pointToPosition(x, y);
                    if (position != AdapterView.INVALID_POSITION) {
                        ActionPhoto data = (ActionPhoto) mListView.getItemAtPosition(position);
                        mFocusedItemView = data.slideView;
                    }
                    break;
            }
            if (mFocusedItemView != null)
                mFocusedItemView.onRequireTouchEvent(event);
            return false;
        }
    }
    /**
     * Lets the adapter tell the screen which photo it deleted.
     */
    public interface DelImageCallback {
        public void delImage(ActionPhoto actionPhoto);
    }
}
