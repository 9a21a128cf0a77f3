/*
 * Decides whether a video file needs downscaling and, if it does, runs a VideoSlimmer conversion
 * that reports start, progress and finish to a single optional listener. convertVideo reads the
 * source width and rotation from file metadata; only sources wider than the target are converted,
 * with target dimensions swapped for sideways rotations, and others are reported finished at once
 * with the input file. After a failed conversion the listener is also given the input file, so the
 * finish callback names the output file only on success. The listener must be set before
 * convertVideo to receive any callback.
 */
package com.tallenia.utils;

import android.media.MediaMetadataRetriever;

import com.tallenia.listener.VideoCompressionListener;
import com.tallenia.model.QueuedObj;
import com.zolad.videoslimmer.VideoSlimmer;

import java.io.File;

public class VideoCompressor {
    private VideoCompressionListener listener;

    public void setVideoCompressionListener(VideoCompressionListener listener) {
        this.listener = listener;
    }

    public void convertVideo(String inputPath, String outputPath,
                             int destWidth, int destHeight, int destBitrate, QueuedObj obj) {
        // An unreadable width reads as 0, which is never wider than the target, so the input file
        // is passed on unchanged. For example, a 1920-wide source with a 1280 target is converted.
        if (destWidth < getVideoWidth(inputPath)) {
            // For a rotation of 90 or 270 the target is swapped, so a 1280x720 target is passed on
            // as width 720 and height 1280.
            if (getVideoRotation(inputPath) % 180 != 0) {
                compressVideo(inputPath, outputPath, destBitrate, obj, destHeight, destWidth);
            } else {
                compressVideo(inputPath, outputPath, destBitrate, obj, destWidth, destHeight);
            }
        } else {
            if (listener != null) {
                // Reports success with the original file because no conversion was needed.
                listener.onCompressionFinish(true, new File(inputPath), obj);
            }
        }
    }

    private void compressVideo(String inputPath, final String outputPath,
                               int destBitrate, final QueuedObj obj, int destWidth, int destHeight) {
        // destBitrate is multiplied by 1024 before it reaches VideoSlimmer, so 1500 becomes
        // 1536000.
        VideoSlimmer.convertVideo(inputPath, outputPath, destWidth,
                destHeight, destBitrate * 1024, new VideoSlimmer.ProgressListener() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onCompressionStart();
                        }
                    }

                    @Override
                    public void onFinish(boolean success) {
                        // Success reports the output file; failure reports the input file together
                        // with the false flag.
                        if (success) {
                            if (listener != null) {
                                listener.onCompressionFinish(success, new File(outputPath), obj);
                            }
                        } else {
                            if (listener != null) {
                                listener.onCompressionFinish(success, new File(inputPath), obj);
                            }
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (listener != null) {
                            listener.onCompressionProgress(progress);
                        }
                    }
                });
    }

    /**
     * Returns 0 when the file cannot be read or has no width metadata, because parseInt on a
     * missing value throws and is caught.
     */
    private int getVideoWidth(String filePath) {
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String videoHeight = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = Integer.parseInt(videoHeight);
        } catch (Exception e) {
            DebugHelper.printErrorLog("TESTING", e.getMessage());
        } finally {
            // The retriever is released on every path, including after a failure.
            releaseRetriever(retriever);
        }
        return height;
    }

    /**
     * Returns 0 on any failure, which convertVideo treats as unrotated and so does not swap the
     * target dimensions.
     */
    private int getVideoRotation(String filePath) {
        int rotation = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String videoRotation = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation = Integer.parseInt(videoRotation);
        } catch (Exception e) {
            DebugHelper.printErrorLog("TESTING", e.getMessage());
        } finally {
            releaseRetriever(retriever);
        }
        return rotation;
    }

    /**
     * Errors on release are logged and not thrown, so a failed release cannot hide the value
     * already read.
     */
    private void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            DebugHelper.printErrorLog("TESTING", e.getMessage());
        }
    }
}
