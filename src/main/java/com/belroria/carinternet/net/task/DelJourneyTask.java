/*
 * Deletes everything stored for one trip. onPreExecute loads the trip's synced pictures, capture
 * videos and cutting videos on the main thread. doInBackground removes their files and database
 * rows, each kind in its own transaction. onPostExecute then deletes the trip's CarLocus rows and
 * dismisses the progress dialog. The three lists are fields filled before the background step, so
 * the task must be started with execute for them to be set.
 */
package com.belroria.carinternet.net.task;

import android.os.AsyncTask;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.view.MyProgressDialog;

import java.io.File;
import java.util.List;

public class DelJourneyTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "DelJourneyTask";
    private String tripId;
    private List<SynchronPic> synchronPicList;
    private List<CaptureVideo> captureVideoList;
    private List<CuttingVideo> cuttingVideoList;
    /**
     * May be null; it is dismissed once after the deletions finish and then cleared.
     */
    private MyProgressDialog myProgressDialog;

    public DelJourneyTask(String tripId, MyProgressDialog myProgressDialog) {
        this.tripId = tripId;
        this.myProgressDialog = myProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        // Loaded here, before the background step starts, so the set of rows to delete is fixed. A
        // null or empty result just skips that kind.
        synchronPicList = SynchronPicDao.getInstance().getAllSynchronPicByTrip(tripId);
        captureVideoList = CaptureVideoDao.getInstance().getCaptureVideoById(tripId);
        cuttingVideoList = CuttingVideoDao.getInstance().getPhotoCutVideoById(tripId);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Capture videos are deleted first, then cutting videos, then synced pictures. Each kind
        // has its own transaction, so an exception in one kind does not stop the others.
        delCaptureVideoList(captureVideoList);
        delCuttingVideoList(cuttingVideoList);
        delSynchronPicList(synchronPicList);
        return null;
    }

    /**
     * A null or empty list does nothing and opens no transaction. Each file is deleted before its
     * row, and the result of File.delete is ignored. SynchronPicDao's lock is taken before the
     * transaction, in the order its own methods take the two.
     */
    private void delSynchronPicList(List<SynchronPic> synchronPicList) {
        if (synchronPicList!=null&&synchronPicList.size()>0) synchronized (SynchronPicDao.getInstance()) {
            Deeper.database.beginTransaction();
            try {
                for (SynchronPic synchronPic : synchronPicList) {
                    File img_file = new File(synchronPic.img_filepath);
                    if (img_file.exists())
                        img_file.delete();
                    SynchronPicDao.getInstance().deleteSyncPic(synchronPic);
                }
                // Reached only if every file and row in the list was handled. An exception jumps
                // past it, so the transaction ends unmarked while files already deleted stay
                // deleted.
                Deeper.database.setTransactionSuccessful();
            } catch (Exception e) {
                MyLog.printStackTrace(e);
            } finally {
                Deeper.database.endTransaction();
            }
        }
    }

    /**
     * Follows the same steps as delCaptureVideoList but reads the video path from video_path. Like
     * that method, it takes no DAO lock around the transaction.
     */
    private void delCuttingVideoList(List<CuttingVideo> cuttingVideoList) {
        if (cuttingVideoList!=null&&cuttingVideoList.size()>0){
            Deeper.database.beginTransaction();
            try {
                for (CuttingVideo video : cuttingVideoList) {
                    File img_file = new File(video.image_filepath);
                    if (img_file.exists())
                        img_file.delete();
                    File video_file = new File(video.video_path);
                    if (video_file.exists())
                        video_file.delete();
                    CuttingVideoDao.getInstance().delete(video);
                }
                // Skipped when any delete throws; the exception is only logged, and the next kind
                // still runs.
                Deeper.database.setTransactionSuccessful();
            } catch (Exception e) {
                MyLog.printStackTrace(e);
            } finally {
                Deeper.database.endTransaction();
            }
        }
    }

    /**
     * A null or empty list does nothing. For each video, the image file and then the video file
     * are deleted if they exist, ignoring File.delete's result, and then its row is deleted. A
     * missing file does not stop the row from being deleted.
     */
    private void delCaptureVideoList(List<CaptureVideo> captureVideoList) {
        if (captureVideoList!=null&&captureVideoList.size()>0){
            Deeper.database.beginTransaction();
            try {
                for (CaptureVideo video : captureVideoList) {
                    File img_file = new File(video.image_filepath);
                    if (img_file.exists())
                        img_file.delete();
                    File video_file = new File(video.video_filepath);
                    if (video_file.exists())
                        video_file.delete();
                    CaptureVideoDao.getInstance().delete(video);
                }
                Deeper.database.setTransactionSuccessful();
            } catch (Exception e) {
                MyLog.printStackTrace(e);
            } finally {
                Deeper.database.endTransaction();
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after all three deletions, even if some of them failed, since
        // failures are only logged.
        CarLocusDao.deleteAllBypId(tripId);
        // Clearing the field keeps a second call from dismissing the dialog again.
        if (myProgressDialog!=null){
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    /**
     * Only logs an error for each cutting video whose image or video file still exists; it deletes
     * nothing.
     */
    private void checkCutList(List<CuttingVideo> cuttingVideoList) {
        if (cuttingVideoList!=null&&cuttingVideoList.size()>0){
            try {
                for (CuttingVideo video : cuttingVideoList) {
                    File img_file = new File(video.image_filepath);
                    if (img_file.exists())
                        MyLog.e(TAG, "剪切图片没有删除");
                    File video_file = new File(video.video_path);
                    if (video_file.exists())
                        MyLog.e(TAG, "剪切视频没有删除");
                }

            } catch (Exception e) {
                MyLog.printStackTrace(e);
            }
        }
    }

    /**
     * Only logs an error for each capture video whose image or video file still exists.
     */
    private void checkCapList(List<CaptureVideo> captureVideoList) {
        if (captureVideoList!=null&&captureVideoList.size()>0){
            try {
                for (CaptureVideo video : captureVideoList) {
                    File img_file = new File(video.image_filepath);
                    if (img_file.exists())
                        MyLog.e(TAG, "抓拍图片没有删除");

                    File video_file = new File(video.video_filepath);
                    if (video_file.exists())
                        MyLog.e(TAG, "抓拍视频没有删除");
                }

            } catch (Exception e) {
                MyLog.printStackTrace(e);
            }
        }
    }

    /**
     * Only logs an error for each synced picture whose image file still exists.
     */
    private void checkPicList(List<SynchronPic> synchronPicList) {
        if (synchronPicList!=null&&synchronPicList.size()>0){
            try {
                for (SynchronPic synchronPic : synchronPicList) {
                    File img_file = new File(synchronPic.img_filepath);
                    if (img_file.exists())
                        MyLog.e(TAG, "图片没有删除");
                }
            } catch (Exception e) {
                MyLog.printStackTrace(e);
            }
        }
    }
}
