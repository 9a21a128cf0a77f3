/*
 * Turns a GetOpenIdTokenForDeveloperIdentityRequest into an SDK Request for the Cognito Identity
 * service: a POST whose X-Amz-Target header names the operation. The body is a JSON object holding
 * the pool id, identity id, Logins map and token duration, each only when set. A null request is
 * rejected with AmazonClientException.
 */
package cloud.fenvomex.client.cognitomodel;

import com.amazonaws.AmazonClientException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.Request;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.transform.Marshaller;
import com.amazonaws.util.StringInputStream;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GetOpenIdTokenDeveloperIdentityRequest Marshaller
 */
public class GetOpenIdTokenForDeveloperIdentityRequestMarshaller implements
        Marshaller<Request<GetOpenIdTokenForDeveloperIdentityRequest>,
                GetOpenIdTokenForDeveloperIdentityRequest> {

    public Request<GetOpenIdTokenForDeveloperIdentityRequest> marshall(
            GetOpenIdTokenForDeveloperIdentityRequest getOpenIdTokenRequest) {

        if (getOpenIdTokenRequest == null) {
            throw new AmazonClientException(
                    "Invalid argument passed to marshall(...)");
        }

        Request<GetOpenIdTokenForDeveloperIdentityRequest>
                request = new DefaultRequest<GetOpenIdTokenForDeveloperIdentityRequest>
                (getOpenIdTokenRequest, "AmazonCognitoIdentity");
        request.addHeader("X-Amz-Target", "AWSCognitoIdentityService.GetOpenIdTokenForDeveloperIdentity");

        request.setHttpMethod(HttpMethodName.POST);
        // The path stays empty because the operation is chosen by the X-Amz-Target header, not by
        // the URL.
        request.setResourcePath("");

        try {
            final JsonObject object = new JsonObject();

            if (getOpenIdTokenRequest.getIdentityPoolId() != null) {
                object.addProperty("IdentityPoolId", getOpenIdTokenRequest.getIdentityPoolId());
            }

            if (getOpenIdTokenRequest.getIdentityId() != null) {
                object.addProperty("IdentityId", getOpenIdTokenRequest.getIdentityId());
            }

            // addLogins returns the same object it was given, so TokenDuration lands at the top
            // level beside IdentityPoolId, not inside Logins.
            JsonObject jsonObjectLogins = addLogins(object, getOpenIdTokenRequest.getLogins());

            if (getOpenIdTokenRequest.getTokenDuration() != null) {
                jsonObjectLogins.addProperty("TokenDuration",
                        getOpenIdTokenRequest.getTokenDuration());
            }

            String jsonRequest = jsonObjectLogins.toString();

            // Content-Length counts encoded bytes, not characters; under a UTF-8 default charset a
            // value containing é adds two bytes.
            byte[] jsonRequestBytes = jsonRequest.getBytes();

            request.setContent(new StringInputStream(jsonRequest));
            request.addHeader("Content-Length",
                    Integer.toString(jsonRequestBytes.length));
            request.addHeader("Content-Type", "application/x-amz-json-1.1");

            return request;
        } catch(UnsupportedEncodingException e){
            // Rewrapping means callers only ever see AmazonClientException from this method.
            throw new AmazonClientException(
                    "Unable to marshall request to JSON: " + e.getMessage(), e);
        }
    }

    /**
     * A null map adds no Logins key, an empty map adds an empty object, and null values are
     * dropped: {a=x, b=null} becomes "Logins":{"a":"x"}.
     */
    private JsonObject addLogins(JsonObject jsonObject, Map<String, String> logins) {
        if (logins != null) {
            JsonObject jsonObjectLogin = new JsonObject();
            for (Map.Entry<String, String> login : logins.entrySet()) {
                if(login.getValue() != null) {
                    jsonObjectLogin.addProperty(login.getKey(), login.getValue());
                }
            }

            jsonObject.add("Logins",jsonObjectLogin);
        }
        return jsonObject;
    }

}
