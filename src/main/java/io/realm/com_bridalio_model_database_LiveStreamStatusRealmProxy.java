/*
 * Realm proxy for LiveStreamStatus, built the same way as the other proxy: a fixed schema of five
 * string properties plus static forwarders into RealmProxySupport for copy, insert, upsert, JSON
 * creation and detached copies. Insert variants fetch column info from the realm they are given.
 * The JSON and detach paths pass the model class or object instead.
 */
package io.realm;

import android.util.JsonReader;

import com.bridalio.model.database.LiveStreamStatus;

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
 * Managed LiveStreamStatus: a stream thumbnail waiting for upload stored in a realm. The static methods are what LSRealmModuleMediator
 * routes to for this class; their bodies are shared in RealmProxySupport.
 */
public class com_bridalio_model_database_LiveStreamStatusRealmProxy extends LiveStreamStatus implements RealmObjectProxy {

    /**
     * Binds the "LiveStreamStatus" table's schema to the model class. It has no fields of its own,
     * because the superclass keeps the column indices.
     */
    static final class LiveStreamStatusColumnInfo extends ColumnInfo {
        LiveStreamStatusColumnInfo(OsSchemaInfo schemaInfo) {
            super(schemaInfo.getObjectSchemaInfo("LiveStreamStatus"), LiveStreamStatus.class);
        }
    }

    /**
     * One state per proxy, constructed with this instance and returned unchanged by
     * realmGet$proxyState.
     */
    private final ProxyState<LiveStreamStatus> proxyState = new ProxyState<>(this);

    com_bridalio_model_database_LiveStreamStatusRealmProxy() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * All five properties are strings. streamID alone is passed true for the third argument, so it
     * differs from memberID, title, file name and local path.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo.Builder("LiveStreamStatus")
                .addPersistedProperty("streamID", RealmFieldType.STRING, true)
                .addPersistedProperty("memberID", RealmFieldType.STRING, false)
                .addPersistedProperty("streamTitle", RealmFieldType.STRING, false)
                .addPersistedProperty("fileName", RealmFieldType.STRING, false)
                .addPersistedProperty("localFilePath", RealmFieldType.STRING, false)
                .build();
    }

    public static LiveStreamStatusColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LiveStreamStatusColumnInfo(schemaInfo);
    }

    /**
     * The update flag and cache are forwarded; flags stays here unused by the call.
     */
    public static LiveStreamStatus copyOrUpdate(Realm realm, LiveStreamStatusColumnInfo columnInfo, LiveStreamStatus object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return RealmProxySupport.copyOrUpdate(realm, columnInfo, object, update, cache);
    }

    /**
     * Both insert overloads pass false and both insertOrUpdate overloads pass true. Otherwise the
     * four are identical.
     */
    public static long insert(Realm realm, LiveStreamStatus object, Map<RealmModel, Long> cache) {
        return RealmProxySupport.insert(realm, columnInfo(realm), object, false, cache);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        RealmProxySupport.insert(realm, columnInfo(realm), objects, false, cache);
    }

    public static long insertOrUpdate(Realm realm, LiveStreamStatus object, Map<RealmModel, Long> cache) {
        return RealmProxySupport.insert(realm, columnInfo(realm), object, true, cache);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        RealmProxySupport.insert(realm, columnInfo(realm), objects, true, cache);
    }

    /**
     * Resolves by class, not column info; update decides whether an existing row may be
     * overwritten.
     */
    public static LiveStreamStatus createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        return RealmProxySupport.createOrUpdateUsingJsonObject(realm, LiveStreamStatus.class, json, update);
    }

    public static LiveStreamStatus createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return RealmProxySupport.createUsingJsonStream(realm, LiveStreamStatus.class, reader);
    }

    public static LiveStreamStatus createDetachedCopy(LiveStreamStatus realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, CacheData<RealmModel>> cache) {
        return RealmProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth, cache);
    }

    /**
     * Reads column info from the realm on each call, so no column info outlives the realm it came
     * from.
     */
    private static ColumnInfo columnInfo(Realm realm) {
        return realm.getSchema().getColumnInfo(LiveStreamStatus.class);
    }
}
