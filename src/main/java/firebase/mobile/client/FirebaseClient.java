package firebase.mobile.client;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;

import firebase.mobile.client.listener.ChildListener;
import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.listener.FirebaseListener;
import firebase.mobile.client.listener.InitializationListener;
import firebase.mobile.client.model.FirebaseQuery;
import firebase.mobile.client.model.Snapshot;
import firebase.mobile.client.observer.ChildObserver;
import firebase.mobile.client.observer.ValueObserver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of Firebase utility common methods
 * for abstracting Firebase calls between operations.
 */
public class FirebaseClient implements FirebaseListener{

    private final Context context;
    private Map<String, ChildObserver> childObservers;
    private Map<String, ValueObserver> valueObservers;
    private String databaseUrl;
    private String appName;
    private String jwtToken;
    private String applicationId;
    private String apiKey;
    private String projectId;
    /**
     * Every root-level observer and every query observer is stored under this one key. A new root
     * or query observer of the same kind therefore detaches and replaces the previous one.
     */
    private String rootObserverKey  = "root_observer_key";

    /**
     *
     * @param context application context.
     * @param appName name of the FirebaseApp instance.
     */
    public FirebaseClient(Context context, String appName) {
        // The context is only used when a new FirebaseApp is created in initialize.
        this.context = context;
        this.appName = appName;
        // Both maps are created here and never reassigned, so the null checks on them elsewhere
        // are always true.
        this.childObservers = new HashMap<>();
        this.valueObservers = new HashMap<>();
    }

    /**
     * FirebaseApp.getInstance throws IllegalStateException when no app of this name exists. Every
     * database, auth and functions call therefore needs initialize to have run first for the
     * current appName.
     */
    private FirebaseApp getFirebaseApp() {
        return FirebaseApp.getInstance(appName);
    }

