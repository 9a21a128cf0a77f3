// Stand-in for the conferencing SDK (not served here): a permission the media needs is not granted.
package com.calvofen.sdk.events.error;

import com.calvofen.sdk.events.BaseEvent;

public class PermissionRefusedEvent extends BaseEvent {
    public enum Permission {
        CAMERA
    }

    public final Permission permission;

    public PermissionRefusedEvent(Permission permission) {
        this.permission = permission;
    }
}
