/*
 * Keeps one shared iFlytek SpeechSynthesizer and assembles spoken messages as ordered lists of
 * audio streams. getInstance creates the instance and runs init, which configures the synthesizer.
 * destroy releases the synthesizer and clears the shared instance, so the next getInstance starts
 * afresh. play does not touch the synthesizer: it only returns clip streams and logs the matching
 * text.
 */
package altalin.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.belroria.carinternet.R;
import com.belroria.navigation.constant.Local;
import com.belroria.navigation.utils.JudgeStringIOUtils;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TtsHelper {
    private final static String TAG = TtsHelper.class.getSimpleName();
    /**
     * Null until init runs, so destroy needs init to have run first.
     */
    private SpeechSynthesizer mTts;
    private Context mContext;
    /**
     * Null before the first getInstance, and null again after destroy is called on it.
     */
    public static TtsHelper ttsManager;

    TtsHelper(Context context) {
        mContext = context;
    }

    /**
     * Only the first call, or the first after destroy, creates and initialises the instance; later
     * calls ignore their context.
     * The application context is kept so the shared instance does not hold an Activity.
     */
    public static TtsHelper getInstance(Context context) {
        if (ttsManager == null) {
            ttsManager = new TtsHelper(context.getApplicationContext());
            ttsManager.init();
        }
        return ttsManager;
    }

    public void init() {
        // 应用程序初始化
        SpeechUtility.createUtility(mContext, "appid=" + mContext.getString(R.string.app_id));
        // The null listener means no callback reports when initialisation finishes.
        mTts = SpeechSynthesizer.createSynthesizer(mContext, null);

        // 发音人
        mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
        // 语速
        mTts.setParameter(SpeechConstant.SPEED, "50");
        // 音量
        mTts.setParameter(SpeechConstant.VOLUME, "80");
        // 云端合成
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

        // 设置合成音频保存路径
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH,
                Environment.getExternalStorageDirectory().getPath() + File.separator + "iflytek.pcm");
    }

    private SynthesizerListener mSynListener = new SynthesizerListener() {
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        @Override
        public void onCompleted(SpeechError speecherror) {
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onSpeakResumed() {
        }
    };

    /**
     * Returns streams in playback order: the lead-in, the clips for dis, then one clip each for
     * bearing and as; none are closed here. The text is only logged, and since getAsInfo returns 0
     * to 5, array_traffic_hot needs at least six entries.
     */
    public List<InputStream> play(float dis, String str_rs, float bearing, double as) {
        List<InputStream> list = new ArrayList<InputStream>();
        InputStream qianfang = mContext.getResources().openRawResource(R.raw.qianfang);// 前方
        list.add(qianfang);

        // A float prints with a decimal part, so a distance of 120 logs as "120.0米".
        String str_dis = dis + "米";
        String str_bearing = mContext.getResources().getString(Local.getDirectionByBearing(bearing));
        String[] strAryDesc= mContext.getResources().getStringArray(R.array.array_traffic_hot);
        // as is turned into text only for getAsInfo to parse back; 25.7 gives index 3.
        String str_as = strAryDesc[getAsInfo("" +  as)];

        String text = str_dis + str_bearing + str_as;
        MyLog.e(TAG, "语音：" + text);

        list.addAll(JudgeStringIOUtils.getAudioQianBaiShi(mContext, dis));
        list.add(JudgeStringIOUtils.getBearing(mContext, bearing));
        list.add(JudgeStringIOUtils.getAsInfo(mContext, as));
        return list;
    }

    /**
     * Bands a number into an index from 0 to 5: below 0 gives 0, up to 10 gives 5, each further
     * band of 10 gives one less, and above 40 gives 1. The cast truncates toward zero, so 10.9
     * gives 5, and -0.5 also gives 5 rather than 0. Null or empty input gives 5.
     */
    private static int getAsInfo(final String val) {
        int ret;
        int spd = 0;

        if (null != val && !val.isEmpty())
            spd = (int) (Double.parseDouble(val));

        if (spd < 0) {
            ret = 0;
        } else if (spd <= 10) {
            ret = 5;
        } else if (spd <= 20) {
            ret = 4;
        } else if (spd <= 30) {
            ret = 3;
        } else if (spd <= 40) {
            ret = 2;
        } else {
            ret = 1;
        }
        return ret;
    }

    public void destroy() {
        mTts.stopSpeaking();
        // 退出时释放连接
        mTts.destroy();
        // Clearing only when this is the shared instance lets the next getInstance build and
        // initialise a new one, and a stray instance's destroy cannot drop the current one.
        if (ttsManager == this) {
            ttsManager = null;
        }
    }
}
