/*
 * Wraps one process-wide iFlytek SpeechSynthesizer for cloud text-to-speech. init registers the
 * app id string resource with the SDK, creates the synthesizer and applies the voice settings.
 * playText speaks only while no utterance is running; this is tracked in isFinish, which the
 * synthesizer listener clears when speech begins and sets again on completion. onDestroy tears the
 * synthesizer down, and the next playText then builds and configures a new one.
 */
package com.belroria.carinternet.utils;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.belroria.carinternet.R;

public class XunFeiVoiceUtils {

    private static final String TAG = XunFeiVoiceUtils.class.getSimpleName();
    /**
     * Lazily created singleton. getInstance stores the application context, so the held context is
     * not tied to whichever caller asked first.
     */
    private static volatile XunFeiVoiceUtils xuFeiVoiceUtils = null;
    private Context mContext;
    private SpeechSynthesizer mSpeechSynthesizer;
    /**
     * True when no utterance is in progress. playText ignores requests while this is false, so
     * text sent during speech is dropped, not queued.
     */
    private boolean isFinish = true;

    private XunFeiVoiceUtils(Context context) {
        this.mContext = context;
    }

    public static XunFeiVoiceUtils getInstance(Context context) {
        if (xuFeiVoiceUtils == null) {
            xuFeiVoiceUtils = new XunFeiVoiceUtils(context.getApplicationContext());
        }
        return xuFeiVoiceUtils;
    }

    /**
     * Registers the app id with the SDK before creating the synthesizer, then configures it. The
     * init listener only logs the result code.
     */
    public void init() {
        SpeechUtility.createUtility(mContext, "appid=" + mContext.getString(R.string.xunfei_app_id));
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
        initSpeechSynthesizer();
    }

    private void initSpeechSynthesizer() {
        // Voice, speed, volume and pitch all come from string resources, and each is handed to the
        // SDK as a string.
        mSpeechSynthesizer.setParameter("params", null);
        mSpeechSynthesizer.setParameter("engine_type", "cloud");
        mSpeechSynthesizer.setParameter("voice_name", mContext.getString(R.string.preference_default_tts_role));
        mSpeechSynthesizer.setParameter("speed", mContext.getString(R.string.preference_key_tts_speed) + "");
        mSpeechSynthesizer.setParameter("volume", mContext.getString(R.string.preference_key_tts_volume) + "");
        mSpeechSynthesizer.setParameter("pitch", mContext.getString(R.string.preference_key_tts_pitch) + "");
        mSpeechSynthesizer.setParameter("stream_type", "3");
    }

    public void playText(String playText) {
        if (isFinish) {
            if (mSpeechSynthesizer == null) {
                // This path is taken when init() was never called or after onDestroy; no init
                // listener is attached here.
                mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, null);
                initSpeechSynthesizer();
            }
            mSpeechSynthesizer.startSpeaking(playText, mSynthesizerListener);
        }

    }

    public void onDestroy(){
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stopSpeaking();
            mSpeechSynthesizer.destroy();
            mSpeechSynthesizer = null;
        }
        // Resetting the flag lets the next playText go ahead even if onCompleted never arrived for
        // the stopped utterance.
        isFinish = true;
    }

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            MyLog.d(TAG, "InitListener init() code = " + code);
        }
    };

    private SynthesizerListener mSynthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            isFinish = false;
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            isFinish = true;
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
}
