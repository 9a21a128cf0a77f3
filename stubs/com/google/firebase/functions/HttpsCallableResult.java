// Stand-in for Firebase Cloud Functions (not served here): what a callable function returned.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    /** The reply's "result" as Map, List, String, Double, Boolean or null. */
    public Object getData() {
        return data;
    }
}
