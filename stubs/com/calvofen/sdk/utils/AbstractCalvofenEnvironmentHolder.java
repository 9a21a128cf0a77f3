// Stand-in for the conferencing SDK (not served here): where the conference service is, and who to
// tell when that changes.
package com.calvofen.sdk.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCalvofenEnvironmentHolder {
    private final List<Callback<AbstractCalvofenEnvironmentHolder>> callbacks = new ArrayList<>();

    public void register(Callback<AbstractCalvofenEnvironmentHolder> callback) {
        callbacks.add(callback);
    }

    /**
     * Tells every registered callback that the environment changed.
     */
    protected void notifyChanged() {
        for (Callback<AbstractCalvofenEnvironmentHolder> callback : new ArrayList<>(callbacks)) {
            callback.apply(this);
        }
    }

    public abstract String getVersionName();

    public abstract String getServerUrl();

    public abstract String getTelemetryServerUrl();

    public abstract String getSocketUrl();

    public abstract String getSocketUrlSuffixOnly();
}
