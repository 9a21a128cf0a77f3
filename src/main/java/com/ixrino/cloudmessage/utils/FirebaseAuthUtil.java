/*
 * Signs the app in to Firebase anonymously and stores the resulting ID token for later calls.
 * initFirebase chains three steps: it resets the Config Firebase client, signs in on the app named
 * by QuickChatConfigurations, then fetches a fresh ID token. On success the token goes into
 * QCAppPreference under the TOKEN key, and an AppPreference flag marks Firebase as initialised;
 * isFirebaseInitialized reads that flag. Failure of either task calls onFirebaseAuthFailed on the
 * responder.
 */
package com.ixrino.cloudmessage.utils;

import android.content.Context;

import com.ixrino.cloudmessage.base.AppPreference;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.tallenia.config.Config;
import com.tallenia.enums.IntentKeys;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QuickChatConfigurations;

/**
 * Util class of Firebase authentication.
 */

public class FirebaseAuthUtil {
    public static void initFirebase(final Context context, final firebaseAuthResponder responder) {
        // The Config client is closed and then requested again before the named FirebaseApp is
        // looked up for sign-in.
        Config.closeFirebaseClient();
        Config.getFirebaseClient(context);
        FirebaseAuth.getInstance(FirebaseApp.getInstance(QuickChatConfigurations.getFbAppName(context)))
                .signInAnonymously()
                .continueWith(new Continuation<AuthResult, Object>() {
                    @Override
                    public Object then(Task<AuthResult> task) throws Exception {
                        // getIdToken(true) forces a token refresh instead of returning a cached
                        // one. If sign-in failed, neither the token nor the flag is set, and the
                        // responder is told of the failure.
                        if (!task.isSuccessful()) {
                            responder.onFirebaseAuthFailed();
                            return null;
                        }
                        // The token task is not awaited: the outer continuation returns null at
                        // once, and its own result is unused.
                        task.getResult().getUser().getIdToken(true).continueWith(new Continuation<GetTokenResult, Object>() {
                            @Override
                            public Object then(Task<GetTokenResult> task) throws Exception {
                                if (!task.isSuccessful()) {
                                    responder.onFirebaseAuthFailed();
                                    return null;
                                }
                                GetTokenResult result = task.getResult();
                                // The token is saved before the flag is set and before the
                                // responder is called, so the listener can already read it.
                                QCAppPreference.getInstance().putString(context, IntentKeys.TOKEN.value, result.getToken());
                                AppPreference.getInstance().putBoolean(context, "IS_FIREBASE_INITIALIZED", true);
                                responder.onFirebaseAuthenticated();
                                return null;
                            }
                        });
                        return null;
                    }
                });

    }

    public static boolean isFirebaseInitialized(Context context) {
        // Stays false until a successful token fetch has set the flag.
        return AppPreference.getInstance().getBoolean(context, "IS_FIREBASE_INITIALIZED", false);
    }

    /**
     * Called from Task continuations, which run on the main thread because no executor is given.
     */
    public interface firebaseAuthResponder {
        public void onFirebaseAuthenticated();

        public void onFirebaseAuthFailed();
    }
}
