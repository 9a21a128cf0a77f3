package firebase.mobile.client.listener;

import firebase.mobile.client.model.Snapshot;

/**
 * Receives child events of an observed location or query. previousChildKey is the key of the
 * sibling before the child in the current ordering, or null when the child comes first.
 */
public interface ChildListener {

    void onChildAdded(Snapshot snapshot, String previousChildKey);

    void onChildChanged(Snapshot snapshot, String previousChildKey);

    void onChildRemoved(Snapshot snapshot);

    void onChildMoved(Snapshot snapshot, String previousChildKey);

    /**
     * @param error message of the database error that cancelled the observer.
     */
    void onCancelled(String error);
}
