// Stand-in for ExoPlayer's ExtractorMediaSource (removed before 2.14.2, the version served here): progressive media through ProgressiveMediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {

    private ExtractorMediaSource() {
    }

    /**
     * Media sources for single files (mp3, mp4, ...) read with the default extractors.
     */
    public static final class Factory {
        private final ProgressiveMediaSource.Factory progressiveFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public MediaSource createMediaSource(Uri uri) {
            return progressiveFactory.createMediaSource(MediaItem.fromUri(uri));
        }
    }
}
