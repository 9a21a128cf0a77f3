// Stand-in for Firebase Realtime Database (not served here): a location plus ordering, bounds and limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A read of the children of one location of the in-memory database, ordered and bounded by its
 * parameters. Listeners get their first event, then one per change, on the Android main looper.
 */
public class Query {
    final Repo repo;
    final List<String> path;
    final QueryParams params;

    Query(Repo repo, List<String> path, QueryParams params) {
        this.repo = repo;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.params = params;
    }

    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null)
            for (String s : path.split("/"))
                if (!s.isEmpty()) segments.add(s);
        return segments;
    }

    public Query orderByPriority() {
        return new Query(repo, path, params.orderBy(QueryParams.BY_PRIORITY, null));
    }

    public Query orderByKey() {
        return new Query(repo, path, params.orderBy(QueryParams.BY_KEY, null));
    }

    /**
     * A null path throws IllegalArgumentException here, where Firebase throws
     * NullPointerException. Paths such as "$key" or ".priority" are taken here as ordinary child
     * paths, while Firebase rejects them and points to orderByKey() or orderByPriority().
     */
    public Query orderByChild(String path) {
        if (path == null || parsePath(path).isEmpty())
            throw new IllegalArgumentException("Invalid key: " + path);
        return new Query(repo, this.path, params.orderBy(QueryParams.BY_CHILD, path));
    }

    public Query startAt(double value) {
        return new Query(repo, path, params.startAt(value));
    }

    public Query startAt(String value) {
        return new Query(repo, path, params.startAt(value));
    }

    public Query endAt(double value) {
        return new Query(repo, path, params.endAt(value));
    }

    public Query endAt(String value) {
        return new Query(repo, path, params.endAt(value));
    }

    public Query limitToFirst(int limit) {
        return new Query(repo, path, params.limit(limit, true));
    }

    public Query limitToLast(int limit) {
        return new Query(repo, path, params.limit(limit, false));
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.removeListener(this, listener);
    }
}
