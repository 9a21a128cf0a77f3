package com.telnoren.library;

/**
 * Runs {@link VideoResolutionChanger#prepareAndChangeResolution()} on a separate thread, blocks the
 * calling thread until it finishes and rethrows any failure to the caller.
 */
public class ChangerWrapper implements Runnable {
    private VideoResolutionChanger changer;
    private Throwable failure;

    public ChangerWrapper(VideoResolutionChanger changer) {
        this.changer = changer;
    }

    @Override
    public void run() {
        try {
            changer.prepareAndChangeResolution();
        } catch (Throwable e) {
            // Any Throwable, errors included, is kept rather than left to end the thread unseen,
            // so the caller can rethrow it.
            failure = e;
        }
    }

    public void changeResolutionInSeparatedThread(VideoResolutionChanger changer) throws Throwable {
        ChangerWrapper wrapper = new ChangerWrapper(changer);
        Thread th = new Thread(wrapper, ChangerWrapper.class.getSimpleName());
        th.start();
        // Waiting with join also makes the worker's write to failure visible here.
        th.join();
        if (wrapper.failure != null) {
            throw wrapper.failure;
        }
    }
}
