// Stand-in for the conferencing SDK's promise step type (not served here).
package com.calvofen.promise.solve;

/**
 * A step of a chain: gets the previous value and settles the next promise through solver.
 */
public interface PromiseExec<T, R> {
    void onCall(T result, Solver<R> solver);
}
