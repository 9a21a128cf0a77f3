package com.zalsalin.voice.devicemanagement.utils;

/**
 * An object that can give an independent copy of itself.
 * @param <T> The type of the copy.
 */
public interface Copyable<T> {
    /**
     * @return a copy of this object.
     */
    T copy();
}
