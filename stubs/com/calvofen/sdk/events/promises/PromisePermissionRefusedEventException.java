// Stand-in for the conferencing SDK (not served here): a promise failed for want of a permission.
package com.calvofen.sdk.events.promises;

import com.calvofen.sdk.events.error.PermissionRefusedEvent;

public class PromisePermissionRefusedEventException extends Exception {
    public final PermissionRefusedEvent event;

    public PromisePermissionRefusedEventException(PermissionRefusedEvent event) {
        super("Permission refused: " + event.permission);
        this.event = event;
    }
}
