// Stand-in for the conferencing SDK (not served here): list helpers.
package com.calvofen.sdk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Map {
    private Map() {
    }

    /**
     * The first element the filter accepts, or null.
     */
    public static <T> T find(List<T> list, MapFilter<T> filter) {
        if (null == list) return null;
        for (T value : list) {
            if (filter.apply(value)) return value;
        }
        return null;
    }

    public static <T, R> List<R> map(List<T> list, Function<T, R> converter) {
        List<R> result = new ArrayList<>();
        if (null == list) return result;
        for (T value : list) {
            result.add(converter.apply(value));
        }
        return result;
    }
}
