/*
 * Fetches a Cognito identity on a background thread and reports the outcome to a
 * CustomAuthenticationListener on the main thread. doInBackground passes the string returned by
 * CognitoIdentityUtility.getIdentityIdFromServer to onPostExecute, which treats null as success
 * and any other value as the error text for onError. When offline, the server is never called and
 * the network error key is reported instead.
 */
package cloud.fenvomex.client.async;

import android.content.Context;
import android.os.AsyncTask;

import cloud.fenvomex.client.config.Errors;
import cloud.fenvomex.client.listener.CustomAuthenticationListener;
import cloud.fenvomex.client.utils.CognitoIdentityUtility;
import cloud.fenvomex.client.utils.NetworkUtility;

import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException;

/**
 * AsyncTask to get the Credentials provider from cognito.
 * This class handles all network exceptions due to Internet unavailability.
 */
public class GetCognitoCredentialsProvider extends AsyncTask<Void, Void, String> {
    /** Login listener to provide callback on successful or error */
    private CustomAuthenticationListener listener;
    /** application context */
    private Context context;

    public GetCognitoCredentialsProvider(Context context, CustomAuthenticationListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            if (NetworkUtility.isOnline(context)) {
                return CognitoIdentityUtility.getIdentityIdFromServer(context);

            }
            return Errors.NETWORK_ERROR.getKey();
        } catch (NotAuthorizedException ex) {
            // A rejected login becomes the exception's toString text, so the listener gets a
            // readable message rather than a thrown exception.
            return ex.toString();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        // With no listener the result is dropped silently.
        if (listener != null) {
            if (error == null) {
                listener.onLoginSuccessful();
            } else {
                listener.onError(error);
            }
        }
    }
}
