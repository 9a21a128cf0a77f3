// Stand-in for Realm (native only, cannot load on the JVM): base class of the stored model classes.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this managed object from its realm; only inside a write transaction.
     */
    public final void deleteFromRealm() {
        if (!(this instanceof RealmObjectProxy)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        ProxyState<?> proxyState = ((RealmObjectProxy) this).realmGet$proxyState();
        proxyState.getRealm().store.checkInTransaction();
        Row row = proxyState.getRow();
        row.getTable().removeRow(row);
    }
}
