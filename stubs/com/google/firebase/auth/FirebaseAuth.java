// Stand-in for Firebase Authentication (not served here): plain local sign-in, no auth server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in of one FirebaseApp. Every sign-in succeeds at once with a local user: anonymous users
 * get a new id each time, a custom token always gives the same id.
 */
public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> instances = new IdentityHashMap<>();

    private final FirebaseApp app;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        if (app == null) throw new NullPointerException("Provided FirebaseApp must not be null.");
        FirebaseAuth auth = instances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth(app);
            instances.put(app, auth);
        }
        return auth;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        String uid = UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return signIn(new FirebaseUser(uid, app.getName()));
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), app.getName()));
    }

    /** Nothing to end: the stand-in keeps no session, and tokens already handed out stay as they are. */
    public void signOut() {
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
