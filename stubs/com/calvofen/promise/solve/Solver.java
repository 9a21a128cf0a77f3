// Stand-in for the conferencing SDK's promise solver (not served here).
package com.calvofen.promise.solve;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvofen.promise.Promise;

/**
 * Settles a promise. Only the first call counts. The value overload takes any object, because the
 * SDK's own steps pass on values typed Object (StopAudioPromise, StopVideoPromise); a promise given
 * to either overload is followed.
 */
public interface Solver<T> {
    void resolve(@Nullable Object result);

    void resolve(@NonNull Promise<T> promise);

    void reject(Throwable error);
}
