// Stand-in for Intel Media for Mobile's org.m4m.android.AudioFormatAndroid: an audio format with the
// encoder settings the app gives (kept, no encoder behind them).
package org.m4m.android;

import org.m4m.AudioFormat;

public class AudioFormatAndroid extends AudioFormat {
    private int bitrateInBytes;
    private int profile;

    public AudioFormatAndroid(String mimeType, int sampleRate, int channelCount) {
        super(mimeType, sampleRate, channelCount);
    }

    public void setAudioBitrateInBytes(int bitrate) {
        this.bitrateInBytes = bitrate;
    }

    public void setAudioProfile(int profile) {
        this.profile = profile;
    }
}
