// Stand-in for Firebase Realtime Database (not served here): an unchanging copy of a location's data.
package com.google.firebase.database;

/**
 * The data of a location or query as it was when the event was raised.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Node node;

    DataSnapshot(DatabaseReference ref, Node node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** String, Long, Double, Boolean, Map or List; null when the location is empty. */
    public Object getValue() {
        return node == null ? null : node.toJava();
    }

    /** Double or String; null when none is set. */
    public Object getPriority() {
        return node == null ? null : node.priority;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return node == null || node.isLeaf() ? 0 : node.children.size();
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
