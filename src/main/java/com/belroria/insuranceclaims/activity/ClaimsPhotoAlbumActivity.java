/*
 * Shows the current claim's stored photos in a two-column grid, with loaded entries first and
 * failed ones after, and re-uploads failed photos one at a time. onCreate loads the claim from
 * ClamisDao and sets up nothing when there is none. initData fills pictureSuccessList, which backs
 * both the adapter and picList, the path list handed to the large-picture viewer. Tapping a failed
 * photo or the upload-all button fills the pictureTypeEntityList queue. uploadNextImage sends the
 * head of the queue through UploadImageProtocol while the handler runs a timeout watchdog, and
 * each SUCCESS or FAIL reply saves the status, drops the head and moves on; an empty queue reloads
 * the grid through initData.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.adapter.ClaimsPhotoAlbumAdapter;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.dao.PictureTypeEntityDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.protocol.UploadImageProtocol;

import java.util.ArrayList;
import java.util.List;

public class ClaimsPhotoAlbumActivity extends BaseActivity implements View.OnClickListener, ClaimsPhotoAlbumAdapter.OnItemClickListener {

    private static final String TAG = ClaimsPhotoAlbumActivity.class.getSimpleName();
    private Context mContext;

    private ImageView iv_back;
    private RecyclerView recycler;

    // 待上传的图片
    private List<PictureTypeEntity> pictureTypeEntityList = new ArrayList<>();

    // 已经成功上传的
    private List<PictureTypeEntity> pictureSuccessList = new ArrayList<>();

    // 已经失败上传的
    private List<PictureTypeEntity> pictureFailList;
    // 图片路径
    private ArrayList<String> picList = new ArrayList<>();

    /**
     * Copied from the claim in onCreate. A value of 0 makes initData read failures by plate and
     * makes onItemClick refuse uploads.
     */
    private int caseId;

    private ClaimsPhotoAlbumAdapter claimsPhotoAlbumAdapter;
    private ClaimsEntity claimsEntity;

    // 流水号，随机生成
    private int picSerNum;

    private User user;
    private int userID = 0;

    // 上传的类型
    private PictureTypeEntity pictureTypeEntity;


    private TextView tv_upload_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        mContext = this;
        claimsEntity = ClamisDao.getClaimsEntity();
        picSerNum = NumberUtil.getRandom(1, 9);
        if (claimsEntity != null) {
            caseId = claimsEntity.getCaseid();
            user = UserDao.getUser();
            userID = user.userid;
            initView();
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        pictureTypeEntityList.clear();
        super.onDestroy();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_upload_all = (TextView) findViewById(R.id.tv_upload_all);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        iv_back.setOnClickListener(this);
        tv_upload_all.setOnClickListener(this);
    }

    private void initData() {
        // A positive caseId loads both lists by case. Otherwise only failed entries are read by
        // plate into a fresh pictureSuccessList.
        if (caseId > 0) {
            pictureFailList = PictureTypeEntityDao.getFailListByCaseId(caseId);
            pictureSuccessList = PictureTypeEntityDao.getSuccessListByCaseId(caseId);
        } else {
            pictureSuccessList = new ArrayList<>();
            pictureFailList = PictureTypeEntityDao.getFailList(claimsEntity.getPlate());
        }
        // Failed entries are appended after the loaded ones, so grid positions equal indices in
        // pictureSuccessList, which onItemClick and picList both rely on.
        pictureSuccessList.addAll(pictureFailList);
        // The first call builds the adapter and fills picList. Later calls, at the end of an
        // upload pass, rebuild picList and hand the new list to the adapter.
        if (claimsPhotoAlbumAdapter == null) {
            getPicList();
            claimsPhotoAlbumAdapter = new ClaimsPhotoAlbumAdapter(mContext, pictureSuccessList);
            claimsPhotoAlbumAdapter.setOnItemClickListener(this);
            recycler.setLayoutManager(new GridLayoutManager(this, 2));
            recycler.setAdapter(claimsPhotoAlbumAdapter);
        } else {
            picList.clear();
            getPicList();
            claimsPhotoAlbumAdapter.reSetData(pictureSuccessList);
            claimsPhotoAlbumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends without clearing, so a rebuild must clear picList first, as the second branch of
     * initData does; picList index i then holds the path of grid item i.
     */
    private void getPicList() {
        for (PictureTypeEntity entity : pictureSuccessList) {
            picList.add(entity.getPicPath());
        }
    }

    /**
     * Watchdog state: isGetedResponse turns true on any reply for the current photo, and curNum
     * records n at the last check. n counts the uploads started in this pass (1 for the first),
     * resets to 0 when the queue empties, and is used to number the photo in the failure toast.
     */
    boolean isGetedResponse = true;
    private int curNum = 0;
    private static final int UpLoadOver = 333, UpLoadStart = 334;
    private int n = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Trace: at 0 s the flag is cleared and a recheck is posted for 10 s. If a reply
                // set the flag in the meantime, the recheck starts another 10 s round; if not,
                // UpLoadOver is posted 25 s later, so a silent upload fails about 35 s after it
                // began.
                case UpLoadStart: // 开始上传
                    if (isGetedResponse) {
                        isGetedResponse = false;
                        curNum = n;
                        handler.sendEmptyMessageDelayed(UpLoadStart, 10000);
                    } else {
                        handler.sendEmptyMessageDelayed(UpLoadOver, 25000);
                    }
                    break;
                case UpLoadOver:
                    // A photo is failed only if it is still the same one (curNum equals n) and no
                    // reply came since the last check; otherwise the cycle starts again.
                    if (curNum == n) {
                        if (!isGetedResponse) {
                            handler.sendEmptyMessage(UploadImageProtocol.FAIL);
                        } else {
                            handler.sendEmptyMessage(UpLoadStart);
                        }
                    } else {
                        handler.sendEmptyMessage(UpLoadStart);
                    }
                    break;
                case UploadImageProtocol.CONTINUED: // 上传进度
                    isGetedResponse = true;
                    int progressNum = msg.arg1;
                    break;
                case UploadImageProtocol.SUCCESS: //上传完成
                    // The size check ignores replies once the queue is empty, for example after
                    // onDestroy has cleared it.
                    if (pictureTypeEntityList.size() != 0) {
                        isGetedResponse = true;
                        String imgUrl = (String) msg.obj;
                        // pictureTypeEntity is the queue head set in uploadNextImage, so the saved
                        // status and the removed element belong to the same photo.
                        pictureTypeEntity.setStatus(PictureTypeEntity.SUCCESS);
                        PictureTypeEntityDao.update(pictureTypeEntity);
                        pictureTypeEntityList.remove(0);
                        uploadNextImage();
                    }
                    break;
                case UploadImageProtocol.FAIL:
                    if (pictureTypeEntityList.size() != 0) {
                        // n is this photo's position in the current pass, so the second photo of a
                        // retry reports 2.
                        ToastUtils.showStringToast(mContext, "第" + n + "张上传失败");
                        pictureTypeEntity.setStatus(PictureTypeEntity.FAIL);
                        PictureTypeEntityDao.update(pictureTypeEntity);
                        pictureTypeEntityList.remove(0);
                        isGetedResponse = true;
                        uploadNextImage();
                    }
                    break;
            }
        }
    };

    private void uploadNextImage() {
        // Pending watchdog messages from the previous photo are cleared so they cannot fail the
        // next one.
        handler.removeMessages(UpLoadStart);
        handler.removeMessages(UpLoadOver);
        if (pictureTypeEntityList.size() <= 0) { // 0张图片,上传完成
            n = 0;
            // With the queue drained, initData reloads both lists from storage and refreshes the
            // grid so the new statuses show.
            initData();
        } else {
            pictureTypeEntity = pictureTypeEntityList.get(0);
            n++;
            handler.sendEmptyMessage(UpLoadStart);
            // Captured for each upload so the check below can tell this photo's replies from later
            // ones, for example a SUCCESS that arrives after the watchdog has already failed this
            // photo and moved on.
            final PictureTypeEntity current = pictureTypeEntity;
            Handler replyHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Replies for an image that is no longer at the head of the queue are dropped.
                    if (current == pictureTypeEntity) {
                        // Called directly, not posted: both handlers are created on the main
                        // thread, so the reply is handled there immediately.
                        handler.handleMessage(msg);
                    }
                }
            };
            UploadImageProtocol protocol = new UploadImageProtocol(userID, pictureTypeEntity.getType(), caseId, claimsEntity.getGps(), pictureTypeEntity.getPicPath(), picSerNum, replyHandler);
            protocol.execute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Also asks AppManager to finish TakePicBfClaimsActivity and ClaimsPicUploadActivity
            // before this screen finishes.
            case R.id.iv_back: // 返回
                AppManager.getAppManager().findFinishActivity(TakePicBfClaimsActivity.class);
                AppManager.getAppManager().findFinishActivity(ClaimsPicUploadActivity.class);
                finish();
                break;
            case R.id.tv_upload_all: // 全部上传
                // Runs only when no pass is in progress. Each FAIL entry is set back to INIT and
                // queued in grid order, and the grid is redrawn before the first upload; with no
                // failed entries the queue stays empty and uploadNextImage just reloads.
                if (pictureTypeEntityList.size() <= 0) {
                    for (int i = 0; i < pictureSuccessList.size(); i++) {
                        if (pictureSuccessList.get(i).getStatus() == PictureTypeEntity.FAIL) {
                            pictureSuccessList.get(i).setStatus(PictureTypeEntity.INIT);
                            pictureTypeEntityList.add(pictureSuccessList.get(i));
                        }
                    }
                    claimsPhotoAlbumAdapter.reSetData(pictureSuccessList);
                    claimsPhotoAlbumAdapter.notifyDataSetChanged();
                    uploadNextImage();
                }
                break;

        }
    }


    @Override
    public void onItemClick(int position) {
        // position indexes pictureSuccessList, and the viewer receives the whole picList with that
        // position so it opens on the same photo.
        if (PictureTypeEntity.SUCCESS == pictureSuccessList.get(position).getStatus()) {
            Intent intent = new Intent(mContext, ShowLargerPictureActivity.class);
            intent.putExtra("path", picList);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            // Other entries are queued only while idle. A claim with case id 0 gets a toast
            // instead; otherwise this single entry is set to INIT and uploaded on its own.
            if (pictureTypeEntityList.size() <= 0) {
                if (claimsEntity.getCaseid() == 0) {
                    ToastUtils.showStringToast(mContext, "请先上传案件");
                } else {
                    pictureSuccessList.get(position).setStatus(PictureTypeEntity.INIT);
                    claimsPhotoAlbumAdapter.reSetData(pictureSuccessList);
                    claimsPhotoAlbumAdapter.notifyDataSetChanged();
                    pictureTypeEntityList.add(pictureSuccessList.get(position));
                    uploadNextImage();
                }
            }
        }


    }
}
