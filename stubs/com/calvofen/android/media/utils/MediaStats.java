// Stand-in for the conferencing SDK (not served here): media statistics of a peer, filled by the
// native engine.
package com.calvofen.android.media.utils;

public class MediaStats {
}
