// Stand-in for Realm (native only, cannot load on the JVM): a query over one class's stored objects.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions are joined with AND. Results come in insertion order.
 */
public class RealmQuery<E extends RealmModel> {

    private final BaseRealm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(BaseRealm realm, Class<E> clazz, Table table) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
    }

    /**
     * Case-sensitive match on a String field.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        realm.checkIfValid();
        ColumnInfo columnInfo = table.getColumnInfo();
        long column = columnInfo.getColumnKey(fieldName);
        // Only String fields can be matched here; Realm's RealmQuery also has equalTo overloads
        // for other field types and ones taking a Case.
        if (column < 0 || columnInfo.getColumnType(column) != RealmFieldType.STRING) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName
                    + "' is not a String field of class '" + table.getName() + "'.");
        }
        columns.add(column);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(realm, this, table);
    }

    /**
     * The first match, or null when nothing matches.
     */
    public E findFirst() {
        realm.checkIfValid();
        for (Row row : table.getRows()) {
            if (matches(row)) {
                return clazz.cast(row.getObject());
            }
        }
        return null;
    }

    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (Row row : table.getRows()) {
            if (matches(row)) {
                found.add(clazz.cast(row.getObject()));
            }
        }
        return found;
    }

    private boolean matches(Row row) {
        for (int i = 0; i < columns.size(); i++) {
            Object stored = row.getValue(columns.get(i));
            if (stored == null ? values.get(i) != null : !stored.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
