package firebase.mobile.client.listener;

/**
 * Told whether FirebaseClient.initializeAndAuthenticate signed in.
 */
public interface InitializationListener {

    /**
     * @param appName name of the FirebaseApp that was initialized and authenticated.
     */
    void onInitializationSuccessful(String appName);

    void onInitializationFailed(Exception exception);
}
