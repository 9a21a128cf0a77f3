// Stand-in for the conferencing SDK (not served here): anything the SDK posts on its event bus.
package com.calvofen.sdk.json;

public interface InterfaceEvent {
}
