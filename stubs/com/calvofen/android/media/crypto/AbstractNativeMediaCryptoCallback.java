// Stand-in for the conferencing SDK (not served here): the media encryption delegate handed to the
// native engine.
package com.calvofen.android.media.crypto;

public abstract class AbstractNativeMediaCryptoCallback {
}
