// Stand-in for Realm (native only, cannot load on the JVM): the live result of a query.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Re-runs its query whenever the table has changed since the last read, so deleted objects drop
 * out and new matches appear.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final BaseRealm realm;
    private final RealmQuery<E> query;
    private final Table table;
    private List<E> matches;
    private long readAt = -1;

    RealmResults(BaseRealm realm, RealmQuery<E> query, Table table) {
        this.realm = realm;
        this.query = query;
        this.table = table;
    }

    private List<E> current() {
        realm.checkIfValid();
        long modificationCount = table.getModificationCount();
        if (matches == null || modificationCount != readAt) {
            matches = query.evaluate();
            readAt = modificationCount;
        }
        return matches;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    /**
     * Removes every object in the results from the realm. False when there was none.
     */
    public boolean deleteAllFromRealm() {
        realm.checkIfInTransaction();
        List<E> all = new ArrayList<>(current());
        for (E object : all) {
            table.removeRow(((RealmObjectProxy) object).realmGet$proxyState().getRow());
        }
        return !all.isEmpty();
    }

    /**
     * Sets a boolean field on every object in the results.
     */
    public void setBoolean(String fieldName, boolean value) {
        realm.checkIfInTransaction();
        ColumnInfo columnInfo = table.getColumnInfo();
        long column = columnInfo.getColumnKey(fieldName);
        if (column < 0 || columnInfo.getColumnType(column) != RealmFieldType.BOOLEAN) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a boolean field of class '"
                    + table.getName() + "'.");
        }
        for (E object : new ArrayList<>(current())) {
            ((RealmObjectProxy) object).realmGet$proxyState().getRow().setValue(column, value);
        }
    }
}
