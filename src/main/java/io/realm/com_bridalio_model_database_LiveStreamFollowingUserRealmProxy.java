/*
 * Realm proxy for LiveStreamFollowingUser that declares the table layout the code expects and
 * forwards every static copy, insert, JSON and detach call to RealmProxySupport. Each forwarder
 * passes along this class or the realm's column info, plus an update flag that is false for insert
 * and true for insertOrUpdate. A proxy instance holds a ProxyState built around itself, which ties
 * the managed object to its realm.
 */
package io.realm;

import android.util.JsonReader;

import com.bridalio.model.database.LiveStreamFollowingUser;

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
 * Managed LiveStreamFollowingUser: a cached following or suggestion stored in a realm. The static methods are what LSRealmModuleMediator
 * routes to for this class; their bodies are shared in RealmProxySupport.
 */
public class com_bridalio_model_database_LiveStreamFollowingUserRealmProxy extends LiveStreamFollowingUser implements RealmObjectProxy {

    /**
     * Column lookup for the "LiveStreamFollowingUser" table. The ColumnInfo superclass does all
     * the mapping from the table's schema info and the model class.
     */
    static final class LiveStreamFollowingUserColumnInfo extends ColumnInfo {
        LiveStreamFollowingUserColumnInfo(OsSchemaInfo schemaInfo) {
            super(schemaInfo.getObjectSchemaInfo("LiveStreamFollowingUser"), LiveStreamFollowingUser.class);
        }
    }

    /**
     * Created with the proxy and handed this instance, so each managed object carries its own
     * realm state. realmGet$proxyState gives the Realm runtime access to it.
     */
    private final ProxyState<LiveStreamFollowingUser> proxyState = new ProxyState<>(this);

    com_bridalio_model_database_LiveStreamFollowingUserRealmProxy() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Seven properties: five strings and two booleans. userId is the only one given true as the
     * third argument.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo.Builder("LiveStreamFollowingUser")
                .addPersistedProperty("userId", RealmFieldType.STRING, true)
                .addPersistedProperty("firstName", RealmFieldType.STRING, false)
                .addPersistedProperty("lastName", RealmFieldType.STRING, false)
                .addPersistedProperty("followingSince", RealmFieldType.STRING, false)
                .addPersistedProperty("thumbnailURL", RealmFieldType.STRING, false)
                .addPersistedProperty("notificationStatus", RealmFieldType.BOOLEAN, false)
                .addPersistedProperty("isFollowing", RealmFieldType.BOOLEAN, false)
                .build();
    }

    public static LiveStreamFollowingUserColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LiveStreamFollowingUserColumnInfo(schemaInfo);
    }

    /**
     * The flags set is not passed on. Only realm, column info, object, update and cache reach
     * RealmProxySupport.
     */
    public static LiveStreamFollowingUser copyOrUpdate(Realm realm, LiveStreamFollowingUserColumnInfo columnInfo, LiveStreamFollowingUser object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return RealmProxySupport.copyOrUpdate(realm, columnInfo, object, update, cache);
    }

    /**
     * The single and iterator inserts share one support entry point. The false here, against true
     * in insertOrUpdate, is the only thing that separates a plain insert from an upsert.
     */
    public static long insert(Realm realm, LiveStreamFollowingUser object, Map<RealmModel, Long> cache) {
        return RealmProxySupport.insert(realm, columnInfo(realm), object, false, cache);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        RealmProxySupport.insert(realm, columnInfo(realm), objects, false, cache);
    }

    public static long insertOrUpdate(Realm realm, LiveStreamFollowingUser object, Map<RealmModel, Long> cache) {
        return RealmProxySupport.insert(realm, columnInfo(realm), object, true, cache);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        RealmProxySupport.insert(realm, columnInfo(realm), objects, true, cache);
    }

    /**
     * The model class is passed instead of column info, so RealmProxySupport resolves the table
     * from the class.
     */
    public static LiveStreamFollowingUser createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        return RealmProxySupport.createOrUpdateUsingJsonObject(realm, LiveStreamFollowingUser.class, json, update);
    }

    public static LiveStreamFollowingUser createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return RealmProxySupport.createUsingJsonStream(realm, LiveStreamFollowingUser.class, reader);
    }

    /**
     * The depth pair limits how deep the detached copy goes, and the cache maps an object already
     * copied to its earlier copy.
     */
    public static LiveStreamFollowingUser createDetachedCopy(LiveStreamFollowingUser realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, CacheData<RealmModel>> cache) {
        return RealmProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth, cache);
    }

    /**
     * Looked up from the given realm's schema on every call, never stored, so each insert uses the
     * columns of the realm it writes to.
     */
    private static ColumnInfo columnInfo(Realm realm) {
        return realm.getSchema().getColumnInfo(LiveStreamFollowingUser.class);
    }
}
