// Stand-in for Realm (native only, cannot load on the JVM): an in-memory object store with queries and write transactions.
package io.realm;

import android.content.Context;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Collection;
import java.util.HashMap;

/**
 * An instance of the realm of the default configuration. Every instance of one realm works on the
 * same in-memory tables; stored objects are the managed objects the module's mediator makes, so
 * changing one of their fields inside a transaction changes the stored value.
 */
public class Realm extends BaseRealm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private Realm(RealmStore store) {
        super(store);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("No default RealmConfiguration was set.");
        }
        return new Realm(RealmStore.of(configuration));
    }

    /**
     * Runs transaction inside a write transaction and commits it. If it throws, everything it
     * changed is undone and the exception is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkIfValid();
        store.beginTransaction(this);
        try {
            transaction.execute(this);
            store.commitTransaction();
        } catch (Throwable e) {
            if (store.isTransactionOwner(this)) {
                store.cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz, store.schema.getTable(clazz));
    }

    /**
     * Stores a copy of object; an object with the primary key of a stored one is refused.
     */
    public void insert(RealmModel object) {
        checkIfInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        store.mediator.insert(this, object, new HashMap<RealmModel, Long>());
    }

    public void insert(Collection<? extends RealmModel> objects) {
        checkIfInTransaction();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        store.mediator.insert(this, objects);
    }

    /**
     * An unmanaged copy of a stored object, which stays readable after the realm is closed.
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        if (!(realmObject instanceof RealmObjectProxy)
                || !((RealmObjectProxy) realmObject).realmGet$proxyState().getRow().isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return store.mediator.createDetachedCopy(realmObject, Integer.MAX_VALUE,
                new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>());
    }

    /**
     * Removes every object of every class in the realm.
     */
    public void deleteAll() {
        checkIfInTransaction();
        for (Table table : store.schema.getTables()) {
            table.clear();
        }
    }
}
