/*
 * Shared base for observers bound to one DatabaseReference; subclasses attach and detach their own
 * Firebase listener through the abstract methods and reach the reference through getReference.
 */
package firebase.mobile.client.observer;

import com.google.firebase.database.DatabaseReference;

abstract public class BaseObserver {
    private DatabaseReference reference;

    public BaseObserver(DatabaseReference reference) {
        this.reference = reference;
    }

    DatabaseReference getReference() {
        return reference;
    }

    public abstract void addObserver();

    public abstract void addObserver(int limit);

    public abstract void removeObserver();

    public abstract void addObserverWithQuery();
}
