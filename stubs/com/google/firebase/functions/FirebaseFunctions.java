// Stand-in for Firebase Cloud Functions (not served here): callables go to the stand-in HTTP server.
package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Callable functions of one FirebaseApp. A call posts {"data": ...} as JSON to
 * {@code <base>/functions/<name>}, where base is the system property {@code standin.url}
 * (default http://127.0.0.1:18080), and yields the "result" field of the reply.
 */
public class FirebaseFunctions {
    private static final Map<FirebaseApp, FirebaseFunctions> instances = new IdentityHashMap<>();

    static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "firebase-functions");
            t.setDaemon(true);
            return t;
        }
    });

    private FirebaseFunctions() {
    }

    public static synchronized FirebaseFunctions getInstance(FirebaseApp app) {
        if (app == null) throw new NullPointerException("Provided FirebaseApp must not be null.");
        FirebaseFunctions functions = instances.get(app);
        if (functions == null) {
            functions = new FirebaseFunctions();
            instances.put(app, functions);
        }
        return functions;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(baseUrl() + "/functions/" + name);
    }

    private static String baseUrl() {
        String base = System.getProperty("standin.url", "http://127.0.0.1:18080");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
