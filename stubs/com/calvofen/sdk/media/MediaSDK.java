// Stand-in for the conferencing SDK (not served here): the SDK's media engine on top of the native
// MediaEngine. The native engine (WebRTC and the media libraries) is a device this machine does not
// have, so none is ever built here.
package com.calvofen.sdk.media;

import android.content.Context;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.VideoCapturerProvider;

public abstract class MediaSDK extends MediaEngine {
    public MediaSDK(Context context, String platform, VideoCapturerProvider videoCapturerProvider, StreamListener streamListener,
                    boolean useVideo, boolean useMicrophone, AbstractNativeMediaCryptoCallback mediaCrypto) throws MediaEngineException {
        super(context, platform, videoCapturerProvider, streamListener, useVideo, useMicrophone, mediaCrypto);
    }
}