    /**
     *
     * Configures the api key used when instantiating FirebaseApp
     * in FirebaseClient with custom project confs.
     *
     * @param apiKey project api key.
     * @return itself.
     */
    public FirebaseClient withApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }
    /**
     *
     * Optionally configures the project id used when instantiating
     * FirebaseApp in FirebaseClient with custom project confs.
     *
     * @param projectId project id.
     * @return itself.
     */
    public FirebaseClient withProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }
    /**
     *
     * Configures the application id used when instantiating
     * FirebaseApp in FirebaseClient with custom project confs.
     *
     * @param applicationId project applicationId.
     * @return itself.
     */
    public FirebaseClient withApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }
    /**
     *
     * Configures the database URL used when instantiating
     * FirebaseApp in FirebaseClient with custom project confs.
     *
     * @param databaseUrl project database URL.
     * @return itself.
     */
    public FirebaseClient withDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
        return this;
    }
    /**
     *
     * Configures the custom token used to authenticate
     * in {@link #initializeAndAuthenticate(String, InitializationListener)}.
     *
     * @param jwtToken JWT token.
     * @return itself.
     */
    public FirebaseClient withJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
        return this;
    }

    /**
     *
     * Initializes FirebaseApp and, if a JWT token was supplied,
     * authenticates with Firebase using it.
     *
     * @param appName project appName, it is used to keep track of FirebaseApp instances.
     * @param listener pass an {@link InitializationListener} to be informed
     *                 on whether authentication was successful.
     */
    @Override
    public synchronized void initializeAndAuthenticate(final String appName,
                                                       final InitializationListener listener) {
        // The app must exist before sign-in, because the auth instance is taken from the named
        // app.
        initialize(appName);
        //authenticate
        if (!isNullOrEmpty(jwtToken)) {
            FirebaseAuth.getInstance(getFirebaseApp())
                    .signInWithCustomToken(jwtToken)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            // On success the listener receives the app name passed to this method.
                            if (!task.isSuccessful())
                                listener.onInitializationFailed(task.getException());
                            else
                                listener.onInitializationSuccessful(appName);
                        }
                    });
        } else if (listener != null) {
            listener.onInitializationSuccessful(appName);
        }
    }

    /**
     *
     * initialize FirebaseApp.
     *
     * @param appName name of the FirebaseApp instance; it is created if it does not exist yet.
     */
    @Override
    public void initialize(String appName) {
        // getInstance throws when the name is unknown. The empty catch turns that into null, so
        // the app is created only once. An app that already exists keeps its original options, and
        // later with* calls do not change it.
        FirebaseApp app = null;
        try {
            app = FirebaseApp.getInstance(appName);
        } catch (IllegalStateException e) {}

        if (app == null) {
            // The project id is optional and is only set on the builder when one was supplied.
            FirebaseOptions config = projectId == null ?
                    new FirebaseOptions.Builder()
                            .setApiKey(apiKey)
                            .setApplicationId(applicationId)
                            .setDatabaseUrl(databaseUrl)
                            .build() :
                    new FirebaseOptions.Builder()
                            .setApiKey(apiKey)
                            .setApplicationId(applicationId)
                            .setDatabaseUrl(databaseUrl)
                            .setProjectId(projectId)
                            .build();

                    FirebaseApp.initializeApp(this.context, config, appName);
        }

        // From here on, every call uses this name, replacing the one given to the constructor.
        this.appName = appName;

    }

    /**
     *
     * Writes data of any type supported by Firebase into FirebaseRealtimeDatabase
     * in reference root.
     *
     * @param data data to be written.
     * @throws IllegalArgumentException data cannot be null.
     */
    @Override
    public void writeData(Object data) {
        if (data == null)
            throw new IllegalArgumentException("Data passed to be written cannot be null!");
        // A null path selects the root, so this replaces the entire database contents with data.
        getDatabaseReference(null).setValue(data);
    }

    /**
     *
     * Writes data of any type supported by Firebase into
     * FirebaseRealtimeDatabase in a particular path.
     *
     * @param path Path or child node to where the data will be written.
     * @param data data to be written.
     * @throws IllegalArgumentException data cannot be null.
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public void writeData(String path, Object data) {
        if (data == null)
            throw new IllegalArgumentException("Data passed to be written cannot be null!");
        // An empty path is rejected as well as null. Writes to the root go through the
        // single-argument overload.
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");

        getDatabaseReference(path)
                .setValue(data);
    }

    /**
     * Also used to decide whether a token was supplied.
     */
    private boolean isNullOrEmpty(String path) {
        return path == null || path.isEmpty();
    }

    /**
     *
     * Writes data of any type supported by Firebase into root
     * of FirebaseRealtimeDatabase with autoId generated by Firebase.
     *
     * @param data data to be written.
     * @return String key of data written to FirebaseRealTimeDatabase.
     * @throws IllegalArgumentException data cannot be null.
     */
    @Override
    public String writeDataByAutoId(Object data) {
        if (data == null)
            throw new IllegalArgumentException("Data passed to be written cannot be null!");

        // push creates the key on the client, so getKey is available at once. The write itself is
        // not awaited, and its success or failure is not reported to the caller.
        DatabaseReference ref = getDatabaseReference(null).push();
        ref.setValue(data);

        return ref.getKey();
    }

    /**
     *
     * Writes data of any type supported by Firebase into into
     * FirebaseRealtimeDatabase in a particular path with autoId generated by Firebase.
     *
     * @param path Path or child node to where the data will be written.
     * @param data data to be written.
     * @return String key of data written to FirebaseRealTimeDatabase.
     * @throws IllegalArgumentException data cannot be null.
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public String writeDataByAutoId(String path, Object data) {
        if (data == null)
            throw new IllegalArgumentException("Data passed to be written cannot be null!");
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");

        DatabaseReference ref = getDatabaseReference(path).push();
        ref.setValue(data);

        return ref.getKey();
    }

    /**
     *
     * Writes data of any type supported by Firebase into into
     * FirebaseRealtimeDatabase in a particular path with autoId generated by Firebase.
     *
     * @param path Path or child node to where the data will be written.
     * @param data data to be written.
     * @param priority priority data.
     * @return String key of data written to FirebaseRealTimeDatabase.
     * @throws IllegalArgumentException data cannot be null.
     * @throws IllegalArgumentException priority cannot be null.
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public String writeDataByAutoIdAndSetPriority(String path, Object data, Object priority) {
        if (data == null)
            throw new IllegalArgumentException("Data passed to be written cannot be null!");
        if (priority == null)
            throw new IllegalArgumentException("Priority value cannot be null!");
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");

        final DatabaseReference ref = getDatabaseReference(path).push();
        // Data and priority are written together in one operation, so the new child never exists
        // without its priority.
        ref.setValue(data, priority);

        return ref.getKey();
    }

    /**
     *
     * Set value for priority in the root node.
     *
     * @param priority priority data.
     * @throws IllegalArgumentException priority cannot be null.
     */
    @Override
    public void setPriority(Object priority) {
        if (priority == null)
            throw new IllegalArgumentException("Priority value cannot be null!");
        getDatabaseReference(null)
                .setPriority(priority);
    }

    /**
     *
     * Set value for priority in a specific path.
     *
     * @param path Path or child node to where the data will be written.
     * @param priority priority data.
     * @throws IllegalArgumentException priority cannot be null.
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public void setPriority(String path, Object priority) {
        if (priority == null)
            throw new IllegalArgumentException("Priority value cannot be null!");
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");

        getDatabaseReference(path)
                .setPriority(priority);
    }

    /**
     *
     * Set server time as priority value in a specific path.
     *
     * @param path Path or child node to where the data will be written.
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public void setServerTimeAsPriority(String path) {
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");

        // The placeholder is replaced by the server's clock when the write reaches the server, not
        // by the device's time.
        getDatabaseReference(path).setPriority(ServerValue.TIMESTAMP);
    }

    /**
     *
     * Adds a listener that observes child additions, removal,
     * movement and addition in root node.
     *
     * @param listener this listener will be informed on all updates
     *                 at root node.
     * @throws IllegalArgumentException listener cannot be null.
     */
    @Override
    public void addChildObserver(ChildListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        DatabaseReference ref = getDatabaseReference(null);
        ChildObserver observer = new ChildObserver(ref, listener);
        observer.addObserver();
        // Stored under the shared root key, this replaces the previous root or query child
        // observer.
        putChildObserver(rootObserverKey, observer);
    }

    /**
     *
     * Adds a listener that observes child additions, removal,
     * movement and addition in a particular node.
     *
     * @param path Path or child node to where the data will be added.
     * @param listener this listener will be informed on all updates
     *                 at supplied node.
     * @throws IllegalArgumentException path cannot be null.
     * @throws IllegalArgumentException listener cannot be null.
     */
    @Override
    public void addChildObserver(String path, ChildListener listener) {
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        DatabaseReference ref = getDatabaseReference(path);
        ChildObserver observer = new ChildObserver(ref, listener);
        observer.addObserver();
        // Keyed by path, so a second add on the same path replaces the first, whatever limit
        // either one used.
        putChildObserver(path, observer);
    }

    /**
     *
     * Adds a listener that observes child additions, removal,
     * movement and addition in a particular node. The maximum
     * events to be returned is also considered.
     *
     * @param path Path or child node to where the data will be added.
     * @param limit maximum amount of events to be returned.
     * @param listener this listener will be informed on all updates
     *                 at supplied node.
     * @throws IllegalArgumentException path cannot be null.
     * @throws IllegalArgumentException listener cannot be null.
     */
    @Override
    public void addChildObserver(String path, int limit, ChildListener listener) {
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        DatabaseReference ref = getDatabaseReference(path);
        ChildObserver observer = new ChildObserver(ref, listener);
        // A limit of zero or less falls back to 25 events.
        if (limit > 0)
            observer.addObserver(limit);
        else
            observer.addObserver(25);

        putChildObserver(path, observer);
    }

    /**
     * Only one observer is kept per key. The previous one is detached from the database before
     * being overwritten, so repeated adds do not stack listeners. The new observer is already
     * attached at this point, so for a moment both receive events.
     */
    private void putChildObserver(String path, ChildObserver observer){
        removeChildObserverAt(path);
        childObservers.put(path, observer);
    }

    /**
     *
     * Remove a listener that observes child additions, removal,
     * movement and addition in a node.
     *
     * @param path Path or child node listened to.
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public void removeChildObserver(String path) {
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");
        // The path is validated before this check, so a null or empty path throws even when
        // nothing is registered.
        if (childObservers != null && !childObservers.isEmpty()) {
            removeChildObserverAt(path);
        }
    }

    private void removeChildObserverAt(String path){
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");
        // Removing a path with no registered observer does nothing.
        if (childObservers.containsKey(path)) {
            ChildObserver observer = childObservers.remove(path);
            observer.removeObserver();
        }
    }

    /**
     *
     * Adds a listener that observes data changes in
     * any node or sub node from root.
     *
     * @param listener this listener will be informed on all updates
     *                 at root node.
     *
     * @throws IllegalArgumentException listener cannot be null.
     */
    @Override
    public void addValueObserver(DataListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        DatabaseReference ref = getDatabaseReference(null);

        ValueObserver observer = new ValueObserver(ref, listener);
        observer.addObserver();
        // Stored under the shared root key, this replaces the previous root or query value
        // observer.
        putValueObserver(rootObserverKey, observer);
    }

    /**
     *
     * Adds a listener that observes data changes in
     * any node or sub node in a particular node.
     *
     * @param path Path or child node to be listened to.
     * @param limit maximum amount of events to be returned.
     * @param listener this listener will be informed on all updates
     *                 at supplied node.
     *
     * @throws IllegalArgumentException listener cannot be null.
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public void addValueObserver(String path,
                                 int limit,
                                 DataListener listener) {
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        DatabaseReference ref = getDatabaseReference(path);

        ValueObserver observer = new ValueObserver(ref, listener);
        if (limit > 0)
            observer.addObserver(limit);
        else
            observer.addObserver(25);

        putValueObserver(path, observer);
    }

    /**
     *
     * Adds a listener that observes data changes in
     * any node or sub node in a particular node.
     *
     * @param path Path or child node to be listened to.
     * @param listener this listener will be informed on all updates
     *                 at supplied node.
     *
     * @throws IllegalArgumentException listener cannot be null.
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public void addValueObserver(String path, DataListener listener) {
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        DatabaseReference ref = getDatabaseReference(path);

        ValueObserver observer = new ValueObserver(ref, listener);
        observer.addObserver();
        putValueObserver(path, observer);
    }

    private void putValueObserver(String path, ValueObserver observer){
        removeValueObserverAt(path);
        valueObservers.put(path, observer);
    }

    private void removeValueObserverAt(String path){
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");

        if (valueObservers.containsKey(path)) {
            ValueObserver observer = valueObservers.remove(path);
            observer.removeObserver();
        }
    }

    /**
     *
     * Removes listener registered on path specified.
     *
     * @param path Path or child node being listened to.
     *
     * @throws IllegalArgumentException path cannot be null.
     */
    @Override
    public void removeValueObserver(String path) {
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");
        if (valueObservers != null && !valueObservers.isEmpty()) {
            removeValueObserverAt(path);
        }

    }

    @Override
    public void removeAllObservers() {
        // Each observer is detached from the database before the map is cleared; clearing alone
        // would leave the listeners active.
        if (childObservers != null && !childObservers.isEmpty()) {
            Collection<ChildObserver> observers = childObservers.values();
            for (ChildObserver observer : observers) {
                observer.removeObserver();
            }
            childObservers.clear();
        }
        if (valueObservers != null && !valueObservers.isEmpty()) {
            Collection<ValueObserver> observers = valueObservers.values();
            for (ValueObserver observer : observers) {
                observer.removeObserver();
            }
            valueObservers.clear();
        }
    }

    /**
     *
     * Reads the stored data at a path
     * of FirebaseRealTimeDatabase only once.
     *
     * @param path Path or child node to be read.
     * @param listener this listener will be informed on the result
     *                 of data reading.
     * @throws IllegalArgumentException path cannot be null.
     * @throws IllegalArgumentException listener cannot be null.
     */
    @Override
    public void readData(String path, final DataListener listener) {
        if (isNullOrEmpty(path))
            throw new IllegalArgumentException("Path cannot be null!");
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        getDatabaseReference(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A NullPointerException thrown while wrapping the snapshot or inside the
                        // listener is printed and swallowed here. readDataFromRoot does not catch
                        // it.
                        try {
                            listener.onDataRetrieved(new Snapshot(dataSnapshot));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        listener.onError(databaseError.getMessage());
                    }
                });

    }

    /**
     * The argument is a path relative to the database root, not a URL; null selects the root
     * itself. The database instance is looked up from the current appName on every call, so
     * references follow any later initialize with another name.
     */
    public DatabaseReference getDatabaseReference(String databaseUrl){
        FirebaseDatabase database = FirebaseDatabase.getInstance(getFirebaseApp());
        // Null maps to getReference(), the root. Any other value, including an empty string, goes
        // to getReference(path).
        return databaseUrl == null ? database.getReference() : database.getReference(databaseUrl);
    }

    /**
     *
     * Reads the stored data in the root
     * of FirebaseRealTimeDatabase only once.
     *
     * @param listener this listener will be informed on the result
     *                 of data reading.
     * @throws IllegalArgumentException listener cannot be null.
     */
    @Override
    public void readDataFromRoot(final DataListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        getDatabaseReference(null)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        listener.onDataRetrieved(new Snapshot(dataSnapshot));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        listener.onError(databaseError.getMessage());
                    }
                });
    }

    /**
     *
     * Gets the placeholder that the Firebase server replaces
     * with its timestamp when data is written
     * in FirebaseRealTimeDatabase.
     *
     * @return object representing the ServerValue.TIMESTAMP
     */
    @Override
    public Object getServerTimestamp() {
        // The same placeholder object is returned each time. It only means something when written
        // into the database.
        return ServerValue.TIMESTAMP;
    }

    /**
     *
     * Logs out the user from user account
     */
    @Override
    public void logoutUser() {
        // Signs out of the auth instance of the current named app only.
        FirebaseAuth.getInstance(getFirebaseApp()).signOut();
    }

    /**
     * Priority bounds are passed as numbers. longValue drops any fraction a bound may hold, so
     * 12.9 becomes 12. Firebase allows only one limit per query, so supplying both limitToFirst
     * and limitToLast makes the second call throw.
     */
    private Query buildOrderByPriorityQuery(FirebaseQuery query, String path){
        Query query1 = getDatabaseReference(path).orderByPriority();

        if (query.getStartAt()!= null)
            query1 =  query1.startAt(query.getStartAt().longValue());

        if (query.getEndAt() != null )
            query1 =  query1.endAt(query.getEndAt().longValue());

        if (query.getLimitToFirst() != null)
            query1 =  query1.limitToFirst(query.getLimitToFirst());

        if (query.getLimitToLast() != null )
            query1 = query1.limitToLast(query.getLimitToLast().intValue());

        return query1;
    }

    @Override
    public void buildQuery(final FirebaseQuery query, String path, DataListener listener){
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        Query query1 = buildOrderByPriorityQuery(query, path);
        ValueObserver observer = new ValueObserver(query1, listener);
        observer.addObserverWithQuery();
        // The query observer is keyed by the shared root key, not by path. It replaces any earlier
        // root or query value observer, and a later one replaces it.
        putValueObserver(rootObserverKey, observer);
    }

    @Override
    public void buildQuery(final FirebaseQuery query, String path, ChildListener listener){
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");
        Query query1 = buildOrderByPriorityQuery(query, path);
        ChildObserver observer = new ChildObserver(query1, listener);
        observer.addObserverWithQuery();
        putChildObserver(rootObserverKey, observer);
    }

    @Override
    public void buildQueryOrderByKey(final FirebaseQuery query , String path, DataListener listener ){
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");
        Query query1 = buildOrderByKeyQuery(query, path);
        ValueObserver observer = new ValueObserver(query1, listener);
        observer.addObserverWithQuery();
        putValueObserver(rootObserverKey, observer);
    }

    /**
     * Builds a key-ordered query on the path; each bound and limit is applied only when present.
     */
    private Query buildOrderByKeyQuery(FirebaseQuery query, String path) {
        Query query1 = getDatabaseReference(path).orderByKey();

        // Key ordering takes string bounds, so a numeric bound is sent as its text form; for
        // example 42 becomes "42".
        if (query.getStartAt()!= null)
            query1 = query1.startAt(query.getStartAt().toString());

        if (query.getEndAt() != null )
            query1 = query1.endAt(query.getEndAt().toString());

        if (query.getLimitToFirst() != null)
            query1 = query1.limitToFirst(query.getLimitToFirst());

        if (query.getLimitToLast() != null )
            query1 = query1.limitToLast(query.getLimitToLast().intValue());
        return query1;
    }

    @Override
    public void buildQueryOrderByChild(final FirebaseQuery query, String path, String childField, DataListener listener )
    {
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");
        Query query1 = buildOrderByChildQuery(query, path, childField);
        ValueObserver observer = new ValueObserver(query1, listener);
        observer.addObserverWithQuery();
        putValueObserver(rootObserverKey, observer);
    }

    @Override
    public void buildQueryOrderByChild(final FirebaseQuery query, String path, String childField, ChildListener listener )
    {
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null!");
        Query query1 = buildOrderByChildQuery(query, path, childField);
        ChildObserver observer = new ChildObserver(query1, listener);
        observer.addObserverWithQuery();
        putChildObserver(rootObserverKey, observer);
    }

    /**
     * Builds a query ordered by the named child field, applying the same optional bounds and
     * limits as the priority query.
     */
    private Query buildOrderByChildQuery(FirebaseQuery query, String path, String childField) {
        Query query1 = getDatabaseReference(path).orderByChild(childField);

        // Child-value bounds are sent as numbers, so this query only matches children whose field
        // holds a number within the range.
        if (query.getStartAt()!= null)
            query1 =  query1.startAt(query.getStartAt().longValue());

        if (query.getEndAt() != null )
            query1 =   query1.endAt(query.getEndAt().longValue());

        if (query.getLimitToFirst() != null)
            query1 =  query1.limitToFirst(query.getLimitToFirst());

        if (query.getLimitToLast() != null )
            query1 =  query1.limitToLast(query.getLimitToLast().intValue());
        return query1;
    }

    /**
     * Both listeners and the function name are required; the call result reaches only these
     * listeners.
     */
    public void triggerFirebaseCloudFunction(String functionName, Map<String, Object> parameters , OnSuccessListener<Object> successListener,OnFailureListener failureListener) {

        if (successListener == null || failureListener == null)
            throw new IllegalArgumentException("Listener cannot be null!");

        // Parameters may be null and are passed to the callable unchanged.
        if (functionName == null)
            throw new IllegalArgumentException("Function name cannot be null!");
        callCloudFunction(functionName, parameters, successListener, failureListener);
    }

    private void callCloudFunction(String functionName, Map<String, Object> parameters,  OnSuccessListener<Object> successListener, OnFailureListener failureListener){
        // Task listeners added without an executor run on the main thread.
        FirebaseFunctions
                .getInstance(getFirebaseApp())
                .getHttpsCallable(functionName)
                .call(parameters)
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }
}
