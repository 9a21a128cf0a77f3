/*
 * Delivers whole-value updates from a Firebase location or query to a DataListener, turning each
 * DataSnapshot into a Snapshot. One ValueEventListener is built in the constructor and every add
 * method registers that same instance, so removeObserver can detach it by identity. Each add
 * method does nothing when its target or the DataListener is null.
 */
package firebase.mobile.client.observer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

public class ValueObserver extends BaseObserver {
    private DataListener listener;
    private ValueEventListener eventListener;
    private Query query;


    public ValueObserver(Query query, DataListener listener) {
        // getRef gives the query's base location, so addObserver and addObserver(int) ignore the
        // query's filters; only addObserverWithQuery uses them.
        super(query.getRef());
        this.query = query;
        this.listener = listener;
        createEventListener();
    }

    public ValueObserver(DatabaseReference reference, DataListener listener) {
        super(reference);
        this.listener = listener;
        createEventListener();
    }

    private void createEventListener() {
        // The anonymous listener reads the listener field when an event arrives, not when it is
        // built; the null checks in the add methods keep a listener-less observer from being
        // registered at all.
        eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Firebase calls this once on attach with the current data and again after each
                // change; an empty location still triggers it, giving a Snapshot whose value is
                // null.
                listener.onDataRetrieved(new Snapshot(dataSnapshot));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onError(databaseError.getMessage());
            }
        };
    }

    @Override
    public void addObserver() {
        if (getReference() != null && listener != null)
        {
            getReference().addValueEventListener(eventListener);
        }
    }

    @Override
    public void addObserver(int limit) {
        if (getReference() != null && listener != null)
        {
            getReference().limitToLast(limit).addValueEventListener(eventListener);
        }
    }

    @Override
    public void removeObserver() {
        if (getReference() != null && eventListener != null)
        {
            getReference().removeEventListener(eventListener);
        }
    }

    @Override
    public void addObserverWithQuery() {
        if (query != null && listener != null)
        {
            query.addValueEventListener(eventListener);
        }
    }
}
