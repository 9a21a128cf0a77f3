// Stand-in for the conferencing SDK (not served here): an alarm kind reported by the native engine.
package com.calvofen.android.media.utils;

public enum DvcAlarm {
}
