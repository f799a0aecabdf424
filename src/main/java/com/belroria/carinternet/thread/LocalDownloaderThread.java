/*
 * Cuts the span between two offsets out of a local MP4, saves a thumbnail for the clip, records
 * the clip in the database and reports to a Handler. run derives the output names from fullUrl,
 * calls MP4Tools to write the clip, writes a JPEG thumbnail and converts the offsets to absolute
 * times. It then inserts a row through CaptureVideoDao when type is 0, or through CuttingVideoDao
 * otherwise. Any exception along the way is logged and turned into MSG_LOCAL_DL_ERROR with an
 * "error" string in the message data.
 */
package com.belroria.carinternet.thread;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.belroria.MP4Tools;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ThumbnailUtil;

import java.io.File;

public class LocalDownloaderThread extends Thread {

	private static final String TAG = LocalDownloaderThread.class.getSimpleName();

	public static final int MSG_LOCAL_DL_FINISH = 9001;
	public static final int MSG_LOCAL_DL_ERROR = 9002;

	/** 0:主动拍 1：cutting下载  */
	private int type;
	private String fullUrl;
	private String tripId;
	private String start;
	/**
	 * Offsets of the clip within the source file. They go to MP4Tools cast to int, and to
	 * DateUtil.getEndYMD_HMS together with start to form absolute times.
	 */
	private long time_begin;
	private long time_end;
	private Handler handlerDown;

	public LocalDownloaderThread(int type, String fullUrl, String tripId, String start, 
			long time_begin, long time_end, Handler handlerDown) {
		this.type = type;
		this.fullUrl = fullUrl;
		this.tripId = tripId;
		this.start = start;
		this.time_begin = time_begin;
		this.time_end = time_end;
		this.handlerDown = handlerDown;
	}

	@Override
	public void run() {
		
		try{
			//获取文件URL、名称及截取原始名称
			int startIndex = fullUrl.lastIndexOf("/");
			int endIndex = fullUrl.lastIndexOf(".");
			// Example: "/v/ABC_123.mp4" gives titleUrl "/v/" and srcName "ABC_123", which is cut
			// to "ABC" below. If fullUrl has no '.' after its last '/', substring throws and the
			// run ends in MSG_LOCAL_DL_ERROR.
			String titleUrl = fullUrl.substring(0, startIndex + 1);
			String titleType = fullUrl.substring(endIndex);
			//格式正确则获取名称并解析，否则直接截取全部，虽然也不会有这种可能~
			String srcName = fullUrl.substring(startIndex + 1, endIndex);
			if (srcName.contains("_")) {
				srcName = srcName.split("_")[0];
			}
			//构建文件简称
			String currName = srcName + "_" + time_begin + "_" + time_end + "_" + DateUtil.getTimeMillis()/1000;
			String destUrl = titleUrl + currName + ".mp4";
			String destThumbUrl = titleUrl + "images/" + currName + ".jpg";
			//判断截取文件是否已存在，若存在则直接删除（这种可能性也不会有~）
			if (FileUtils.isExist(destUrl)) {
				FileUtils.deleteQuietly(new File(destUrl));
			}
			//核心方法，对视频文件进行合并裁剪
			MP4Tools tools = new MP4Tools();
			tools.mergeMP4Files(new String[] { fullUrl }, new int[] { (int) time_begin }, new int[] { (int) time_end }, destUrl, 0);

			ThumbnailUtils.createVideoThumbnail(destUrl, MediaStore.Images.Thumbnails.MINI_KIND);
			FileDownloadUtil.makeDir(Constant.VIDEO_DOWNLOADER_IMAGE);
			Bitmap bitmap1 = ThumbnailUtil.getVideoThumbnail(destUrl,
					Constant.VIDEO_THUMBNAIL_WIDTH, 
					Constant.VIDEO_THUMBNAIL_HEIGHT,
					MediaStore.Images.Thumbnails.MINI_KIND, 
					R.drawable.takecamera_default);
			FileDownloadUtil.saveBitmapToLocal(bitmap1, new File(destThumbUrl), Bitmap.CompressFormat.JPEG);

			//日期值
			String startTimeStr = DateUtil.getEndYMD_HMS(start, time_begin);
			String endTimeStr = DateUtil.getEndYMD_HMS(start, time_end);
			long startTime = DateUtil.getLongFromYMD_HMS(startTimeStr);
			long endTime = DateUtil.getLongFromYMD_HMS(endTimeStr);
			
			// 主动拍的cutting
			if (type == 0) {
				// Capture rows take tripId as an int. parseInt throws on a non-numeric id, which
				// reaches the catch after the clip and thumbnail files already exist.
				CaptureVideoDao.getInstance().addCapCuttingVideo(
						startTime,
						endTime, 
						Integer.parseInt(tripId),
						destThumbUrl,
						destUrl,
						1
				);
			} else  {// Cutting普通视频
				CuttingVideoDao.getInstance().addCuttingVideo(
						startTime, 
						endTime,
						tripId, 
						destThumbUrl,
						destUrl,
						1
				);
			}

			Message msg = Message.obtain();
			msg.what = MSG_LOCAL_DL_FINISH;
			msg.arg1 = 0;// 默认为0
			handlerDown.sendMessage(msg);
		
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			Message msg = Message.obtain();
			msg.what = MSG_LOCAL_DL_ERROR;
			msg.getData().putString("error", "剪切失败");
			handlerDown.sendMessage(msg);
		}
	}
}
