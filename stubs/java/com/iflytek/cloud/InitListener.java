// Stand-in for iFlytek's com.iflytek.cloud.InitListener: told when a SpeechSynthesizer is ready
// (code 0).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
