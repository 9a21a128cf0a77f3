// Stand-in for Firebase Realtime Database (not served here): listener for the children of a location.
package com.google.firebase.database;

/**
 * previousChildName is the key of the sibling before the child in the query's order, or null when
 * the child comes first.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
