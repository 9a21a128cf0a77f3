/*
 * Routes Realm's schema and object operations for three model classes, LiveStreamStatus,
 * LiveStreamFollowerUser and LiveStreamFollowingUser, to their matching RealmProxy classes. Each
 * method picks a branch by comparing a Class with the three models through equals and calls the
 * static method of that model's proxy; any other class ends in the exception from
 * getMissingProxyClassException. Methods given a Class run checkClass first, while methods given
 * an object derive the model class from the object itself. The model set, the schema map and every
 * branch list the same three classes, so adding a model means adding it in each method.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@RealmModule
class LSRealmModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of supported models, built once in the static block and wrapped unmodifiable so
     * callers of getModelClasses cannot add or remove entries.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<>(3);
        modelClasses.add(com.bridalio.model.database.LiveStreamStatus.class);
        modelClasses.add(com.bridalio.model.database.LiveStreamFollowerUser.class);
        modelClasses.add(com.bridalio.model.database.LiveStreamFollowingUser.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Builds a fresh map on every call, keyed by model class, holding each proxy's expected
        // schema; capacity 3 matches the three entries.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<>(3);
        infoMap.put(com.bridalio.model.database.LiveStreamStatus.class, com_bridalio_model_database_LiveStreamStatusRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.bridalio.model.database.LiveStreamFollowerUser.class, com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.bridalio.model.database.LiveStreamFollowingUser.class, com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Validation runs before dispatch, so a bad argument fails before any proxy is asked to
        // read schemaInfo.
        checkClass(clazz);

        if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
            return com_bridalio_model_database_LiveStreamStatusRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
            return com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
            return com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.createColumnInfo(schemaInfo);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Returns fixed simple names; a class outside the three reaches the exception branch
        // instead of returning a name.
        checkClass(clazz);

        if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
            return "LiveStreamStatus";
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
            return "LiveStreamFollowerUser";
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
            return "LiveStreamFollowingUser";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is filled with the realm, row, column info, default-value flag and excluded
        // fields before the proxy is constructed, so it is in place while the constructor runs.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
                return clazz.cast(new com_bridalio_model_database_LiveStreamStatusRealmProxy());
            } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
                return clazz.cast(new com_bridalio_model_database_LiveStreamFollowerUserRealmProxy());
            } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
                return clazz.cast(new com_bridalio_model_database_LiveStreamFollowingUserRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally means the context holds nothing afterwards, even when checkClass
            // or the unknown-class branch throws.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
            // The column info is looked up from the realm's schema and cast to the proxy's own
            // ColumnInfo type; the update flag, cache and import flags are forwarded unchanged.
            return clazz.cast(com_bridalio_model_database_LiveStreamStatusRealmProxy.copyOrUpdate(realm, (com_bridalio_model_database_LiveStreamStatusRealmProxy.LiveStreamStatusColumnInfo) realm.getSchema().getColumnInfo(com.bridalio.model.database.LiveStreamStatus.class), (com.bridalio.model.database.LiveStreamStatus) obj, update, cache, flags));
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.copyOrUpdate(realm, (com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.LiveStreamFollowerUserColumnInfo) realm.getSchema().getColumnInfo(com.bridalio.model.database.LiveStreamFollowerUser.class), (com.bridalio.model.database.LiveStreamFollowerUser) obj, update, cache, flags));
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.copyOrUpdate(realm, (com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.LiveStreamFollowingUserColumnInfo) realm.getSchema().getColumnInfo(com.bridalio.model.database.LiveStreamFollowingUser.class), (com.bridalio.model.database.LiveStreamFollowingUser) obj, update, cache, flags));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Same proxy-to-model resolution as in copyOrUpdate; the cache map is supplied by the
        // caller and shared across the objects it inserts.
        @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<? extends RealmModel>) object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
            com_bridalio_model_database_LiveStreamStatusRealmProxy.insert(realm, (com.bridalio.model.database.LiveStreamStatus) object, cache);
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
            com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.insert(realm, (com.bridalio.model.database.LiveStreamFollowerUser) object, cache);
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
            com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.insert(realm, (com.bridalio.model.database.LiveStreamFollowingUser) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache is created for the whole batch and sized to the collection, then shared by the
        // single insert and the bulk insert below.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // An empty collection skips every branch and inserts nothing.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // Only the first element's class picks the proxy; the later elements go to that same
            // proxy, so the collection must hold a single model type.
            @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<? extends RealmModel>) object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
                com_bridalio_model_database_LiveStreamStatusRealmProxy.insert(realm, (com.bridalio.model.database.LiveStreamStatus) object, cache);
            } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
                com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.insert(realm, (com.bridalio.model.database.LiveStreamFollowerUser) object, cache);
            } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
                com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.insert(realm, (com.bridalio.model.database.LiveStreamFollowingUser) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator is already past the first element, so the bulk insert starts at the
            // second; for a list of three, the first goes through the single insert and the other
            // two through the bulk one, while a single-element list stops after the first call.
            if (iterator.hasNext()) {
                if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
                    com_bridalio_model_database_LiveStreamStatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
                    com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
                    com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // Same resolution and dispatch as the single-object insert, but routed to each proxy's
        // insertOrUpdate.
        @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (obj instanceof RealmObjectProxy) ? (Class<? extends RealmModel>) obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
            com_bridalio_model_database_LiveStreamStatusRealmProxy.insertOrUpdate(realm, (com.bridalio.model.database.LiveStreamStatus) obj, cache);
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
            com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.insertOrUpdate(realm, (com.bridalio.model.database.LiveStreamFollowerUser) obj, cache);
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
            com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.insertOrUpdate(realm, (com.bridalio.model.database.LiveStreamFollowingUser) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Batch handling mirrors insert(Collection): one shared cache, the first element fixes the
        // proxy, the rest are passed on through the same iterator, and an empty collection does
        // nothing.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<? extends RealmModel>) object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
                com_bridalio_model_database_LiveStreamStatusRealmProxy.insertOrUpdate(realm, (com.bridalio.model.database.LiveStreamStatus) object, cache);
            } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
                com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.insertOrUpdate(realm, (com.bridalio.model.database.LiveStreamFollowerUser) object, cache);
            } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
                com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.insertOrUpdate(realm, (com.bridalio.model.database.LiveStreamFollowingUser) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            if (iterator.hasNext()) {
                if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
                    com_bridalio_model_database_LiveStreamStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
                    com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
                    com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        // The update flag is passed straight to the proxy; the JSON fields are read there, and a
        // JSONException from it propagates to the caller.
        checkClass(clazz);

        if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamStatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        // The reader is handed over as is, so the proxy consumes the JSON object from the reader's
        // current position; an IOException from reading propagates.
        checkClass(clazz);

        if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamStatusRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.bridalio.model.database.LiveStreamStatus.class)) {
            // Copying starts at depth 0, and maxDepth limits how deep linked objects are followed;
            // the cache is passed through to each call.
            return clazz.cast(com_bridalio_model_database_LiveStreamStatusRealmProxy.createDetachedCopy((com.bridalio.model.database.LiveStreamStatus) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowerUser.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamFollowerUserRealmProxy.createDetachedCopy((com.bridalio.model.database.LiveStreamFollowerUser) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.bridalio.model.database.LiveStreamFollowingUser.class)) {
            return clazz.cast(com_bridalio_model_database_LiveStreamFollowingUserRealmProxy.createDetachedCopy((com.bridalio.model.database.LiveStreamFollowingUser) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // Returns true for every call, whatever model classes are registered.
        return true;
    }
}
