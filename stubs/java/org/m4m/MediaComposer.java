// Stand-in for Intel Media for Mobile's org.m4m.MediaComposer. There is no codec: start() writes the
// target file as the plain concatenation of the source files on a worker thread, reporting
// onMediaStart, onMediaProgress (0..1, by bytes written), then onMediaDone, or onError on a failure,
// or onMediaStop (partial file removed) after stop(). The target formats are kept, not applied.
package org.m4m;

import org.m4m.android.AndroidMediaObjectFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaComposer {
    private final IProgressListener listener;
    private final List<String> sources = new ArrayList<String>();
    private String target;
    private VideoFormat videoFormat;
    private AudioFormat audioFormat;
    private volatile boolean stopped;

    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener listener) {
        this.listener = listener;
    }

    public void addSourceFile(String path) {
        sources.add(path);
    }

    public void setTargetFile(String path) {
        target = path;
    }

    public void setTargetVideoFormat(VideoFormat format) {
        videoFormat = format;
    }

    public void setTargetAudioFormat(AudioFormat format) {
        audioFormat = format;
    }

    public void start() {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                compose();
            }
        }, "MediaComposer").start();
    }

    public void stop() {
        stopped = true;
    }

    private void compose() {
        listener.onMediaStart();
        try {
            if (target == null || sources.isEmpty()) {
                throw new IOException("no source or target file");
            }
            long total = 0;
            for (String s : sources) {
                File f = new File(s);
                if (!f.isFile()) {
                    throw new IOException("source file not found: " + s);
                }
                total += f.length();
            }
            long done = 0;
            int lastPercent = -1;
            byte[] buf = new byte[64 * 1024];
            OutputStream out = new FileOutputStream(target);
            try {
                for (String s : sources) {
                    InputStream in = new FileInputStream(s);
                    try {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            if (stopped) {
                                break;
                            }
                            out.write(buf, 0, n);
                            done += n;
                            int percent = (int) (done * 100 / Math.max(total, 1));
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                listener.onMediaProgress(percent / 100f);
                            }
                        }
                    } finally {
                        in.close();
                    }
                    if (stopped) {
                        break;
                    }
                }
            } finally {
                out.close();
            }
            if (stopped) {
                new File(target).delete();
                listener.onMediaStop();
                return;
            }
            if (total == 0) {
                listener.onMediaProgress(1f);
            }
            listener.onMediaDone();
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
