/*
 * Exposes database operations as overloads with and without a path string, each result reaching
 * the listener type it takes. Observers are removed by path or all at once, never by listener, so
 * a removal must repeat the path used to add. initializeAndAuthenticate reports through
 * InitializationListener, while initialize takes no listener.
 */
package firebase.mobile.client.listener;

import firebase.mobile.client.model.FirebaseQuery;

/**
 * The operations FirebaseClient offers over one named FirebaseApp: initialization and sign-in,
 * writes, priorities, one-shot reads, value and child observers, and ordered queries.
 */
public interface FirebaseListener {

    /**
     * The listener receives the app name on success or the exception on failure.
     */
    void initializeAndAuthenticate(String appName, InitializationListener listener);

    void initialize(String appName);

    void writeData(Object data);

    void writeData(String path, Object data);

    String writeDataByAutoId(Object data);

    String writeDataByAutoId(String path, Object data);

    String writeDataByAutoIdAndSetPriority(String path, Object data, Object priority);

    void setPriority(Object priority);

    void setPriority(String path, Object priority);

    void setServerTimeAsPriority(String path);

    void addChildObserver(ChildListener listener);

    void addChildObserver(String path, ChildListener listener);

    /**
     * Same as the path overload but with an int limit on the observed children.
     */
    void addChildObserver(String path, int limit, ChildListener listener);

    void removeChildObserver(String path);

    void addValueObserver(DataListener listener);

    void addValueObserver(String path, int limit, DataListener listener);

    void addValueObserver(String path, DataListener listener);

    void removeValueObserver(String path);

    void removeAllObservers();

    void readData(String path, DataListener listener);

    void readDataFromRoot(DataListener listener);

    Object getServerTimestamp();

    void logoutUser();

    /**
     * The same query and path can feed either a DataListener, which gets the whole value, or a
     * ChildListener, which gets per-child events.
     */
    void buildQuery(FirebaseQuery query, String path, DataListener listener);

    void buildQuery(FirebaseQuery query, String path, ChildListener listener);

    void buildQueryOrderByKey(FirebaseQuery query, String path, DataListener listener);

    /**
     * childField names the child whose value orders the results; the query's startAt and endAt
     * bound that ordering.
     */
    void buildQueryOrderByChild(FirebaseQuery query, String path, String childField, DataListener listener);

    void buildQueryOrderByChild(FirebaseQuery query, String path, String childField, ChildListener listener);
}
