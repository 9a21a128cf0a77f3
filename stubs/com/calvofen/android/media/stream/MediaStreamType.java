// Stand-in for the conferencing SDK (not served here): the kind of a media stream.
package com.calvofen.android.media.stream;

public enum MediaStreamType {
    Camera,
    ScreenShare
}
