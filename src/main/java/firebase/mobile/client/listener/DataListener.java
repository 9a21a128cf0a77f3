package firebase.mobile.client.listener;

import firebase.mobile.client.model.Snapshot;

/**
 * Receives the value of a location or query, once for a read or on every change for an observer.
 */
public interface DataListener {

    void onDataRetrieved(Snapshot snapshot);

    /**
     * @param error message of the database error that cancelled the read or observer.
     */
    void onError(String error);
}
