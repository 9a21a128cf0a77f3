package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bodies the model proxies share. A proxy only names its model class and fields; copying
 * between unmanaged and managed objects, inserting and reading JSON work the same way for each
 * model, column by column through the class's ColumnInfo.
 */
final class RealmProxySupport {

    private RealmProxySupport() {
    }

    /**
     * Returns object itself when it is already managed by this realm, the copy made earlier in the
     * same operation when cache has one, and otherwise the managed object holding its values.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E copyOrUpdate(Realm realm, ColumnInfo columnInfo, E object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache) {
        if (isManagedBy(realm, object)) {
            return object;
        }
        RealmObjectProxy cached = cache.get(object);
        if (cached != null) {
            return (E) cached;
        }
        Row row = write(realm, columnInfo, object, update);
        E managed = (E) row.getObject();
        cache.put(object, (RealmObjectProxy) managed);
        return managed;
    }

    /**
     * Stores object's values and returns the key of the row holding them. With update false, an
     * object whose primary key is already stored is refused.
     */
    static long insert(Realm realm, ColumnInfo columnInfo, RealmModel object, boolean update,
            Map<RealmModel, Long> cache) {
        if (isManagedBy(realm, object)) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow().getObjectKey();
        }
        Long cached = cache.get(object);
        if (cached != null) {
            return cached;
        }
        long key = write(realm, columnInfo, object, update).getObjectKey();
        cache.put(object, key);
        return key;
    }

    static void insert(Realm realm, ColumnInfo columnInfo, Iterator<? extends RealmModel> objects, boolean update,
            Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insert(realm, columnInfo, objects.next(), update, cache);
        }
    }

    /**
     * Fields absent from json keep, on update, the stored object's values and otherwise the model's
     * defaults.
     */
    static <E extends RealmModel> E createOrUpdateUsingJsonObject(Realm realm, Class<E> clazz, JSONObject json,
            boolean update) throws JSONException {
        ColumnInfo columnInfo = realm.getSchema().getColumnInfo(clazz);
        E object = newUnmanaged(clazz);
        long pk = columnInfo.getPrimaryKeyColumnKey();
        if (update && pk >= 0 && json.has(columnInfo.getColumnName(pk))) {
            Row stored = tableOf(realm, columnInfo).findFirstByPrimaryKey(
                    readJsonValue(json, columnInfo, pk));
            if (stored != null) {
                copyValues(columnInfo, stored.getObject(), object);
            }
        }
        for (int column = 0; column < columnInfo.getColumnCount(); column++) {
            if (json.has(columnInfo.getColumnName(column))) {
                columnInfo.setValue(object, column, readJsonValue(json, columnInfo, column));
            }
        }
        return copyOrUpdate(realm, columnInfo, object, update, new HashMap<RealmModel, RealmObjectProxy>());
    }

    /**
     * Reads one JSON object and stores it as a new object. Unknown fields are skipped.
     */
    static <E extends RealmModel> E createUsingJsonStream(Realm realm, Class<E> clazz, JsonReader reader)
            throws IOException {
        ColumnInfo columnInfo = realm.getSchema().getColumnInfo(clazz);
        E object = newUnmanaged(clazz);
        reader.beginObject();
        while (reader.hasNext()) {
            long column = columnInfo.getColumnKey(reader.nextName());
            if (column < 0) {
                reader.skipValue();
            } else if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                columnInfo.setValue(object, column, null);
            } else if (columnInfo.getColumnType(column) == RealmFieldType.BOOLEAN) {
                columnInfo.setValue(object, column, reader.nextBoolean());
            } else {
                columnInfo.setValue(object, column, reader.nextString());
            }
        }
        reader.endObject();
        return copyOrUpdate(realm, columnInfo, object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    /**
     * An unmanaged object of the model class with the managed object's values. A copy already made
     * in the same operation is handed out again. Null past maxDepth.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E createDetachedCopy(E realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cached = cache.get(realmObject);
        if (cached != null) {
            cached.minDepth = Math.min(cached.minDepth, currentDepth);
            return (E) cached.object;
        }
        ColumnInfo columnInfo = ((RealmObjectProxy) realmObject).realmGet$proxyState().getColumnInfo();
        E copy = (E) newUnmanaged(columnInfo.getModelClass());
        copyValues(columnInfo, realmObject, copy);
        cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, copy));
        return copy;
    }

    private static boolean isManagedBy(Realm realm, RealmModel object) {
        if (!(object instanceof RealmObjectProxy)) {
            return false;
        }
        ProxyState<?> proxyState = ((RealmObjectProxy) object).realmGet$proxyState();
        return proxyState.getRealm() != null && proxyState.getRealm().store == realm.store
                && proxyState.getRow().isValid();
    }

    /**
     * The row of the stored object with source's primary key (update only), or a new managed
     * object's row, filled with source's values. The primary key is set first so it is indexed.
     */
    private static Row write(Realm realm, ColumnInfo columnInfo, RealmModel source, boolean update) {
        long pk = columnInfo.getPrimaryKeyColumnKey();
        Row row = null;
        if (pk >= 0) {
            Object pkValue = columnInfo.getValue(source, pk);
            row = tableOf(realm, columnInfo).findFirstByPrimaryKey(pkValue);
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + pkValue
                        + " in " + columnInfo.getClassName());
            }
        }
        if (row == null) {
            RealmModel managed = realm.newManagedObject(columnInfo.getModelClass());
            row = ((RealmObjectProxy) managed).realmGet$proxyState().getRow();
            if (pk >= 0) {
                try {
                    row.setValue(pk, columnInfo.getValue(source, pk));
                } catch (RuntimeException e) {
                    row.getTable().removeRow(row);
                    throw e;
                }
            }
        }
        for (int column = 0; column < columnInfo.getColumnCount(); column++) {
            if (column != pk) {
                row.setValue(column, columnInfo.getValue(source, column));
            }
        }
        return row;
    }

    private static Table tableOf(Realm realm, ColumnInfo columnInfo) {
        return realm.getSchema().getTable(columnInfo.getModelClass());
    }

    private static void copyValues(ColumnInfo columnInfo, RealmModel from, RealmModel to) {
        for (int column = 0; column < columnInfo.getColumnCount(); column++) {
            columnInfo.setValue(to, column, columnInfo.getValue(from, column));
        }
    }

    private static Object readJsonValue(JSONObject json, ColumnInfo columnInfo, long column) throws JSONException {
        String name = columnInfo.getColumnName(column);
        if (json.isNull(name)) {
            return null;
        }
        return columnInfo.getColumnType(column) == RealmFieldType.BOOLEAN ? json.getBoolean(name) : json.getString(name);
    }

    private static <E extends RealmModel> E newUnmanaged(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an unmanaged " + clazz.getName(), e);
        }
    }
}
