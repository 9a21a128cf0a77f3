package com.zalsalin.voice.devicemanagement.utils;

import android.util.Log;

import java.util.Objects;

/**
 * A {@link Runnable} object that runs another {@link Runnable} and ensures any unhandled exceptions are caught.
 * <p>
 * Provides a wrapper around a {@link Runnable} object that catches any unhandled exceptions and logs the exception to
 * aid in debugging failures.
 * </p>
 */
public class Task implements Runnable {
    /**
     * Name of the task
     */
    protected final String mName;

    /**
     * {@link Runnable} to execute in a protected context.
     */
    protected final Runnable mRunnable;

    /**
     * Creates a {@link Task} object that wraps a {@link Runnable} and protects the runnable lambda.
     *
     * @param taskName Task name to aid in debugging/logging.
     * @param runnable {@link Runnable} object to execute.
     *
     * @return the task that was created.
     */
    public static Task create(final String taskName, final Runnable runnable) {
        return new Task(taskName, runnable);
    }

    /**
     * Protected constructor which sets the name and runnable.
     * Please use {@link #create(String name, Runnable runnable)} to create the task.
     * @param taskName Task name to aid in debugging/logging
     * @param runnable {@link Runnable} object to execute.
     */
    protected Task(final String taskName, final Runnable runnable) {
        this.mName = Objects.requireNonNull(taskName);
        this.mRunnable = Objects.requireNonNull(runnable);
    }

    /**
     * Implements the {@link Runnable} method to run the task in a safe context by preventing any unhandled
     * exceptions in mRunnable from propagating.
     * <p>
     * Any uncaught exceptions that reach here will be logged as a warning as that indicates logic errors that need
     * to be caught.
     * </p>
     */
    @Override
    public void run() {
        // Only Exception is caught; an Error still propagates. On a periodic scheduled executor,
        // an escaped exception would cancel all later runs, so catching it here keeps repeating
        // work alive.
        try {
            mRunnable.run();
        } catch (Exception e) {
            Log.w(Task.class.getSimpleName(), "Task '" + mName + "' caught an exception.", e);
        }
    }
}
