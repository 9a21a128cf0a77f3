// Stand-in for the conferencing SDK's promise (not served here): a small promise whose work and
// callbacks run on the main looper, in the order they were posted.
package com.calvofen.promise;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvofen.promise.solve.ErrorPromise;
import com.calvofen.promise.solve.PromiseExec;
import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenVoid;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that arrives later. The body given to the constructor is posted to the main looper at
 * once; it settles the promise through its Solver. Callbacks added with then/error are posted to
 * the main looper when the promise settles (at once if it already has). Only the first settle
 * counts. Resolving with another promise makes this one follow it.
 */
public class Promise<T> {
    private static final String TAG = Promise.class.getSimpleName();

    /**
     * The body of a promise.
     */
    public interface PromiseInit<T> {
        void onCall(Solver<T> solver);
    }

    private interface Listener {
        void onSettled(boolean resolved, Object value, Throwable error);
    }

    private static Handler mainHandler;

    private final List<Listener> listeners = new ArrayList<>();
    private boolean locked;
    private boolean settled;
    private boolean resolved;
    private Object value;
    private Throwable error;

    public Promise(PromiseInit<T> init) {
        Solver<T> solver = solver();
        post(() -> {
            try {
                init.onCall(solver);
            } catch (Throwable t) {
                solver.reject(t);
            }
        });
    }

    private Promise() {
    }

    public static <T> Promise<T> reject(Throwable error) {
        Promise<T> promise = new Promise<>();
        promise.settle(false, null, error);
        return promise;
    }

    public static void reject(Solver<?> solver, Throwable error) {
        solver.reject(error);
    }

    /**
     * Runs exec with the value; exec settles the next promise through its own Solver.
     */
    public <R> Promise<R> then(PromiseExec<? super T, R> exec) {
        Promise<R> next = new Promise<>();
        Solver<R> nextSolver = next.solver();
        listen((ok, v, e) -> {
            if (!ok) {
                next.settle(false, null, e);
                return;
            }
            try {
                exec.onCall(cast(v), nextSolver);
            } catch (Throwable t) {
                nextSolver.reject(t);
            }
        });
        return next;
    }

    /**
     * The next promise resolves with what then returns, as it is (a returned promise is passed on
     * as the value, not followed).
     */
    public <R> Promise<R> then(ThenPromise<? super T, R> then) {
        Promise<R> next = new Promise<>();
        listen((ok, v, e) -> {
            if (!ok) {
                next.settle(false, null, e);
                return;
            }
            try {
                next.settle(true, then.call(cast(v)), null);
            } catch (Throwable t) {
                next.settle(false, null, t);
            }
        });
        return next;
    }

    /**
     * The next promise resolves with null once then has run.
     */
    public Promise<Void> then(ThenVoid<? super T> then) {
        Promise<Void> next = new Promise<>();
        listen((ok, v, e) -> {
            if (!ok) {
                next.settle(false, null, e);
                return;
            }
            try {
                then.call(cast(v));
                next.settle(true, null, null);
            } catch (Throwable t) {
                next.settle(false, null, t);
            }
        });
        return next;
    }

    public void error(ErrorPromise onError) {
        listen((ok, v, e) -> {
            if (!ok) onError.onError(e);
        });
    }

    @SuppressWarnings("unchecked")
    private static <X> X cast(Object value) {
        return (X) value;
    }

    private Solver<T> solver() {
        return new Solver<T>() {
            @Override
            public void resolve(@Nullable Object result) {
                if (result instanceof Promise) {
                    follow((Promise<?>) result);
                } else {
                    settleOnce(true, result, null);
                }
            }

            @Override
            public void resolve(@NonNull Promise<T> promise) {
                follow(promise);
            }

            @Override
            public void reject(Throwable error) {
                settleOnce(false, null, error);
            }
        };
    }

    private void follow(Promise<?> other) {
        synchronized (this) {
            if (locked) return;
            locked = true;
        }
        other.listen((ok, v, e) -> settle(ok, v, e));
    }

    private void settleOnce(boolean ok, Object v, Throwable e) {
        synchronized (this) {
            if (locked) return;
            locked = true;
        }
        settle(ok, v, e);
    }

    private void settle(boolean ok, Object v, Throwable e) {
        List<Listener> toCall;
        synchronized (this) {
            if (settled) return;
            locked = true;
            settled = true;
            resolved = ok;
            value = v;
            error = e;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        if (!ok && toCall.isEmpty()) Log.d(TAG, "rejected: " + e);
        for (Listener listener : toCall) {
            post(() -> listener.onSettled(ok, v, e));
        }
    }

    private void listen(Listener listener) {
        synchronized (this) {
            if (!settled) {
                listeners.add(listener);
                return;
            }
        }
        post(() -> listener.onSettled(resolved, value, error));
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }
}
