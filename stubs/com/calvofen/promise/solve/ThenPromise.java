// Stand-in for the conferencing SDK's promise mapping step (not served here).
package com.calvofen.promise.solve;

/**
 * A step of a chain whose return value resolves the next promise.
 */
public interface ThenPromise<T, R> {
    R call(T result);
}
