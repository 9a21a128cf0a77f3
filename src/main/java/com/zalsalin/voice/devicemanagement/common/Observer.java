package com.zalsalin.voice.devicemanagement.common;

/**
 * Receives the events of an {@link Observable} or of an OS helper.
 * @param <T> The event type.
 */
public interface Observer<T> {
    void onEvent(T event);
}
