// Stand-in for the conferencing SDK (not served here): a one-value callback.
package com.calvofen.sdk.utils;

public interface Callback<T> {
    void apply(T value);
}
