// Stand-in for Firebase Realtime Database (not served here): the in-memory tree of one database and its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Holds the whole tree of one FirebaseDatabase and every listener registered on it. Each write
 * replaces the root, then every listener's view is worked out again and the differences are
 * delivered as events on the Android main looper, in order, skipping listeners removed meanwhile.
 */
final class Repo {

    private Node root;
    private final List<Registration> registrations = new ArrayList<>();

    synchronized Node get(List<String> path) {
        return root == null ? null : root.descendant(path);
    }

    /** setValue: replaces the location (and its priority) with value; null removes it. */
    synchronized void set(List<String> path, Object value, Object priority) {
        long now = System.currentTimeMillis();
        Long delta = ServerValue.incrementOf(value);
        if (delta != null) {
            Node old = get(path);
            // A stored number that is not a Long counts as 0 here, so it is replaced by delta.
            // Firebase adds to any stored number, so 2.5 incremented by 1 gives 3.5 there but 1
            // here.
            value = (old != null && old.leaf instanceof Long ? (Long) old.leaf : 0L) + delta;
        }
        replace(path, Node.fromJava(value, Node.normalizePriority(priority, now), now));
    }

    /** setPriority: changes the priority of an existing location; an empty location stays empty. */
    synchronized void setPriority(List<String> path, Object priority) {
        Node node = get(path);
        if (node != null)
            replace(path, node.withPriority(Node.normalizePriority(priority, System.currentTimeMillis())));
    }

    synchronized void clear() {
        for (Registration r : registrations) r.active = false;
        registrations.clear();
        root = null;
    }

    private void replace(List<String> path, Node node) {
        root = replaceAt(root, path, 0, node);
        for (Registration r : registrations) r.update(get(r.path));
    }

    private static Node replaceAt(Node current, List<String> path, int depth, Node node) {
        if (depth == path.size()) return node;
        String key = path.get(depth);
        Node child = replaceAt(current == null ? null : current.child(key), path, depth + 1, node);
        if (current == null) {
            TreeMap<String, Node> children = new TreeMap<>(Node.KEY_ORDER);
            if (child != null) children.put(key, child);
            return Node.branch(children, null);
        }
        return current.withChild(key, child);
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new ValueRegistration(query, listener, once);
        if (!once) registrations.add(r);
        r.update(get(query.path));
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration r = new ChildRegistration(query, listener);
        registrations.add(r);
        r.update(get(query.path));
    }

    /**
     * Removing through a location's plain reference drops the listener from every query on that
     * location; removing through a query drops it from that query only.
     */
    synchronized void removeListener(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.path.equals(query.path)
                    && (query.params.isDefault() || r.params.equals(query.params))) {
                r.active = false;
                it.remove();
            }
        }
    }

    private static void post(final Registration r, final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (r.active) event.run();
            }
        });
    }

    /**
     * No registration here ever calls onCancelled. Firebase calls it when the server refuses or
     * revokes a listener, for example under its security rules.
     */
    private abstract static class Registration {
        final DatabaseReference ref;
        final List<String> path;
        final QueryParams params;
        final Object listener;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.ref = query.getRef();
            this.path = query.path;
            this.params = query.params;
            this.listener = listener;
        }

        /** Called with the location's new node; raises events for what changed in the view. */
        abstract void update(Node node);
    }

    private static final class ValueRegistration extends Registration {
        private final boolean once;
        private boolean delivered;
        private Node last;

        ValueRegistration(Query query, ValueEventListener listener, boolean once) {
            super(query, listener);
            this.once = once;
        }

        @Override
        void update(Node node) {
            Node view = node;
            if (!params.isDefault()) {
                TreeMap<String, Node> children = new TreeMap<>(Node.KEY_ORDER);
                children.putAll(params.view(node));
                view = Node.branch(children, node == null ? null : node.priority);
            }
            if (delivered && Objects.equals(view, last)) return;
            delivered = true;
            last = view;
            final DataSnapshot snapshot = new DataSnapshot(ref, view);
            final ValueEventListener l = (ValueEventListener) listener;
            post(this, new Runnable() {
                @Override
                public void run() {
                    if (once) active = false;
                    l.onDataChange(snapshot);
                }
            });
        }
    }

    private static final class ChildRegistration extends Registration {
        private LinkedHashMap<String, Node> last = new LinkedHashMap<>();

        ChildRegistration(Query query, ChildEventListener listener) {
            super(query, listener);
        }

        @Override
        void update(Node node) {
            final ChildEventListener l = (ChildEventListener) listener;
            LinkedHashMap<String, Node> view = params.view(node);
            Map<String, String> previousKeys = new LinkedHashMap<>();
            String prev = null;
            for (String key : view.keySet()) {
                previousKeys.put(key, prev);
                prev = key;
            }
            for (Map.Entry<String, Node> e : last.entrySet()) {
                if (!view.containsKey(e.getKey())) {
                    final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            l.onChildRemoved(s);
                        }
                    });
                }
            }
            for (Map.Entry<String, Node> e : view.entrySet()) {
                if (!last.containsKey(e.getKey())) {
                    final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    final String p = previousKeys.get(e.getKey());
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            l.onChildAdded(s, p);
                        }
                    });
                }
            }
            List<Map.Entry<String, Node>> changed = new ArrayList<>();
            for (Map.Entry<String, Node> e : view.entrySet()) {
                Node old = last.get(e.getKey());
                if (old != null && !old.equals(e.getValue())) changed.add(e);
            }
            for (Map.Entry<String, Node> e : changed) {
                Node old = last.get(e.getKey());
                if (!Objects.equals(params.indexedValue(old), params.indexedValue(e.getValue()))) {
                    final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    final String p = previousKeys.get(e.getKey());
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            l.onChildMoved(s, p);
                        }
                    });
                }
            }
            for (Map.Entry<String, Node> e : changed) {
                final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                final String p = previousKeys.get(e.getKey());
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        l.onChildChanged(s, p);
                    }
                });
            }
            last = view;
        }
    }

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastPushSuffix = new int[12];

    /**
     * A 20-character key: 8 characters of the current time, then 12 that are random for a new
     * millisecond and counted up within the same one, so keys sort in creation order.
     */
    static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            for (int i = 0; i < 12; i++) lastPushSuffix[i] = random.nextInt(64);
            lastPushTime = now;
        } else {
            int i = 11;
            while (i >= 0 && lastPushSuffix[i] == 63) lastPushSuffix[i--] = 0;
            if (i >= 0) lastPushSuffix[i]++;
            else lastPushTime++;
        }
        char[] id = new char[20];
        long t = lastPushTime;
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushSuffix[i]);
        return new String(id);
    }
}
