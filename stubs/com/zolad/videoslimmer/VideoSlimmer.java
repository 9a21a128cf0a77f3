// Stand-in for zolad VideoSlimmer (not served here; no served package re-encodes video on a JVM):
// "converting" copies the source file to the destination on a background thread and reports
// start, progress (percent of bytes copied) and finish through the listener, on that thread.
package com.zolad.videoslimmer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoSlimmer {

    public interface ProgressListener {
        void onStart();

        void onFinish(boolean success);

        void onProgress(float progress);
    }

    /**
     * The size and bit rate are not applied: the output is a byte copy of the source. Finishes
     * with false when the source cannot be read or the destination cannot be written.
     */
    public static void convertVideo(final String srcPath, final String destPath, int outputWidth, int outputHeight,
                                    int bitrate, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
                boolean success = copy(srcPath, destPath, listener);
                if (listener != null) {
                    listener.onFinish(success);
                }
            }
        }, "VideoSlimmer").start();
    }

    private static boolean copy(String srcPath, String destPath, ProgressListener listener) {
        File source = new File(srcPath);
        long total = source.length();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                copied += read;
                if (listener != null && total > 0) {
                    listener.onProgress(copied * 100f / total);
                }
            }
            if (listener != null) {
                listener.onProgress(100f);
            }
            return true;
        } catch (IOException e) {
            new File(destPath).delete();
            return false;
        }
    }
}
