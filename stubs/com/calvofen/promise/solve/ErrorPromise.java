// Stand-in for the conferencing SDK's promise error handler (not served here).
package com.calvofen.promise.solve;

public interface ErrorPromise {
    void onError(Throwable error);
}
