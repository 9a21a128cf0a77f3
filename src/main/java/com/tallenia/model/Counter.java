package com.tallenia.model;

/**
 * A mutable int shared by callbacks, starting at 0.
 */
public class Counter {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
