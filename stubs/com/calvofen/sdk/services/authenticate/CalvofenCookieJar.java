// Stand-in for the conferencing SDK (not served here): keeps the cookies of the conference
// service's answers, per host.
package com.calvofen.sdk.services.authenticate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CalvofenCookieJar implements CookieJar {
    private final String serverUrl;
    private final Map<String, List<Cookie>> cookiesByHost = new HashMap<>();

    public CalvofenCookieJar(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> stored = cookiesByHost.get(url.host());
        if (null == stored) {
            stored = new ArrayList<>();
            cookiesByHost.put(url.host(), stored);
        }
        for (Cookie cookie : cookies) {
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) it.remove();
            }
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookiesByHost.get(url.host());
        if (null == stored) return result;
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * The cookies that would go with a request to url; null for an address that is not HTTP.
     */
    public List<Cookie> getCookies(String url) {
        HttpUrl httpUrl = HttpUrl.parse(null == url ? serverUrl : url);
        return null == httpUrl ? null : loadForRequest(httpUrl);
    }
}
