// Stand-in for Firebase Authentication (not served here): a locally signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A user signed in by the stand-in FirebaseAuth. Its id token is an unsigned JWT naming the user,
 * the app and the issue and expiry times (one hour), for the stand-in servers to read.
 */
public class FirebaseUser {
    private final String uid;
    private final String appName;

    FirebaseUser(String uid, String appName) {
        this.uid = uid;
        this.appName = appName;
    }

    /** A new token is made on every call, so forceRefresh makes no difference here. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String payload = "{\"user_id\":\"" + uid + "\",\"sub\":\"" + uid + "\",\"aud\":\"" + appName
                + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
        return Tasks.forResult(new GetTokenResult(encode(header) + "." + encode(payload) + "."));
    }

    private static String encode(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
