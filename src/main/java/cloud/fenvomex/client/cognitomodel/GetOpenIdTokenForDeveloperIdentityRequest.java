package cloud.fenvomex.client.cognitomodel;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.Map;

/**
 * GetOpenIdTokenForDeveloperIdentity request: the identity pool and the developer logins
 * (provider name to user alias). IdentityId and TokenDuration are left out of the request while
 * null.
 */
public class GetOpenIdTokenForDeveloperIdentityRequest extends AmazonWebServiceRequest {
    /**
     The identity pool id.
     */
    private String identityPoolId;

    /**
     The identity id, null for a new identity.
     */
    private String identityId;

    /**
     Developer provider name mapped to the user alias.
     */
    private Map<String, String> logins;

    /**
     Token validity in seconds, null for the service default.
     */
    private Long tokenDuration;

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public void setIdentityPoolId(String identityPoolId) {
        this.identityPoolId = identityPoolId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public Map<String, String> getLogins() {
        return logins;
    }

    public void setLogins(Map<String, String> logins) {
        this.logins = logins;
    }

    public Long getTokenDuration() {
        return tokenDuration;
    }
}
