// Stand-in for iFlytek's com.iflytek.cloud.SpeechSynthesizer: keeps its parameters ("params" = null
// clears them) and "speaks" without sound: startSpeaking posts onSpeakBegin, buffer and speak progress
// at 100% over the text and onCompleted(null) to the main looper; stopSpeaking drops what is not yet
// delivered. createSynthesizer posts InitListener.onInit(0).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private final Object token = new Object();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        final int length = text == null ? 0 : text.length();
        if (listener == null) {
            return 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakProgress(100, 0, length);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(token);
    }

    public boolean destroy() {
        stopSpeaking();
        params.clear();
        return true;
    }

    private void post(Runnable r) {
        handler.postAtTime(r, token, android.os.SystemClock.uptimeMillis());
    }
}
