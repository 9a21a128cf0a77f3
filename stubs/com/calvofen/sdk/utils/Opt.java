// Stand-in for the conferencing SDK (not served here): a null-safe chain of lookups.
package com.calvofen.sdk.utils;

import java.util.function.Function;

public final class Opt<T> {
    private final T value;

    private Opt(T value) {
        this.value = value;
    }

    public static <T> Opt<T> of(T value) {
        return new Opt<>(value);
    }

    /**
     * Applies function to a present value; an absent value stays absent.
     */
    public <R> Opt<R> then(Function<? super T, ? extends R> function) {
        return new Opt<>(null == value ? null : function.apply(value));
    }

    public T or(T fallback) {
        return null == value ? fallback : value;
    }

    public T orNull() {
        return value;
    }
}
