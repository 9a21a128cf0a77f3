// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * A location of the in-memory database. Writes take effect at once; listeners hear of them on the
 * Android main looper. The returned tasks are already complete.
 */
public class DatabaseReference extends Query {

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path, QueryParams.DEFAULT);
    }

    /** @param pathString a child key or a relative path such as "a/b". */
    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(parsePath(pathString));
        return new DatabaseReference(repo, childPath);
    }

    /** A child under a new, time-ordered unique key; nothing is written until a value is set. */
    public DatabaseReference push() {
        return child(Repo.nextPushId());
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        repo.set(path, value, null);
        return Tasks.forResult(null);
    }

    public Task<Void> setValue(Object value, Object priority) {
        repo.set(path, value, priority);
        return Tasks.forResult(null);
    }

    public Task<Void> setPriority(Object priority) {
        repo.setPriority(path, priority);
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
