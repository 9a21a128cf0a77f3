// Stand-in for Firebase Realtime Database (not served here): why a listener was cancelled.
package com.google.firebase.database;

/**
 * Handed to onCancelled. The in-memory database has no access rules, so it never cancels a
 * listener.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
