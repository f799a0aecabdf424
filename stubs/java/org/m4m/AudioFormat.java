// Stand-in for Intel Media for Mobile's org.m4m.AudioFormat: an audio track's mime type, sample rate
// and channel count, as given.
package org.m4m;

public class AudioFormat {
    private final String mimeType;
    private final int sampleRate;
    private final int channelCount;

    protected AudioFormat(String mimeType, int sampleRate, int channelCount) {
        this.mimeType = mimeType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public int getAudioSampleRateInHz() {
        return sampleRate;
    }

    public int getAudioChannelCount() {
        return channelCount;
    }
}
