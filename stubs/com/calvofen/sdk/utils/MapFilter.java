// Stand-in for the conferencing SDK (not served here): a predicate for Map.find.
package com.calvofen.sdk.utils;

public interface MapFilter<T> {
    boolean apply(T value);
}
