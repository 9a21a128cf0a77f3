// Stand-in for Firebase Realtime Database (not served here): the server-timestamp placeholder.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** Written as a value or priority, it is replaced by the database's current time in ms. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    static boolean isTimestamp(Map<?, ?> value) {
        return value.size() == 1 && "timestamp".equals(value.get(".sv"));
    }
}
