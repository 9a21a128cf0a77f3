package com.ixrino.cloudmessage.recievers;

// Test stand-in for the FCM token service (Google Play services is not on the JVM): each FirebaseApp gets a
// device token made from its name, the sender id and the scope asked for.

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    /** Bumped by a test to make the service hand out a new token, as after a token rotation. */
    static int generation;

    private FirebaseApp app;

    @Implementation
    protected void __constructor__(FirebaseApp app, Provider<?> userAgent, Provider<?> heartBeat,
                                   FirebaseInstallationsApi installations) {
        this.app = app;
    }

    @Implementation
    protected static FirebaseInstanceId getInstance(FirebaseApp app) {
        return ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                ClassParameter.from(FirebaseApp.class, app), ClassParameter.from(Provider.class, null),
                ClassParameter.from(Provider.class, null), ClassParameter.from(FirebaseInstallationsApi.class, null));
    }

    @Implementation
    protected String getToken(String authorizedEntity, String scope) {
        return "fcm-" + app.getName() + "-" + authorizedEntity + "-" + scope + (generation == 0 ? "" : "-" + generation);
    }

}
