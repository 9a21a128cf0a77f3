// Stand-in for Realm (native only, cannot load on the JVM): routes schema, object creation, copies and inserts to the proxy class of each model class of a module.
package io.realm.internal;

import android.util.JsonReader;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RealmProxyMediator {

    public abstract Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap();

    public abstract ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo);

    /**
     * The name the class's table and schema go by.
     */
    public final String getSimpleClassName(Class<? extends RealmModel> clazz) {
        return getSimpleClassNameImpl(clazz);
    }

    protected abstract String getSimpleClassNameImpl(Class<? extends RealmModel> clazz);

    /**
     * A managed object of clazz bound to row; baseRealm is the realm it belongs to.
     */
    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row,
            ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields);

    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    public abstract <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags);

    public abstract void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache);

    public abstract void insert(Realm realm, Collection<? extends RealmModel> objects);

    public abstract void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache);

    public abstract void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects);

    public abstract <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm,
            JSONObject json, boolean update) throws JSONException;

    public abstract <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm,
            JsonReader reader) throws IOException;

    /**
     * An unmanaged copy of a managed object, following links down to maxDepth.
     */
    public abstract <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache);

    /**
     * Whether field accesses in the model classes were rewritten to go through their proxies.
     */
    public abstract boolean transformerApplied();

    protected static void checkClass(Class<? extends RealmModel> clazz) {
        if (clazz == null) {
            throw new NullPointerException("A class extending RealmObject must be provided");
        }
    }

    protected static RuntimeException getMissingProxyClassException(Class<? extends RealmModel> clazz) {
        return new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
    }
}
