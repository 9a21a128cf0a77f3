package com.tallenia.listener;

import com.tallenia.model.QueuedObj;

import java.io.File;

/**
 * Progress of one video compression. On finish the file is the compressed output, or the
 * original when compression failed or was not needed.
 */
public interface VideoCompressionListener {
    void onCompressionStart();

    void onCompressionProgress(float progress);

    void onCompressionFinish(boolean success, File file, QueuedObj queuedObj);
}
