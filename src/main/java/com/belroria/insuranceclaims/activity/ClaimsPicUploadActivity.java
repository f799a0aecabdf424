/*
 * Uploads the photos that PictureTypeEntityDao returns for the current claim's plate, one after
 * another, as soon as the screen opens, and shows per-item progress in a list. When a claim
 * exists, initData stamps each entry with the case id, INIT status and, if it has none, the plate,
 * saves it, reloads the list and binds it; onCreate then starts uploadNextImage. Each step sends
 * the head of pictureTypeEntityList through UploadImageProtocol with a fresh uploadHandler, while
 * handler applies the replies and runs a 10 s and 25 s timeout watchdog. When the queue drains,
 * the case's failures are shown with a retry button; with none, ClaimsCaptureOverActivity opens
 * and this screen closes.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.adapter.ClaimsPicUploadAdapter;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.dao.PictureTypeEntityDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.protocol.UploadImageProtocol;

import java.util.List;

/**
 * 案件资料上传界面
 */
public class ClaimsPicUploadActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = ClaimsPicUploadActivity.class.getSimpleName();
    private Context mContext;

    private ImageView iv_back;
    private XListView mListView;

    // 还没有上传的类型
    private List<PictureTypeEntity> pictureTypeEntityList;

    // 已经上传失败的图片类型
    private List<PictureTypeEntity> pictureFailList;

    private int caseId;

    private ClaimsPicUploadAdapter claimsPicUploadAdapter;

    private ClaimsEntity claimsEntity;

    // 流水号，随机生成
    private int picSerNum;

    private User user;
    private int userID = 0;

    // 上传的类型
    private PictureTypeEntity pictureTypeEntity;

    private TextView tv_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_upload);
        mContext = this;
        claimsEntity = ClamisDao.getClaimsEntity();
        picSerNum = NumberUtil.getRandom(1, 9);
        if (claimsEntity != null) {
            caseId = claimsEntity.getCaseid();
            user = UserDao.getUser();
            userID = user.userid;
            initView();
            initData();
            // uploadNextImage needs the list and adapter that initData builds, so it must come
            // after it.
            uploadNextImage();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mListView = (XListView) findViewById(R.id.listview);

        tv_upload = (TextView) findViewById(R.id.tv_upload);

        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        iv_back.setOnClickListener(this);

        tv_upload.setOnClickListener(this);
    }

    private void initData() {
        pictureTypeEntityList = PictureTypeEntityDao.getPictureTypeEntityList(claimsEntity.getPlate());
        for (PictureTypeEntity typeEntity : pictureTypeEntityList) {
            typeEntity.caseid = claimsEntity.getCaseid();
            typeEntity.setStatus(PictureTypeEntity.INIT);
            // Only entries with no plate get the claim's plate; an existing plate is kept.
            if(StringUtils.isEmpty(typeEntity.getClaimPlate())){
                typeEntity.setClaimPlate(claimsEntity.getPlate());
            }
            PictureTypeEntityDao.updateStatus(typeEntity);
        }

        // The list is read again after the saves so that the adapter is built from the entries as
        // stored.
        pictureTypeEntityList = PictureTypeEntityDao.getPictureTypeEntityList(claimsEntity.getPlate());

        claimsPicUploadAdapter = new ClaimsPicUploadAdapter(mContext, pictureTypeEntityList);
        mListView.setAdapter(claimsPicUploadAdapter);
    }

    /**
     * isGetedResponse is set by any reply for the current photo and cleared at each watchdog
     * check, and curNum is n at that check. n counts the photos started in this pass, starting at
     * 1, and resets to 0 when the queue drains.
     */
    boolean isGetedResponse = true;
    private int curNum = 0;
    private static final int UpLoadOver = 333, UpLoadStart = 334;
    private int n = 0;
    // Receives the replies of the upload that is current; replies of earlier uploads are dropped.
    private Handler uploadHandler;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A silent upload fails about 35 s after it starts: the first check clears the
                // flag, the check 10 s later finds it still clear and posts UpLoadOver 25 s on,
                // which then sends FAIL. Any reply in between restarts the 10 s round.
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
                    // Failing needs both the same photo (curNum equals n) and no reply since the
                    // last check; otherwise the cycle starts again.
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
                    // msg.obj holds the progress text and arg1 the number; both are stored on the
                    // head entry, and the redraw shows them.
                    if (pictureTypeEntityList.size() != 0) {
                        isGetedResponse = true;
                        String progress = (String) msg.obj;
                        int progressNum = msg.arg1;
                        pictureTypeEntityList.get(0).setProgress(progress);
                        pictureTypeEntityList.get(0).setProgerssNum(progressNum);
                        claimsPicUploadAdapter.notifyDataSetChanged();
                    }
                    break;
                case UploadImageProtocol.SUCCESS: //上传完成
                    // Replies are ignored once the queue is empty, so remove(0) is never called on
                    // an empty list.
                    if (pictureTypeEntityList.size() != 0) {
                        isGetedResponse = true;
                        String imgUrl = (String) msg.obj;
                        pictureTypeEntity.setStatus(PictureTypeEntity.SUCCESS);
                        PictureTypeEntityDao.updateStatus(pictureTypeEntity);
                        pictureTypeEntityList.remove(0);
                        uploadNextImage();
                    }
                    break;
                case UploadImageProtocol.FAIL:
                    if (pictureTypeEntityList.size() != 0) {
                        // The toast names n, this photo's position in the current pass.
                        ToastUtils.showStringToast(mContext, "第" + n + "张上传失败");
                        pictureTypeEntity.setStatus(PictureTypeEntity.FAIL);
                        PictureTypeEntityDao.updateStatus(pictureTypeEntity);
                        pictureTypeEntityList.remove(0);
                        isGetedResponse = true;
                        uploadNextImage();
                    }
                    break;
            }
        }
    };

    private void uploadNextImage() {
        MyLog.d(TAG,"size:" + pictureTypeEntityList.size());
        if (pictureTypeEntityList.size() <= 0) { // 0张图片,上传完成
            n = 0;
            // Failures are read back from storage by case id rather than collected during the
            // pass.
            pictureFailList = PictureTypeEntityDao.getFailListByCaseId(claimsEntity.caseid);

            if (pictureFailList != null && pictureFailList.size() > 0){
                MyLog.d(TAG,"size:" + pictureFailList.size());
                // The adapter is switched to the failed entries only, and tv_upload is shown so
                // the user can retry them.
                claimsPicUploadAdapter.resetData(pictureFailList);
                claimsPicUploadAdapter.notifyDataSetChanged();
                tv_upload.setVisibility(View.VISIBLE);
            }else{
                // With no failures the capture-over screen opens and this one finishes, which runs
                // onDestroy below with an empty queue.
                Intent intent = new Intent(mContext,ClaimsCaptureOverActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // The list is redrawn first so the entry just removed disappears before the next
            // upload starts.
            claimsPicUploadAdapter.notifyDataSetChanged();
            pictureTypeEntity = pictureTypeEntityList.get(0);
            n++;
            // Watchdog messages left from the previous photo are removed so they cannot time out
            // this one; then a fresh cycle starts.
            handler.removeMessages(UpLoadStart);
            handler.removeMessages(UpLoadOver);
            handler.sendEmptyMessage(UpLoadStart);
            uploadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Example: photo 1 times out and photo 2 starts with a new uploadHandler. A
                    // late SUCCESS for photo 1 then reaches the old handler, fails this check, and
                    // so does not mark photo 2 as done.
                    if (this == uploadHandler) {
                        handler.handleMessage(msg);
                    }
                }
            };
            UploadImageProtocol protocol = new UploadImageProtocol(userID, pictureTypeEntity.getType(), caseId, claimsEntity.getGps(), pictureTypeEntity.getPicPath(), picSerNum, uploadHandler);
            protocol.execute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: // 返回
                finish();
                break;
            case R.id.tv_upload:
                // Runs only while idle: every failed entry goes back to INIT and into the queue,
                // pictureFailList is emptied, and the adapter is pointed at the queue before
                // uploading restarts.
                if (pictureTypeEntityList.size() <= 0) {
                    for(PictureTypeEntity data : pictureFailList){
                        MyLog.d(TAG,"picpath:" + data.getPicPath() + ",type:" + data.getName());
                        data.setStatus(PictureTypeEntity.INIT);
                        pictureTypeEntityList.add(data);
                    }
                    pictureFailList.clear();
                    claimsPicUploadAdapter.resetData(pictureTypeEntityList);
                    uploadNextImage();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed and the upload reply handler is dropped first, so no
        // watchdog step or upload reply reaches this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        uploadHandler = null;
        // Also asks AppManager to finish TakePicBfClaimsActivity.
        AppManager.getAppManager().findFinishActivity(TakePicBfClaimsActivity.class);
        // Entries still queued, including the one being uploaded, are saved as FAIL so they are
        // not left stored as INIT.
        if (pictureTypeEntityList != null && pictureTypeEntityList.size() > 0) {
            for (PictureTypeEntity typeEntity : pictureTypeEntityList) {
                typeEntity.setStatus(PictureTypeEntity.FAIL);
                PictureTypeEntityDao.updateStatus(typeEntity);
            }

        }

    }
}
