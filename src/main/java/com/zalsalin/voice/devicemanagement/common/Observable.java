package com.zalsalin.voice.devicemanagement.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps observers by key and hands them events. Adding under a key already used replaces that
 * observer.
 * @param <T> The event type.
 */
public abstract class Observable<T> {
    private final Map<Object, Observer<T>> observers = new LinkedHashMap<>();

    public synchronized void addObserver(Object key, Observer<T> observer) {
        observers.put(Objects.requireNonNull(key), Objects.requireNonNull(observer));
    }

    public synchronized void removeObserver(Object key) {
        observers.remove(key);
    }

    public synchronized void removeAllObservers() {
        observers.clear();
    }

    public synchronized boolean containsAnyObserver() {
        return !observers.isEmpty();
    }

    /**
     * Hands event to every observer, in the order they were added. The observers are those present
     * when the call starts, so an observer may add or remove observers while it runs.
     */
    protected void notifyOnEvent(T event) {
        List<Observer<T>> current;
        synchronized (this) {
            current = new ArrayList<>(observers.values());
        }
        for (Observer<T> observer : current) {
            observer.onEvent(event);
        }
    }
}
