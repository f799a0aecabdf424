// Stand-in for Intel Media for Mobile's org.m4m.android.VideoFormatAndroid: a video format with the
// encoder settings the app gives (kept, no encoder behind them).
package org.m4m.android;

import org.m4m.VideoFormat;

public class VideoFormatAndroid extends VideoFormat {
    private int bitRateInKBytes;
    private int frameRate;
    private int iFrameInterval;

    public VideoFormatAndroid(String mimeType, int width, int height) {
        super(mimeType, width, height);
    }

    public void setVideoBitRateInKBytes(int bitRate) {
        this.bitRateInKBytes = bitRate;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoIFrameInterval(int interval) {
        this.iFrameInterval = interval;
    }
}
