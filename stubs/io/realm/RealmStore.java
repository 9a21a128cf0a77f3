// Stand-in for Realm (native only, cannot load on the JVM): the in-memory contents of one realm, shared by all its instances.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One per realm name for the life of the process. Its tables are built from the module's
 * mediator. One thread at a time may hold the write transaction; cancelling it restores every
 * table as it was when the transaction began.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    static synchronized RealmStore of(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.getRealmFileName());
        if (store == null) {
            store = new RealmStore(configuration);
            STORES.put(configuration.getRealmFileName(), store);
        } else if (store.mediator.getClass() != configuration.getSchemaMediator().getClass()
                || store.configuration.getSchemaVersion() != configuration.getSchemaVersion()) {
            // Only the mediator class and schema version are compared here, while Realm compares
            // the whole configuration, so other differing settings that Realm would refuse are let
            // through.
            throw new IllegalArgumentException("Configurations cannot be different if used to open the same file: "
                    + configuration.getRealmFileName());
        }
        return store;
    }

    final RealmConfiguration configuration;
    final RealmProxyMediator mediator;
    final RealmSchema schema;
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Table, Table.Snapshot> snapshots;
    private BaseRealm transactionOwner;

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.mediator = configuration.getSchemaMediator();
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> expected = mediator.getExpectedObjectSchemaInfoMap();
        OsSchemaInfo schemaInfo = new OsSchemaInfo(expected.values());
        Map<Class<? extends RealmModel>, Table> tables = new LinkedHashMap<>();
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            ColumnInfo columnInfo = mediator.createColumnInfo(clazz, schemaInfo);
            tables.put(clazz, new Table(mediator.getSimpleClassName(clazz), columnInfo));
        }
        this.schema = new RealmSchema(tables);
    }

    void beginTransaction(BaseRealm realm) {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction on this thread.");
        }
        writeLock.lock();
        Map<Table, Table.Snapshot> taken = new HashMap<>();
        for (Table table : schema.getTables()) {
            taken.put(table, table.takeSnapshot());
        }
        snapshots = taken;
        transactionOwner = realm;
    }

    void commitTransaction() {
        checkInTransaction();
        for (Table table : schema.getTables()) {
            table.markModified();
        }
        endTransaction();
    }

    void cancelTransaction() {
        checkInTransaction();
        for (Map.Entry<Table, Table.Snapshot> entry : snapshots.entrySet()) {
            entry.getKey().restore(entry.getValue());
        }
        endTransaction();
    }

    private void endTransaction() {
        snapshots = null;
        transactionOwner = null;
        writeLock.unlock();
    }

    boolean isTransactionOwner(BaseRealm realm) {
        return writeLock.isHeldByCurrentThread() && transactionOwner == realm;
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
