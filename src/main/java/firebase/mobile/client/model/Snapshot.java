/*
 * Holds a fixed copy of a Firebase DataSnapshot's key, value, priority and child counts, read once
 * in the constructor with no setters afterwards, so later changes at the database location never
 * alter an existing Snapshot.
 */
package firebase.mobile.client.model;

import com.google.firebase.database.DataSnapshot;

public class Snapshot {
    private String key;
    private Object value;
    private Object priority;
    private boolean hasChildren;
    private long childrenCount;

    public Snapshot(DataSnapshot dataSnapshot) {
        key = dataSnapshot.getKey();
        // getValue gives the data as Firebase's plain types, such as a Map for a node with
        // children, or null for an empty location; the returned object is stored as is.
        value = dataSnapshot.getValue();
        priority = dataSnapshot.getPriority();
        hasChildren = dataSnapshot.hasChildren();
        childrenCount = dataSnapshot.getChildrenCount();
    }

    public Object getPriority() {
        return priority;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public long getChildrenCount() {
        return childrenCount;
    }

    @Override
    public String toString() {
        return "Snapshot{" +
                "key='" + key + '\'' +
                ", value=" + value +
                ", priority=" + priority +
                ", children=" + hasChildren +
                ", childCount=" + childrenCount +
                '}';
    }
}
