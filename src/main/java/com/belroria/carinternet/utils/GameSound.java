/*
 * Plays app audio through one shared instance. A looping background track and a one-shot tip sound
 * each have their own MediaPlayer, loaded from raw resources. Short effects go through a SoundPool
 * that plays each sample as soon as it has loaded. getInstance must run first because it creates
 * both players, and each play method stops and resets its player before loading the new clip.
 */
package com.belroria.carinternet.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

public class GameSound {

    /**
     * 声音池
     */
    private static SoundPool pool = null;

    private Context context;

    private static GameSound instance;

    private static MediaPlayer mediaPlayer_background;

    public static MediaPlayer mediaPlayer_tip;


    private GameSound(Context context) {
        this.context = context;
        // Up to 5 streams can play at once on the music stream; per the API, the last argument
        // (sample-rate quality) currently has no effect.
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            // Each completed load is played at once at full left and right volume, with priority
            // 1, no loop and normal rate.
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                //音频加载完毕的 回调
                pool.play(sampleId, 1, 1, 1, 0, 1);
            }
        });
    }

    /**
     * Only the Context from the first call is kept, and later calls ignore their argument. The
     * players are created here and not in the constructor, so they exist from the moment the
     * instance does.
     */
    public static synchronized GameSound getInstance(Context context) {
        if (instance == null) {
            instance = new GameSound(context);
            mediaPlayer_tip = new MediaPlayer();
            mediaPlayer_background = new MediaPlayer();
            return instance;
        }
        return instance;
    }


    /**
     * 播放提示音
     *
     * @param resId 播放的音频
     */
    public void play_tip(int resId) {
        try {
            stop_tip();
            // stop_tip resets only a player that is still playing, so this reset also returns a
            // finished or never-started player to the idle state that setDataSource requires.
            mediaPlayer_tip.reset();
            AssetFileDescriptor afd = context
                    .getResources()
                    .openRawResourceFd(resId);
            if (afd != null) {
                // Raw resources are stored inside the APK, so the offset and length select just
                // this clip within the shared file descriptor; the descriptor can be closed once
                // the data source is set.
                mediaPlayer_tip.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer_tip.setLooping(false);
                // prepare() is synchronous and blocks the calling thread until the clip is ready
                // to start.
                mediaPlayer_tip.prepare();
                mediaPlayer_tip.start();
            }
        } catch (IOException e) {
            MyLog.printStackTrace(e);
        }
    }

    public boolean play_tip_isPlaying() {
        return mediaPlayer_tip.isPlaying();
    }

    /**
     * 播放背景音
     *
     * @param resId 播放的音频
     */
    public void play_background(int resId) {
        try {
            stop_background();
            mediaPlayer_background.reset();
            AssetFileDescriptor afd = context
                    .getResources()
                    .openRawResourceFd(resId);
            if (afd != null) {
                mediaPlayer_background.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                // Looping is the only difference from play_tip: the track repeats until
                // stop_background is called.
                mediaPlayer_background.setLooping(true);
                mediaPlayer_background.prepare();
                mediaPlayer_background.start();
            }
        } catch (IOException e) {
            MyLog.printStackTrace(e);
        }
    }

    public void stop_background() {
        if (mediaPlayer_background.isPlaying()) {
            mediaPlayer_background.stop();
            mediaPlayer_background.reset();
        }
    }

    public void stop_tip() {
        if (mediaPlayer_tip.isPlaying()) {
            mediaPlayer_tip.stop();
            mediaPlayer_tip.reset();
        }
    }

    /**
     * 播放短音频
     *
     * @param resId 音频资源id
     */
    public void play_shortSound(int resId) {
        // 使用ID加载音频，加载完成后在回调中播放
        pool.load(context, resId, 1);
    }

}
