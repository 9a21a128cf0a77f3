/*
 * Adapts Firebase child events for a ChildListener: each callback wraps the incoming DataSnapshot
 * in a new Snapshot copy and forwards it under the same event kind, so listeners never handle
 * Firebase snapshot or error types directly.
 */
package firebase.mobile.client.model;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import firebase.mobile.client.listener.ChildListener;

public class CustomChildEventListener implements ChildEventListener{
    private ChildListener childListener;

    public CustomChildEventListener(ChildListener childListener) {
        this.childListener = childListener;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        // The String argument is Firebase's previous-sibling key, passed through unchanged; it is
        // null when the child comes first in order.
        childListener.onChildAdded(new Snapshot(dataSnapshot), s);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        childListener.onChildChanged(new Snapshot(dataSnapshot), s);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        childListener.onChildRemoved(new Snapshot(dataSnapshot));
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        childListener.onChildMoved(new Snapshot(dataSnapshot), s);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Only the error's message text reaches the listener; the DatabaseError code and details
        // are dropped here.
        childListener.onCancelled(databaseError.getMessage());
    }
}
