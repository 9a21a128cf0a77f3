// Stand-in for the conferencing SDK (not served here): the view a participant's video is rendered
// in. The WebRTC renderer is not run here, so the view keeps which stream is attached and shows no
// frames.
package com.calvofen.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvofen.android.media.MediaStream;

public class VideoView extends FrameLayout {
    private String peerId;
    private MediaStream stream;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(String peerId, MediaStream stream) {
        this.peerId = peerId;
        this.stream = stream;
        invalidate();
    }

    public void unAttach() {
        peerId = null;
        stream = null;
        invalidate();
    }

    public boolean isAttached() {
        return null != stream;
    }

    /**
     * Mirrors the picture horizontally, as for a front camera preview.
     */
    public void setMirror(boolean mirror) {
        setScaleX(mirror ? -1f : 1f);
    }

    /**
     * What the view shows now, or null when nothing is attached or the view has no size.
     */
    public Bitmap getBitmap() {
        if (!isAttached() || getWidth() == 0 || getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
