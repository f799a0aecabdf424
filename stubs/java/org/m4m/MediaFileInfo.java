// Stand-in for Intel Media for Mobile's org.m4m.MediaFileInfo: setUri reads the file's track formats
// with Android's MediaExtractor (container only, no codec); getAudioFormat/getVideoFormat build the
// formats from the first audio/video track found (null when there is none).
package org.m4m;

import android.media.MediaExtractor;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;

import java.io.IOException;

public class MediaFileInfo {
    private final AndroidMediaObjectFactory factory;
    private AudioFormat audioFormat;
    private VideoFormat videoFormat;

    public MediaFileInfo(AndroidMediaObjectFactory factory) {
        this.factory = factory;
    }

    public void setUri(Uri uri) throws IOException {
        audioFormat = null;
        videoFormat = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(factory.getContext(), android.net.Uri.parse(uri.getString()), null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (audioFormat == null && mime.startsWith("audio/")) {
                    audioFormat = new AudioFormatAndroid(mime,
                            format.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT));
                } else if (videoFormat == null && mime.startsWith("video/")) {
                    videoFormat = new VideoFormatAndroid(mime,
                            format.getInteger(android.media.MediaFormat.KEY_WIDTH),
                            format.getInteger(android.media.MediaFormat.KEY_HEIGHT));
                }
            }
        } finally {
            extractor.release();
        }
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }
}
