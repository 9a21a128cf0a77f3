// Stand-in for the conferencing SDK (not served here): the platform a user identifies from.
package com.calvofen.sdk.authent.models;

public enum DeviceType {
    ANDROID
}
