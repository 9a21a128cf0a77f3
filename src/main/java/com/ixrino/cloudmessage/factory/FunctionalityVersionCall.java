/*
 * Fetches the latest app version record and reads its status and detail object, with each public
 * method branching on the same VERSIONING_BY_MESSAGING flag. When the flag is set, a GET goes
 * through NetworkOperations to the messaging server; otherwise a POST goes to the other server.
 * getStatus and getDetailObject walk the response shape of the matching branch. They therefore
 * expect the object returned by getAppVersionUpdate while the flag keeps its value.
 */
package com.ixrino.cloudmessage.factory;

import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionalityVersionCall {

    /**
     * Private constructor; this class only has static methods.
     */
    private FunctionalityVersionCall() {
        throw new IllegalStateException("QCUtility class");
    }

    public static JSONObject getAppVersionUpdate(NetworkOperations networkOperations, String userId) {


        String url;
        String response = "";
        // A null user id becomes empty, so the query carries the parameter with no value instead
        // of the text null.
        userId = userId == null ? "" : userId;

        if (FunctionalityReader.getInstance().getConstantBooleanValue("VERSIONING_BY_MESSAGING")) {

            url = "versioned_applications/latest?name=" + FunctionalityReader.getInstance().getConstantStringValue("APP_NAME")
                    + "&platform=android";
            url += "&" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + userId;
            response = networkOperations.serverGetResponse(url);
        } else {

            String accessToken = Utility.getInstance().getAccessToken();
            url = "oauth/apps/get-latest-build";
            // The access token is added only when it is non-null and non-empty.
            String parameters = "platform=android&app_name=msg" + ((accessToken != null && accessToken.length() > 0) ? "&access_token=" + accessToken : "");

            response = new CmlmServerOperation().getResponse(parameters, url, "POST");
        }

        // An empty response or unparseable JSON yields null; for unparseable JSON the exception is
        // tracked first.
        if (response.length() > 0) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return null;
    }

    public static boolean getStatus(JSONObject jsonObject) throws JSONException {

        if (FunctionalityReader.getInstance().getConstantBooleanValue("VERSIONING_BY_MESSAGING")) {
            return jsonObject.getBoolean("success");
        } else {
            // Throws JSONException if the response or status member is missing.
            return jsonObject.getJSONObject("response").getBoolean("status");
        }
    }


    public static JSONObject getDetailObject(JSONObject jsonObject) throws JSONException {

        if (FunctionalityReader.getInstance().getConstantBooleanValue("VERSIONING_BY_MESSAGING")) {
            return jsonObject.getJSONObject("data").getJSONObject("versioned_application").getJSONObject("versioned_application");
        } else {
            return jsonObject.getJSONObject("response").getJSONObject("data");
        }
    }
}
