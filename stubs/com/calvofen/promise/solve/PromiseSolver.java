// Stand-in for the conferencing SDK's promise body type (not served here).
package com.calvofen.promise.solve;

import com.calvofen.promise.Promise;

/**
 * The body of a promise, settled through the Solver given to onCall.
 */
public interface PromiseSolver<T> extends Promise.PromiseInit<T> {
}
