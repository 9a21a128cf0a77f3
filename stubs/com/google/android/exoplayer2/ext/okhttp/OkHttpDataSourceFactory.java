// Stand-in for ExoPlayer's OkHttp extension (not served here): HTTP data sources from ExoPlayer 2.14.2's DefaultHttpDataSource.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/**
 * Each data source fetches over HTTP(S) with the given user agent and reports its transfers to the
 * listener. The requests go through the platform's HTTP client; the OkHttp call factory is not
 * used.
 */
public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final DefaultHttpDataSource.Factory httpFactory;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setTransferListener(listener);
    }

    @Override
    public DataSource createDataSource() {
        return httpFactory.createDataSource();
    }
}
