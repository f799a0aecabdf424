// Stand-in for iFlytek's com.iflytek.cloud.SpeechError: the error a synthesis may end with
// (SynthesizerListener.onCompleted gets null when it ends well).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }
}
