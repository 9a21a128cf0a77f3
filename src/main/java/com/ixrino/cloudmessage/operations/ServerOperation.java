package com.ixrino.cloudmessage.operations;

import com.ixrino.cloudmessage.async.SyncTaskRebuildToken;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is the base class for performing server operations
 */

public abstract class ServerOperation {

    /**
     * Custom codes read from the "key" field of the response JSON. Any of them triggers a token
     * rebuild.
     */
    public static final int EMPTY_TOKEN = 499;
    public static final int INVALID_TOKEN = 498;
    public static final int EXPIRED_TOKEN = 419;
    public static final int INSUFFICIENT_SCOPE = 401;
    private String url;
    /**
     * Decremented once per processRequest call and handed to SyncTaskRebuildToken. Nothing here
     * resets it.
     */
    private int noOfTries = 2;
    private String contentType;

    /**
     * It is used to manage the core functionality i.e., performing the server operations,
     * for each and every request
     *
     * @param url           Url for the server operation
     * @param urlParameters Parameters appended to the url
     * @param requestData   Data to be sent to the server
     * @param contentType   Content type of the request body
     * @param requestType   Type of the request i.e., GET/POST/DELETE
     * @return Returns the Response from the server
     */
    public String processRequest(String url, String urlParameters, String requestData, String contentType, String requestType) {
        if (url != null) {

            // Captured before the request, so the rebuild receives the tokens this attempt
            // actually used.
            String accessToken = Utility.getInstance().getAccessToken();
            String refreshToken = Utility.getInstance().getRefreshToken();

            noOfTries--;

            HttpURLConnection conn = null;
            String response = "";
            StringBuilder stringBuilder = new StringBuilder();
            DataOutputStream wr = null;
            // A JVM-wide property, so it disables keep-alive for every HttpURLConnection in the
            // process.
            System.setProperty("http.keepAlive", "false");
            try {

                // urlParameters is appended as given, so the caller supplies "?" and separators. A
                // null value leaves url as it is.
                if (urlParameters != null)
                    url += urlParameters;

                // Only spaces are encoded, e.g. "a b" becomes "a%20b".
                url = url.replaceAll(" ", "%20");

                URL urlObj = new URL(url);
                conn = (HttpURLConnection) urlObj.openConnection();
                // DELETE is sent as POST with a method override parameter
                if ("DELETE".equals(requestType)) {
                    requestType = "POST";
                    // requestData must be non-null here. "" becomes "_method=delete", and "x=1"
                    // becomes "x=1&_method=delete".
                    requestData += ((requestData.length() == 0) ? "" : "&") + "_method=delete";
                }

                // A null or empty type keeps the connection's default method, GET.
                if (requestType != null && requestType.length() > 0) {
                    conn.setRequestMethod(requestType);
                }
                addMultiLingualParamIfRequired(conn);
                conn.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
                conn.setReadTimeout(Constants.SOCKET_TIMEOUT);
                // Subclasses may rewrite the body, as CMLM does, or set headers instead.
                requestData = addOauthParams(conn, requestData, accessToken);
                // Anything but exactly "GET", including null, writes a body. HttpURLConnection
                // then sends POST in place of a default GET.
                if (!"GET".equals(requestType)) {
                    if (contentType != null && contentType.length() > 0) {
                        conn.setRequestProperty("Content-Type", contentType);
                    } else {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    }

                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setAllowUserInteraction(false);

                    wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(requestData);
                }
                InputStream inStream = null;

                // 2xx responses are read from the input stream, others from the error stream. The
                // error stream can be null, which leaves response as "".
                if (conn.getResponseCode() >= 200 && conn.getResponseCode() <= 299) {
                    inStream = conn.getInputStream();
                } else {
                    inStream = conn.getErrorStream();
                }

                if (inStream != null) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
                    String line = "";
                    // Lines are concatenated with their line breaks dropped, up to the end of the body.
                    do {
                        line = in.readLine();
                        if (line == null)
                            break;
                        else
                            stringBuilder.append(line);

                    } while (true);

                    response = stringBuilder.toString();
                }

            } catch (IOException ex) {
            } finally {
                try {
                    if (wr != null) {
                        wr.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException closeException) {
                    // A failure while closing discards any response already read.
                    response = "";
                }
            }

            // Runs even after an I/O failure. An empty response fails JSON parsing and is returned
            // unchanged.
            response = retryOnTokenError(urlParameters, requestData, requestType, response, accessToken, refreshToken);

            return response;
        }
        return "";
    }

    /**
     * It is used to add the OAUTH parameters in the server request
     *
     * @param conn        The HTTP connection object
     * @param data        The data to be sent along with the request
     * @param accessToken The current access token
     * @return Returns the data + OAUTH parameters
     */

    protected String addOauthParams(HttpURLConnection conn, String data, String accessToken) {
        if (conn != null && FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_OAUTH")) {
            conn.setRequestProperty("X-Token", accessToken);
        }
        return data;
    }

    /**
     * It is used to retry the server operation on a token mis-match
     *
     * @param urlParameters The url parameters for the request
     * @param requestData   The data to be sent to the server
     * @param requestType   Request type i.e., GET/POST
     * @param response      The returned server response
     * @param accessToken   The current access token
     * @param refreshToken  The current refresh token
     * @return The server response
     */
    private synchronized String retryOnTokenError(String urlParameters, String requestData, String requestType, String response, String accessToken, String refreshToken) {

        // With OAuth disabled, the response is never inspected.
        if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_OAUTH")) {
            try {
                // Expects {"response":{"key":<int>,...}}. A missing object or key throws
                // JSONException, and the original response is returned.
                JSONObject jsonObjectResponse = new JSONObject(response).getJSONObject("response");
                if (jsonObjectResponse != null) {
                    int key = jsonObjectResponse.getInt("key");
                    if (key == EMPTY_TOKEN || key == INVALID_TOKEN || key == EXPIRED_TOKEN || key == INSUFFICIENT_SCOPE) {
                        SyncTaskRebuildToken syncTaskRebuildToken;
                        syncTaskRebuildToken = new SyncTaskRebuildToken(this, requestData, urlParameters, requestType, noOfTries);
                        // The caller receives whatever the rebuild returns in place of the
                        // original response.
                        response = syncTaskRebuildToken.rebuildToken(accessToken, refreshToken);
                        return response;
                    }
                }
            } catch (JSONException e) {
                return response;
            }
        }

        return response;
    }


    public void setNoOfTries(int noOfTries) {
        this.noOfTries = noOfTries;
    }

    public int getNoOfTries() {
        return noOfTries;
    }

    protected abstract void addMultiLingualParamIfRequired(HttpURLConnection conn);

    /**
     * Each subclass decides the final URL, content type and locale handling before delegating to
     * processRequest.
     */
    public abstract String getResponse(String postData, String queryParameter, String httpMethod);

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
