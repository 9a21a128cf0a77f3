// Stand-in for Realm (native only, cannot load on the JVM): one stored object of a table.
package io.realm.internal;

import io.realm.RealmModel;

/**
 * The row's values are the fields of the managed object attached to it. A removed row is no
 * longer valid, and its object no longer belongs to the realm.
 */
public final class Row {

    private final Table table;
    private final long objectKey;
    private RealmModel object;
    private boolean valid = true;

    Row(Table table, long objectKey) {
        this.table = table;
        this.objectKey = objectKey;
    }

    public Table getTable() {
        return table;
    }

    public long getObjectKey() {
        return objectKey;
    }

    public boolean isValid() {
        return valid;
    }

    void setValid(boolean valid) {
        this.valid = valid;
    }

    public RealmModel getObject() {
        return object;
    }

    /**
     * Binds the managed object whose fields hold this row's values.
     */
    public void attach(RealmModel object) {
        this.object = object;
    }

    public Object getValue(long columnKey) {
        return table.getColumnInfo().getValue(object, columnKey);
    }

    public void setValue(long columnKey, Object value) {
        table.setValue(this, columnKey, value);
    }
}
