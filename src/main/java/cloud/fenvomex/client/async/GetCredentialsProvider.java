/*
 * Builds the Cognito credentials provider off the main thread, then signals the listener so the
 * caller can go on. GenerateEndpointArn passes itself as the listener and starts its own task from
 * that callback, so endpoint creation only runs after this task finishes.
 */
package cloud.fenvomex.client.async;

import android.content.Context;
import android.os.AsyncTask;

import cloud.fenvomex.client.listener.CredentialsProviderListener;
import cloud.fenvomex.client.utils.CognitoIdentityUtility;

/**
 * AsyncTask to generate Cognito credential provider.
 */
public class GetCredentialsProvider extends AsyncTask<Void, Void, Void> {

    /** Credential provider listener */
    private final CredentialsProviderListener listener;
    /** application context */
    private Context context;

    /**
     * @param context application context
     * @param listener Credential provider listener
     */
    public GetCredentialsProvider(Context context, CredentialsProviderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        CognitoIdentityUtility.createCredentialsProvider(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void data) {
        super.onPostExecute(data);
        // Called whether or not createCredentialsProvider produced a provider, since
        // doInBackground always returns null.
        listener.onCredentailsProviderCreationSuccessful();
    }

}
