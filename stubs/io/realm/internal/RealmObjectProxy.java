// Stand-in for Realm (native only, cannot load on the JVM): implemented by the managed subclass of each model class.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    /**
     * The realm, row and columns this managed object belongs to.
     */
    ProxyState<?> realmGet$proxyState();

    /**
     * The unmanaged copy made of a managed object, and the smallest depth at which it was copied.
     */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
