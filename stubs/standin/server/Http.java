// Stand-in for the app's servers (not served here): request/response helpers shared by the stand-in server's handlers.
package standin.server;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Http {

    private Http() {
    }

    /** One handler per stand-in server; paths reach it without the server prefix. */
    interface Handler {
        Res handle(Req req) throws Exception;
    }

    /** A request read in full: the body is parsed as form, JSON or multipart by its content type. */
    static final class Req {
        final String method;
        final String rawPath;
        /** The path below the server prefix, decoded, without leading slash. */
        String path;
        final Headers headers;
        final byte[] body;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        /** Rails-style "name[][key]=v" entries, one map per element, in order. */
        final Map<String, List<Map<String, String>>> items = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final String host;
        private Object json;
        private boolean jsonParsed;

        Req(String method, String rawPath, String rawQuery, Headers headers, InputStream in) throws IOException {
            this.method = method;
            this.rawPath = rawPath;
            this.headers = headers;
            this.body = readAll(in);
            String h = headers.getFirst("Host");
            this.host = h == null || h.isEmpty() ? "127.0.0.1:" + StandInServer.port() : h;
            parseForm(rawQuery, query, null);
            String type = contentType();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyText(), form, items);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type);
            } else if (type.isEmpty() && body.length > 0 && !bodyText().trim().startsWith("{")
                    && !bodyText().trim().startsWith("[") && bodyText().contains("=")) {
                parseForm(bodyText(), form, items);
            }
        }

        String contentType() {
            String type = headers.getFirst("Content-Type");
            return type == null ? "" : type.toLowerCase(Locale.ROOT);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The HTTP method, or the Rails "_method" override a form body carries. */
        String verb() {
            String override = param("_method");
            return override != null && !override.isEmpty() ? override.toUpperCase(Locale.ROOT) : method;
        }

        /** First value of a form field, else of a query parameter; also looked up as "name[]". */
        String param(String name) {
            List<String> values = params(name);
            return values.isEmpty() ? null : values.get(0);
        }

        String param(String name, String fallback) {
            String value = param(name);
            return value == null ? fallback : value;
        }

        List<String> params(String name) {
            List<String> values = new ArrayList<>();
            add(values, form.get(name));
            add(values, form.get(name + "[]"));
            if (values.isEmpty()) {
                add(values, query.get(name));
                add(values, query.get(name + "[]"));
            }
            return values;
        }

        /** Comma separated values, also split over repeated fields. */
        List<String> csv(String name) {
            List<String> out = new ArrayList<>();
            for (String value : params(name)) {
                for (String part : value.split(",")) {
                    if (!part.trim().isEmpty()) {
                        out.add(part.trim());
                    }
                }
            }
            return out;
        }

        int intParam(String name, int fallback) {
            try {
                String value = param(name);
                return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        List<Map<String, String>> items(String name) {
            List<Map<String, String>> list = items.get(name);
            return list == null ? Collections.emptyList() : list;
        }

        Object json() {
            if (!jsonParsed) {
                jsonParsed = true;
                String text = bodyText().trim();
                if (text.startsWith("{") || text.startsWith("[")) {
                    try {
                        json = Json.parse(text);
                    } catch (IllegalArgumentException e) {
                        json = null;
                    }
                }
            }
            return json;
        }

        String seg(int index) {
            String[] segs = segments();
            return index < segs.length ? segs[index] : null;
        }

        String[] segments() {
            return path.isEmpty() ? new String[0] : path.split("/");
        }

        /** "http://host:port" as the client reached us. */
        String origin() {
            return "http://" + host;
        }

        private static void add(List<String> into, List<String> values) {
            if (values != null) {
                into.addAll(values);
            }
        }

        private void parseMultipart(String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = headers.getFirst("Content-Type").substring(b + 9).trim();
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0) {
                    break;
                }
                String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int next = indexOf(body, delim, headerEnd + 4);
                if (next < 0) {
                    break;
                }
                int dataEnd = next - 2; // CRLF before the next delimiter
                byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                String name = attribute(partHeaders, "name");
                String fileName = attribute(partHeaders, "filename");
                String partType = null;
                for (String line : partHeaders.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        partType = line.substring(13).trim();
                    }
                }
                if (name != null) {
                    parts.put(name, new Part(fileName, partType, data));
                    if (fileName == null) {
                        form.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String name) {
            String key = " " + name + "=\"";
            int i = headers.indexOf(key);
            if (i < 0) {
                key = ";" + name + "=\"";
                i = headers.indexOf(key);
            }
            if (i < 0) {
                return null;
            }
            int end = headers.indexOf('"', i + key.length());
            return end < 0 ? null : headers.substring(i + key.length(), end);
        }
    }

    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    static final class Res {
        int status;
        String contentType;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        Res header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by handler code to answer at once with the given response. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Res res;

        Fail(Res res) {
            super(null, null, false, false);
            this.res = res;
        }
    }

    static Fail fail(int status, Object json) {
        return new Fail(json(status, json));
    }

    static Res json(Object value) {
        return json(200, value);
    }

    static Res json(int status, Object value) {
        return new Res(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Res xml(int status, String xml) {
        return new Res(status, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    static Res html(int status, String html) {
        return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Res bytes(int status, String type, byte[] data) {
        return new Res(status, type, data);
    }

    static Res notFound(String what) {
        return json(404, Json.obj("success", false, "message", "Not found: " + what));
    }

    /** Parses "a=1&b[]=2&c[][k]=v"; values are URL-decoded, raw text is kept when decoding fails. */
    static void parseForm(String text, Map<String, List<String>> into, Map<String, List<Map<String, String>>> items) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            int nested = key.indexOf("[][");
            if (items != null && nested > 0 && key.endsWith("]")) {
                String name = key.substring(0, nested);
                String field = key.substring(nested + 3, key.length() - 1);
                List<Map<String, String>> list = items.computeIfAbsent(name, k -> new ArrayList<>());
                if (list.isEmpty() || list.get(list.size() - 1).containsKey(field)) {
                    list.add(new LinkedHashMap<>());
                }
                list.get(list.size() - 1).put(field, value);
            }
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    /** UTC time as the messaging server writes it, e.g. 2024-05-01T10:00:00Z. */
    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String rfc1123(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    static String xmlEscape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String htmlPage(String title, String bodyHtml) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + xmlEscape(title)
                + "</title></head><body><h1>" + xmlEscape(title) + "</h1>" + bodyHtml + "</body></html>";
    }

    static boolean truthy(String value) {
        return value != null && ("true".equalsIgnoreCase(value) || "1".equals(value));
    }
}
