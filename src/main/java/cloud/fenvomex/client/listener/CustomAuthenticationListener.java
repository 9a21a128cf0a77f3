package cloud.fenvomex.client.listener;

/**
 * Result of the Cognito developer-identity login.
 */
public interface CustomAuthenticationListener {

    void onLoginSuccessful();

    /**
     * @param error an Errors key or the text of the exception.
     */
    void onError(String error);
}
