// Stand-in for Firebase Realtime Database (not served here): one in-memory database per FirebaseApp.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The database of a FirebaseApp, held in this process's memory for as long as the app object
 * lives.
 */
public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> instances = new IdentityHashMap<>();

    private final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        if (app == null) throw new NullPointerException("Provided FirebaseApp must not be null.");
        FirebaseDatabase database = instances.get(app);
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(app, database);
        }
        return database;
    }

    /**
     * The database at the given URL: the one of the FirebaseApp configured with that database URL
     * (how a stand-in server in this process reaches the app's tree), or null when no app uses it.
     */
    public static synchronized FirebaseDatabase getInstance(String url) {
        for (Map.Entry<FirebaseApp, FirebaseDatabase> e : instances.entrySet()) {
            if (url != null && url.equals(e.getKey().getOptions().getDatabaseUrl())) return e.getValue();
        }
        return null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, Query.parsePath(null));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo, Query.parsePath(path));
    }

    /** Empties every database and drops their listeners (for tests sharing one process). */
    public static synchronized void clear() {
        for (FirebaseDatabase database : instances.values()) database.repo.clear();
    }
}
