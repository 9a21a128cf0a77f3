// Stand-in for Realm (native only, cannot load on the JVM): the stored objects of one model class, in memory.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Rows keep insertion order. Classes with a primary key are indexed on it, and two rows never
 * share a key value. All methods lock the table, so readers on other threads see whole changes.
 */
public final class Table {

    /**
     * The rows and their values at one moment, taken when a write transaction begins so that
     * cancelling it can put them back.
     */
    public static final class Snapshot {
        private final List<Row> rows;
        private final List<Object[]> values;

        private Snapshot(List<Row> rows, List<Object[]> values) {
            this.rows = rows;
            this.values = values;
        }
    }

    private final String name;
    private final ColumnInfo columnInfo;
    private final List<Row> rows = new ArrayList<>();
    private final Map<Object, Row> primaryKeyIndex = new HashMap<>();
    private long nextObjectKey;
    private long modificationCount;

    public Table(String name, ColumnInfo columnInfo) {
        this.name = name;
        this.columnInfo = columnInfo;
    }

    public String getName() {
        return name;
    }

    public ColumnInfo getColumnInfo() {
        return columnInfo;
    }

    /**
     * Grows with every change of rows or values made through the table, so a cached query result
     * can tell it is stale.
     */
    public synchronized long getModificationCount() {
        return modificationCount;
    }

    public synchronized void markModified() {
        modificationCount++;
    }

    /**
     * A new empty row at the end of the table; attach its object before use.
     */
    public synchronized Row createRow() {
        Row row = new Row(this, nextObjectKey++);
        rows.add(row);
        modificationCount++;
        return row;
    }

    /**
     * A copy, so it may be iterated while the table changes.
     */
    public synchronized List<Row> getRows() {
        return new ArrayList<>(rows);
    }

    public synchronized Row findFirstByPrimaryKey(Object value) {
        return primaryKeyIndex.get(value);
    }

    synchronized void setValue(Row row, long columnKey, Object value) {
        if (!row.isValid()) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        if (columnKey == columnInfo.getPrimaryKeyColumnKey()) {
            Object old = columnInfo.getValue(row.getObject(), columnKey);
            Row holder = primaryKeyIndex.get(value);
            if (holder != null && holder != row) {
                throw new IllegalArgumentException("Primary key value already exists: " + value);
            }
            if (old != null && primaryKeyIndex.get(old) == row && !Objects.equals(old, value)) {
                primaryKeyIndex.remove(old);
            }
            columnInfo.setValue(row.getObject(), columnKey, value);
            primaryKeyIndex.put(value, row);
        } else {
            columnInfo.setValue(row.getObject(), columnKey, value);
        }
        modificationCount++;
    }

    public synchronized void removeRow(Row row) {
        if (!row.isValid() || !rows.remove(row)) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        long pk = columnInfo.getPrimaryKeyColumnKey();
        if (pk >= 0 && row.getObject() != null) {
            primaryKeyIndex.remove(columnInfo.getValue(row.getObject(), pk));
        }
        row.setValid(false);
        modificationCount++;
    }

    public synchronized void clear() {
        for (Row row : rows) {
            row.setValid(false);
        }
        rows.clear();
        primaryKeyIndex.clear();
        modificationCount++;
    }

    public synchronized Snapshot takeSnapshot() {
        List<Object[]> values = new ArrayList<>(rows.size());
        for (Row row : rows) {
            Object[] rowValues = new Object[columnInfo.getColumnCount()];
            for (int c = 0; c < rowValues.length; c++) {
                rowValues[c] = columnInfo.getValue(row.getObject(), c);
            }
            values.add(rowValues);
        }
        return new Snapshot(new ArrayList<>(rows), values);
    }

    /**
     * Puts back the rows and values of the snapshot. Rows added since are removed, rows removed
     * since are valid again, and changed values, including those set straight on managed
     * objects, are reset.
     */
    public synchronized void restore(Snapshot snapshot) {
        Set<Row> kept = new HashSet<>(snapshot.rows);
        for (Row row : rows) {
            if (!kept.contains(row)) {
                row.setValid(false);
            }
        }
        rows.clear();
        primaryKeyIndex.clear();
        long pk = columnInfo.getPrimaryKeyColumnKey();
        for (int i = 0; i < snapshot.rows.size(); i++) {
            Row row = snapshot.rows.get(i);
            Object[] rowValues = snapshot.values.get(i);
            for (int c = 0; c < rowValues.length; c++) {
                columnInfo.setValue(row.getObject(), c, rowValues[c]);
            }
            row.setValid(true);
            rows.add(row);
            if (pk >= 0) {
                primaryKeyIndex.put(rowValues[(int) pk], row);
            }
        }
        modificationCount++;
    }
}
