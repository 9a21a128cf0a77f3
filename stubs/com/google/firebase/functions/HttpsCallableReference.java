// Stand-in for Firebase Cloud Functions (not served here): one callable function on the stand-in HTTP server.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class HttpsCallableReference {
    private final String url;

    HttpsCallableReference(String url) {
        this.url = url;
    }

    /**
     * Posts the data off the main thread. The task succeeds with the reply's "result" field, or
     * fails with an IOException on a connection error, a non-200 status or a reply without one.
     */
    public Task<HttpsCallableResult> call(final Object data) {
        final TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        FirebaseFunctions.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(new HttpsCallableResult(post(data)));
                } catch (Exception e) {
                    // The task fails with the IOException from post or with whatever else was
                    // thrown. Firebase instead fails it with FirebaseFunctionsException, which
                    // carries an error code such as NOT_FOUND or INTERNAL.
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private Object post(Object data) throws IOException {
        Gson gson = new GsonBuilder().serializeNulls().create();
        byte[] body = gson.toJson(Collections.singletonMap("data", data)).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(70000);
            // No Authorization header is sent. Firebase adds the signed-in user's ID token to each
            // call.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : read(in);
            if (status != 200)
                throw new IOException("Function call to " + url + " failed with HTTP " + status + ": " + reply);
            JsonElement json = JsonParser.parseString(reply);
            if (!json.isJsonObject() || !((JsonObject) json).has("result"))
                throw new IOException("Response from " + url + " has no result: " + reply);
            return gson.fromJson(((JsonObject) json).get("result"), Object.class);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) buffer.write(chunk, 0, n);
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
