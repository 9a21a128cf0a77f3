/*
 * Binds the LiveStreamFollowerUser model to its stored table. It declares the five string columns
 * the schema expects, builds column info from the realm's schema, and forwards every copy, insert,
 * JSON and detach operation to RealmProxySupport together with that column info. proxyState ties
 * an instance to its realm and row, and RealmProxySupport reads it to tell whether an object is
 * already managed by the realm at hand.
 */
package io.realm;

import android.util.JsonReader;

import com.bridalio.model.database.LiveStreamFollowerUser;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed LiveStreamFollowerUser: a cached follower stored in a realm. The static methods are what LSRealmModuleMediator
 * routes to for this class; their bodies are shared in RealmProxySupport.
 */
public class com_bridalio_model_database_LiveStreamFollowerUserRealmProxy extends LiveStreamFollowerUser implements RealmObjectProxy {

    /**
     * Looks the columns up by the class name "LiveStreamFollowerUser", which must match the name
     * declared in getExpectedObjectSchemaInfo.
     */
    static final class LiveStreamFollowerUserColumnInfo extends ColumnInfo {
        LiveStreamFollowerUserColumnInfo(OsSchemaInfo schemaInfo) {
            super(schemaInfo.getObjectSchemaInfo("LiveStreamFollowerUser"), LiveStreamFollowerUser.class);
        }
    }

    private final ProxyState<LiveStreamFollowerUser> proxyState = new ProxyState<>(this);

    com_bridalio_model_database_LiveStreamFollowerUserRealmProxy() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        // Property names are also the JSON field names RealmProxySupport looks up, so renaming one
        // changes which JSON keys are read.
        return new OsObjectSchemaInfo.Builder("LiveStreamFollowerUser")
                .addPersistedProperty("userId", RealmFieldType.STRING, true)
                .addPersistedProperty("firstName", RealmFieldType.STRING, false)
                .addPersistedProperty("lastName", RealmFieldType.STRING, false)
                .addPersistedProperty("followingSince", RealmFieldType.STRING, false)
                .addPersistedProperty("thumbnailURL", RealmFieldType.STRING, false)
                .build();
    }

    public static LiveStreamFollowerUserColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LiveStreamFollowerUserColumnInfo(schemaInfo);
    }

    public static LiveStreamFollowerUser copyOrUpdate(Realm realm, LiveStreamFollowerUserColumnInfo columnInfo, LiveStreamFollowerUser object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return RealmProxySupport.copyOrUpdate(realm, columnInfo, object, update, cache);
    }

    /**
     * Update false: an object whose primary key is already stored makes RealmProxySupport throw
     * IllegalArgumentException.
     */
    public static long insert(Realm realm, LiveStreamFollowerUser object, Map<RealmModel, Long> cache) {
        return RealmProxySupport.insert(realm, columnInfo(realm), object, false, cache);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        RealmProxySupport.insert(realm, columnInfo(realm), objects, false, cache);
    }

    /**
     * Update true: a stored object with the same primary key is overwritten in place instead of
     * refused.
     */
    public static long insertOrUpdate(Realm realm, LiveStreamFollowerUser object, Map<RealmModel, Long> cache) {
        return RealmProxySupport.insert(realm, columnInfo(realm), object, true, cache);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        RealmProxySupport.insert(realm, columnInfo(realm), objects, true, cache);
    }

    public static LiveStreamFollowerUser createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        return RealmProxySupport.createOrUpdateUsingJsonObject(realm, LiveStreamFollowerUser.class, json, update);
    }

    /**
     * Always creates, with update false, so a duplicate primary key in the stream throws.
     */
    public static LiveStreamFollowerUser createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return RealmProxySupport.createUsingJsonStream(realm, LiveStreamFollowerUser.class, reader);
    }

    public static LiveStreamFollowerUser createDetachedCopy(LiveStreamFollowerUser realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, CacheData<RealmModel>> cache) {
        return RealmProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth, cache);
    }

    /**
     * Resolved from the realm's schema on each call rather than cached in the proxy.
     */
    private static ColumnInfo columnInfo(Realm realm) {
        return realm.getSchema().getColumnInfo(LiveStreamFollowerUser.class);
    }
}
