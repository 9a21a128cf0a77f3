// Stand-in for Realm (native only, cannot load on the JVM): what a managed object belongs to.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

/**
 * Made by a proxy's constructor, which runs inside RealmProxyMediator.newInstance: it takes the
 * realm, row and column info that newInstance put in the thread's object context.
 */
public final class ProxyState<E extends RealmModel> {

    private final E model;
    private final BaseRealm realm;
    private final Row row;
    private final ColumnInfo columnInfo;

    public ProxyState(E model) {
        this.model = model;
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.realm = context.getRealm();
        this.row = context.getRow();
        this.columnInfo = context.getColumnInfo();
    }

    public E getModel() {
        return model;
    }

    public BaseRealm getRealm() {
        return realm;
    }

    public Row getRow() {
        return row;
    }

    public ColumnInfo getColumnInfo() {
        return columnInfo;
    }
}
