// Stand-in for the conferencing SDK's promise consuming step (not served here).
package com.calvofen.promise.solve;

/**
 * A last step of a chain that only consumes the value.
 */
public interface ThenVoid<T> {
    void call(T result);
}
