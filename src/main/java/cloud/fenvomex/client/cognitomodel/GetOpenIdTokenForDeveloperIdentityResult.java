package cloud.fenvomex.client.cognitomodel;

import java.io.Serializable;

/**
 * GetOpenIdTokenForDeveloperIdentityResult 
 */
public class GetOpenIdTokenForDeveloperIdentityResult implements Serializable {
    /**
     The identity id.
     */
    private String identityId;

    /**
     An OpenID token. 
     */
    private String token;

    /**
     The identity id.
     *
     * @param identityId The identity id.
     */
    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
    
    /**
     The identity id.
     *
     * @return The identity id.
     */
    public String getIdentityId() {
        return identityId;
    }

    /**
     The identity id.
     *
     * @param identityId The identity id.
     * @return a reference to this object so that method calls can be chained together.
     */
    public GetOpenIdTokenForDeveloperIdentityResult withIdentityId(String identityId) {
        setIdentityId(identityId);
        return this;
    }

    /**
     An OpenID token.
     *
     * @param token An OpenID token. 
     */
    public void setToken(String token) {
        this.token = token;
    }
    
    /**
     An OpenID token.
     *
     * @return An OpenID token. 
     */
    public String getToken() {
        return token;
    }

    /**
     An OpenID token.
     *
     * @param token An OpenID token.
     * @return a reference to this object so that method calls can be chained together.
     */
    public GetOpenIdTokenForDeveloperIdentityResult withToken(String token) {
        setToken(token);
        return this;
    }

    /**
     * Returns the string representation of this object; useful for testing and debugging.
     *
     * @return A string representation of this object.
     *
     * @see Object#toString()
     */
    public String toString() {
        // Example: identityId "id1" with a null token gives "{IdentityId: id1,}"; with both set it
        // gives "{IdentityId: id1,Token: t1}". The token is printed in full.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (getIdentityId() != null) sb.append("IdentityId: " + getIdentityId() + ",");
        if (getToken() != null) sb.append("Token: " + getToken());
        sb.append("}");
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        // Two results are equal when identityId and token each match, with null equal only to
        // null.
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        if (obj instanceof GetOpenIdTokenForDeveloperIdentityResult == false)
            return false;

        GetOpenIdTokenForDeveloperIdentityResult other = (GetOpenIdTokenForDeveloperIdentityResult)obj;
        if (isDifferent(other))
            return false;

        return true;
    }

    private boolean
    isDifferent(GetOpenIdTokenForDeveloperIdentityResult other) {
        if (identityIdDiffers(other)) {
            return true;
        }

        if (tokenDiffers(other)) {
            return true;
        }

        return false;
    }

    private boolean
    tokenDiffers(GetOpenIdTokenForDeveloperIdentityResult other) {
        // XOR is true when exactly one side is null. Past it, both are null or both are set, and
        // only the set case needs equals.
        if ((other.getToken() == null
                ^ this.getToken() == null)) {
            return true;
        }

        return (other.getToken() != null
                && !other.getToken().equals(this.getToken()));
    }

    private boolean
    identityIdDiffers(GetOpenIdTokenForDeveloperIdentityResult other) {
        if ((other.getIdentityId() == null
                ^ this.getIdentityId() == null)) {
            return true;
        }

        return (other.getIdentityId() != null
                && !other.getIdentityId().equals(this.getIdentityId()));
    }


    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike. With both fields null:
        // 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int hashCode = 1;

        hashCode = prime
                * hashCode
                + ((getIdentityId() == null) ? 0 : getIdentityId()
                .hashCode());
        hashCode = prime * hashCode
                + ((getToken() == null) ? 0 : getToken().hashCode());

        return hashCode;
    }
}
