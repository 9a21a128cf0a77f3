package cloud.fenvomex.client.listener;

/**
 * Told when GetCredentialsProvider has finished building the Cognito credentials provider.
 */
public interface CredentialsProviderListener {

    void onCredentailsProviderCreationSuccessful();
}
