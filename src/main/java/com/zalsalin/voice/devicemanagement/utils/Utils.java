package com.zalsalin.voice.devicemanagement.utils;

import com.zalsalin.voice.devicemanagement.common.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers shared by the managers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return a new, empty and modifiable list.
     */
    public static <T> List<T> emptyList() {
        return new ArrayList<>();
    }

    /**
     * Copy a list and each of its elements.
     * @param list The list to copy, may be null.
     * @return a new list holding a copy of every element, or null for a null list.
     */
    public static <T extends Copyable<T>> List<T> deepCopy(List<T> list) {
        if (list == null) {
            return null;
        }
        List<T> copy = new ArrayList<>(list.size());
        for (T item : list) {
            copy.add(item == null ? null : item.copy());
        }
        return copy;
    }

    /**
     * Hand every element of a list, in order, to an action.
     */
    public static <T> void forEach(List<T> list, Observer<? super T> action) {
        for (T item : list) {
            action.onEvent(item);
        }
    }
}
