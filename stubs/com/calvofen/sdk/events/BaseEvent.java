// Stand-in for the conferencing SDK (not served here): base of the events the SDK builds itself.
package com.calvofen.sdk.events;

import com.calvofen.sdk.json.InterfaceEvent;

public abstract class BaseEvent implements InterfaceEvent {
}
