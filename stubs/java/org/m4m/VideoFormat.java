// Stand-in for Intel Media for Mobile's org.m4m.VideoFormat: a video track's mime type and frame size,
// as given.
package org.m4m;

public class VideoFormat {
    private final String mimeType;
    private final int width;
    private final int height;

    protected VideoFormat(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }
}
