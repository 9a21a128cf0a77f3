/*
 * Attaches a child-event listener to a Firebase location or query and detaches it again. Both
 * constructors build one CustomChildEventListener up front and every add method registers that
 * same instance, which is what lets removeObserver find it by identity. The Query constructor also
 * keeps the query's base reference, so addObserver and addObserver(int) act on the whole location
 * rather than on the query's filters.
 */
package firebase.mobile.client.observer;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import firebase.mobile.client.listener.ChildListener;
import firebase.mobile.client.model.CustomChildEventListener;

public class ChildObserver extends BaseObserver {
    private ChildListener listener;
    private CustomChildEventListener eventListener;
    private Query query;


    public ChildObserver(DatabaseReference reference, ChildListener listener) {
        super(reference);
        this.listener = listener;
        createEventListener();
    }

    public ChildObserver(Query query, ChildListener listener) {
        super(query.getRef());
        this.query = query;
        this.listener = listener;
        createEventListener();
    }

    private void createEventListener() 
    {
        eventListener = new CustomChildEventListener(listener);
    }

    @Override
    public void addObserver()
    {
        if (getReference() != null && listener != null)
        {
            getReference().addChildEventListener(eventListener);
        }
    }

    @Override
    public void addObserver(int limit) {
        if (getReference() != null && listener != null)
        {
            // For a limit of 20 on a location with 50 children, only the last 20 in the default
            // key order raise onChildAdded.
            getReference().limitToLast(limit).addChildEventListener(eventListener);
        }
    }

    @Override
    public void removeObserver() {
        // Checks eventListener rather than listener, so detaching proceeds even when no
        // ChildListener was supplied.
        if (getReference() != null && eventListener != null)
        {
            getReference().removeEventListener(eventListener);
        }
    }

    @Override
    public void addObserverWithQuery() {
        if (query != null && listener != null)
        {
            query.addChildEventListener(eventListener);
        }
    }
}
