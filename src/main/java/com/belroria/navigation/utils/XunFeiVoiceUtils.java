/*
 * Wraps a single iFlytek SpeechSynthesizer for speaking text aloud. init registers the app id,
 * creates the synthesizer and applies voice parameters from string resources. playText speaks only
 * when no earlier utterance is in progress, which the isFinish flag tracks: the synthesizer
 * listener clears it when speech starts and sets it again on completion. onDestroy stops and
 * releases the synthesizer, after which playText recreates it on demand.
 */
package com.belroria.navigation.utils;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;

public class XunFeiVoiceUtils {

    private static final String TAG = XunFeiVoiceUtils.class.getSimpleName();
    private Context mContext;
    private static volatile XunFeiVoiceUtils xuFeiVoiceUtils = null;
    private SpeechSynthesizer mSpeechSynthesizer;

    /**
     * True while idle: it starts true, turns false when speech begins, and becomes true again on
     * completion or in onDestroy.
     */
    private boolean isFinish = true;

    private XunFeiVoiceUtils(Context context) {
        this.mContext = context;
    }

    public static XunFeiVoiceUtils getInstance(Context context) {
        if (xuFeiVoiceUtils == null) {
            // Keeps the application Context, so the singleton holds no reference to a caller's
            // Activity.
            xuFeiVoiceUtils = new XunFeiVoiceUtils(context.getApplicationContext());
        }
        return xuFeiVoiceUtils;
    }


    public void init() {
        // The utility carrying the app id from string resources is created before the synthesizer.
        SpeechUtility.createUtility(mContext, "appid=" + mContext.getString(R.string.xunfei_app_id));
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
        initSpeechSynthesizer();
    }

    private void initSpeechSynthesizer() {
        // Resets earlier parameters, then selects the cloud engine and reads voice, speed, volume
        // and pitch from string resources; stream_type 3 matches Android's music stream constant.
        mSpeechSynthesizer.setParameter("params", null);
        mSpeechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mSpeechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, mContext.getString(R.string.preference_default_tts_role));
        mSpeechSynthesizer.setParameter(SpeechConstant.SPEED, "" + mContext.getString(R.string.preference_key_tts_speed));
        mSpeechSynthesizer.setParameter(SpeechConstant.VOLUME, "" + mContext.getString(R.string.preference_key_tts_volume));
        mSpeechSynthesizer.setParameter("pitch", "" + mContext.getString(R.string.preference_key_tts_pitch));
        mSpeechSynthesizer.setParameter("stream_type", "3");
    }

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            MyLog.d(TAG, "InitListener init() code = " + code);
        }
    };

    public void playText(String playText) {

        // Text that arrives while a previous utterance is still speaking is dropped, not queued.
        if (isFinish) {
            if (mSpeechSynthesizer == null) {
                // Recreated after onDestroy, this time without an init listener, and reconfigured
                // with the same parameters.
                mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, null);
                initSpeechSynthesizer();
            }
            mSpeechSynthesizer.startSpeaking(playText, mSynthesizerListener);
        }
    }

    private SynthesizerListener mSynthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            isFinish = false;
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // Runs on success and on error, so a failed utterance also lets the next playText
            // speak.
            isFinish = true;

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Stops and releases the synthesizer and resets isFinish, so the next playText rebuilds it and
     * speaks even if the last utterance never reported completion.
     */
    public void onDestroy() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stopSpeaking();
            mSpeechSynthesizer.destroy();
            mSpeechSynthesizer = null;
        }
        isFinish = true;
    }
}
