// Stand-in for the conferencing SDK (not served here): an alarm severity reported by the native
// engine.
package com.calvofen.android.media.utils;

public enum DvcSeverity {
}
