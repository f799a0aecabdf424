package com.belroria.carinternet.adapter;

import android.content.Context;
import android.media.MediaPlayer;

import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;

import java.util.List;

/**
 * 分享视频时选择背景音乐的列表（与 MusicAdapter 相同）。选中一首已下载的音乐时循环试听，
 * stopMusic 停止试听。
 */
public class MusicAdapterForVideoShare extends MusicAdapter {
    private static final String TAG = MusicAdapterForVideoShare.class.getSimpleName();
    private MediaPlayer mediaPlayer;

    public MusicAdapterForVideoShare(Context context, List<MusicData> musicDataList) {
        super(context, musicDataList);
    }

    @Override
    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        stopMusic();
        MusicData musicData = getItem(index);
        if (musicData == null || !FileUtils.isExist(musicData.path)) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(musicData.path);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            MyLog.e(TAG, "试听失败：" + musicData.path, e);
            stopMusic();
        }
    }

    /**
     * 停止并释放试听的音乐
     */
    public void stopMusic() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                MyLog.e(TAG, "stopMusic", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
