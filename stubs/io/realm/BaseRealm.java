// Stand-in for Realm (native only, cannot load on the JVM): what every realm instance shares.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

public abstract class BaseRealm implements Closeable {

    /**
     * What a proxy being constructed belongs to, set by RealmProxyMediator.newInstance around the
     * constructor call.
     */
    static final class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludedFields;

        void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue,
                List<String> excludedFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludedFields = excludedFields;
        }

        BaseRealm getRealm() {
            return realm;
        }

        Row getRow() {
            return row;
        }

        ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        void clear() {
            realm = null;
            row = null;
            columnInfo = null;
            acceptDefaultValue = false;
            excludedFields = null;
        }
    }

    static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    final RealmStore store;
    private boolean closed;

    BaseRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        checkIfValid();
        return store.schema;
    }

    /**
     * The in-memory store always holds the latest committed state, so there is nothing newer to
     * move to.
     */
    public void refresh() {
        checkIfValid();
    }

    /**
     * Closing an instance that holds the write transaction cancels it. Other instances of the same
     * realm stay usable.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (store.isTransactionOwner(this)) {
            store.cancelTransaction();
        }
        closed = true;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkIfInTransaction() {
        checkIfValid();
        store.checkInTransaction();
    }

    /**
     * Adds an empty row to clazz's table, bound to a new managed object made by the module's
     * mediator.
     */
    <E extends RealmModel> E newManagedObject(Class<E> clazz) {
        checkIfInTransaction();
        Table table = store.schema.getTable(clazz);
        Row row = table.createRow();
        try {
            E object = store.mediator.newInstance(clazz, this, row, table.getColumnInfo(), false,
                    Collections.<String>emptyList());
            row.attach(object);
            return object;
        } catch (RuntimeException e) {
            table.removeRow(row);
            throw e;
        }
    }
}
