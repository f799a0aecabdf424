/*
 * Records microphone audio as AMR-NB to the path from AudioFile through one shared instance, and
 * runs a countdown on the caller's Handler. startRecordAndFile stores the Handler, starts the
 * countdown and starts the recorder. run then sends an ONTICK message each second and a FINISH
 * message at zero. stop and stopRecordAndFile tear down the timer and recorder through close, and
 * reset restores the count so the next recording starts again from TIME.
 */
package com.belroria.insuranceclaims.utils.recorder;

import android.media.MediaRecorder;
import android.os.Handler;

import com.belroria.carinternet.utils.MyLog;

import java.io.File;

/**
 * 录音工具类
 */
@Deprecated
public class AudioRecorder implements Runnable,MediaRecorder.OnErrorListener {
	private final String TAG =AudioRecorder.class.getSimpleName();
	private MediaRecorder mMediaRecorder;
	private boolean isRecord = false;
	/**
	 * Seconds left; run sends this value as the message object and then decrements it.
	 */
	int time = TIME;
	private static AudioRecorder mInstance;
	Handler mHandler;
	public static final int TIME = 29;
	public static final int FINISH = 1;
	public static final int ONTICK = 2;//录音ing
	public static final int ONFAILED = 3;//录音失败
	


	private AudioRecorder() {
	}

	public synchronized static AudioRecorder getInstance() {
		if (mInstance == null) {
			mInstance = new AudioRecorder();
		}
		return mInstance;
	}
	
	public MediaRecorder getMediaRecorder() {
		return mMediaRecorder;
	}
	
	void startTimer() {
		mHandler.post(this);
	}
	
	void destroyTimer() {
		if(mHandler != null)
			mHandler.removeCallbacks(this);
		mHandler = null;
	}
	
	void reset() {
		time = TIME;
	}
	
	public void stop(){
		if(mHandler != null)
			mHandler.obtainMessage(FINISH,time).sendToTarget();
		close();
		reset();
	}

	/**
	 * Returns 1000 when recording starts, 1001 with no external storage, 1002 while already
	 * recording, and 1003 when prepare or start throws.
	 */
	public int startRecordAndFile(Handler handler) {
		mHandler = handler;
		int result;
		// 判断是否有外部存储设备sdcard
		if (AudioFile.isSdcardExit()) {
			if (isRecord) {
				result = 1002;
			} else {
				startTimer();
				if (mMediaRecorder == null)
					createMediaRecord();
				try {
					mMediaRecorder.prepare();
					mMediaRecorder.start();
					// 让录制状态为true
					isRecord = true;
					result = 1000;
				} catch (Exception ex) {
					ex.printStackTrace();
					result = 1003;
				}
			}
		} else {
			// tip: sd卡不存在
			result = 1001;
		}
		return result;
	}

	public void stopRecordAndFile() {
		close();
		reset();
	}

	public String getRecordFile() {
		return AudioFile.getAMRFilePath();
	}

	public long getRecordFileSize() {
		return AudioFile.getFileSize(AudioFile.getAMRFilePath());
	}

	/**
	 * Sets source, format and encoder in the order MediaRecorder requires before prepare, and
	 * deletes any old file at the output path first.
	 */
	private void createMediaRecord(){
		mMediaRecorder = new MediaRecorder();
		// 这里的录音来源是麦克风
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		//设置 录音文件的输出格式为amr
		mMediaRecorder. setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		//设置要使用的音频编码器
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setOnErrorListener(this);
		File folder = new File(AudioFile.getAMRFilePath());
		if (folder.exists()) {
			folder.delete();
		}
		mMediaRecorder.setOutputFile(AudioFile.getAMRFilePath());

	}
	private void close() {
		destroyTimer();
		if (mMediaRecorder != null) {
			isRecord = false;
			try {
				// stop can throw when little or no audio was captured; the exception is swallowed
				// so that release still runs.
				mMediaRecorder.stop();
			} catch (Exception ex) {
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	@Override
	public void run() {
		// With TIME at 29 the ticks carry 29 down to 1, and the thirtieth run, one second later,
		// sends FINISH with 0 and does not repost itself.
		if(time == 0)
			mHandler.obtainMessage(FINISH,time).sendToTarget();
		else {
			mHandler.obtainMessage(ONTICK,time).sendToTarget();
			mHandler.postDelayed(this, 1000L);
			time--;
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		switch (what){
			case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:{
				MyLog.d(TAG,"MEDIA_RECORDER_ERROR_UNKNOWN");
				break;
			}
			case MediaRecorder.MEDIA_ERROR_SERVER_DIED:{
				MyLog.d(TAG,"MEDIA_ERROR_SERVER_DIED");
				break;
			}
		}
	}
}
