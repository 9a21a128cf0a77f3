/*
 * Holds chat-wide size limits and a single lazily built FirebaseClient configured from the app's
 * stored settings, plus helpers that write through it. closeFirebaseClient logs the user out and
 * drops the instance, so the next getFirebaseClient call builds and initializes a new client.
 */
package com.tallenia.config;

import android.content.Context;

import com.tallenia.enums.IntentKeys;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QuickChatConfigurations;

import firebase.mobile.client.FirebaseClient;

public class Config {

    public static final int CONVERSATION_DEFAULT_NAME_LENGTH = 25;
    public static final int MESSAGE_SNIPPET_LENGTH = 25;
    public static final int CHAT_MESSAGE_PAGE_SIZE = 25;
    /**
     * 2 × 24 × 60 × 60 × 1000 = 172800000 milliseconds.
     */
    public static final int GROUP_RESOLUTION_TIME_INTERVAL = 172800000; // 2 days


    private static FirebaseClient firebaseClient;


    private Config() {
        throw new IllegalStateException("QCUtility class");
    }

    /**
     * Builds and initializes the client only when none exists; later calls return that same
     * instance and their context is not used.
     */
    public static FirebaseClient getFirebaseClient(Context context) {
        if (firebaseClient == null) {
            firebaseClient = new FirebaseClient(context, QuickChatConfigurations.getFbAppName(context))
                    .withApiKey(QuickChatConfigurations.getFbApiKey(context))
                    .withApplicationId(QuickChatConfigurations.getFbAppId(context))
                    .withDatabaseUrl(QuickChatConfigurations.getFbDatabaseUrl(context));
            firebaseClient.initialize(QuickChatConfigurations.getFbAppName(context));
        }
        return firebaseClient;
    }

    public static void writeData(Context context, String node, Object data) {
        getFirebaseClient(context).writeData(node, data);
    }

    public static void writeDataWithPriority(Context context, String node, Object data) {
        // The data is written first, and the same node's priority is then set to server time.
        Config.writeData(context, node, data);
        getFirebaseClient(context).setServerTimeAsPriority(node);
    }

    /**
     * Stores in preferences the member id that FetchGroupMembersTask later reads for system group
     * requests, along with the app name.
     */
    public static void init(Context context, String memberId, String appName) {
        QCAppPreference.getInstance().putString(context, IntentKeys.MEMBER_ID.value, memberId);
        QCAppPreference.getInstance().putString(context, IntentKeys.NAME.value, appName);
    }

    public synchronized static void closeFirebaseClient() {
        if (firebaseClient != null) {
            // Logging out before nulling ends the session on the old client; the next
            // getFirebaseClient then starts fresh.
            firebaseClient.logoutUser();
            firebaseClient = null;
        }
    }
}
