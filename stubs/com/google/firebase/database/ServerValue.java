// Stand-in for Firebase Realtime Database (not served here): the server-timestamp and increment placeholders.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** Written as a value or priority, it is replaced by the database's current time in ms. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    /** Written as a value, it adds delta to the number stored there (none counts as 0). */
    public static Object increment(long delta) {
        return Collections.singletonMap(".sv", Collections.singletonMap("increment", delta));
    }

    /** The delta of an increment placeholder, or null for any other value. */
    static Long incrementOf(Object value) {
        if (!(value instanceof Map) || ((Map<?, ?>) value).size() != 1) return null;
        Object sv = ((Map<?, ?>) value).get(".sv");
        return sv instanceof Map ? (Long) ((Map<?, ?>) sv).get("increment") : null;
    }

    static boolean isTimestamp(Map<?, ?> value) {
        return value.size() == 1 && "timestamp".equals(value.get(".sv"));
    }
}
