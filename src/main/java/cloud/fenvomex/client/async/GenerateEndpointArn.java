package cloud.fenvomex.client.async;

import android.content.Context;
import android.os.AsyncTask;

import cloud.fenvomex.client.config.Attributes;
import cloud.fenvomex.client.config.Errors;
import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.listener.CredentialsProviderListener;
import cloud.fenvomex.client.listener.EndpointCreationListener;
import cloud.fenvomex.client.prefs.ClientPreference;
import cloud.fenvomex.client.utils.AWSUtility;
import cloud.fenvomex.client.utils.NetworkUtility;
import cloud.fenvomex.client.utils.Utils;

import com.amazonaws.AmazonClientException;

import java.io.IOException;

/**
 * AsyncTask to generate Endpoint arn. This will be used to receive push notification through sns.
 * This class handles all network exceptions due to Internet unavailability.
 */
public class GenerateEndpointArn extends AsyncTask<Void, Void, String>
        implements CredentialsProviderListener {

    /** application context */
    private Context context;
    /** Endpoint creation listener */
    private EndpointCreationListener listener;
    /** flag to check whether to create endpoint forcefully */
    private boolean forceRefresh;
    /** endpoint arn. This will returned once generated successfully */
    private String endpointArn;


    /**
     *
     * @param context application context
     * @param listener to check status of endpoint creation
     * @param forceRefresh flag to check whether to create endpoint forcefully
     */
    public GenerateEndpointArn(Context context, EndpointCreationListener listener,
                        boolean forceRefresh) {
        this.context = context;
        this.listener = listener;
        this.forceRefresh = forceRefresh;
    }

    /**
     * Start the endpoint creation process
     */
    public void trigger() {
        // Read before deciding, so the no-refresh branch can return the stored ARN without any
        // network call.
        String endpointArn = ClientPreference.getInstance()
                .getString(context, Keys.ENDPOINT_ARN.getKey());
        // When offline, needsRefresh is false, so the caller gets the stored ARN, or NETWORK_ERROR
        // if none was ever stored.
        if (needsRefresh()) {
            ensureCredentialsProvider();
        } else {
            if (listener != null) {
                if (endpointArn == null) {
                    listener.onError(Errors.NETWORK_ERROR.getKey());
                } else {
                    listener.onEndpointCreated(endpointArn);
                }
            }
        }
    }

    /**
     * Ensure Credentials Provider initialised before try generating Endpoint arn.
     */
    private void ensureCredentialsProvider() {
        // Without Cognito, or with a provider already built, the task starts at once. Otherwise it
        // starts from onCredentailsProviderCreationSuccessful once the provider exists.
        boolean isCognitoEnabled = ClientPreference.getInstance()
                .getBoolean(context, Keys.IS_COGNITO_ENABLED.getKey());
        if (isCognitoEnabled) {
            if (AWSUtility.getCredentialsProvider() == null) {
                new GetCredentialsProvider(context, this).execute();
                return;
            }
        }
        executeTask();
    }

    /**
     * start AsyncTask execution
     */
    private void executeTask() {
        // An AsyncTask instance can be executed only once; a second execute on the same object
        // throws IllegalStateException.
        execute();
    }

    /**
     * Check for the condition to start the endpoint creation. If any one of the below condition
     * getting satisfied, creation process starts.
     * <p>
     * 1. Internet available
     *
     * AND Any one of from below,
     *
     * 2. No token stored yet
     * 3. Developer enforcement to endpoint creation
     * 4. Stored force refresh flag found true
     * @return true if endpoint creation required
     */
    private boolean needsRefresh() {
        String token = ClientPreference.getInstance()
                .getString(context, Attributes.TOKEN.getKey());
        // Being online is required in every case; e.g. forceRefresh true while offline still
        // returns false.
        return NetworkUtility.isOnline(context) && (token == null || forceRefresh
                || Utils.isForceRefreshRequired(context));
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Returns an Errors key, or null on success. AmazonClientException is unchecked and must
        // be caught before Exception. Any other failure maps to Illegal_Argument_ERROR.
        try {
            endpointArn = Utils.createEndpoint(context);
        } catch (AmazonClientException e) {
            return Errors.NETWORK_ERROR.getKey();
        } catch (IOException e) {
            return Errors.NETWORK_ERROR.getKey();
        } catch (Exception e) {
            return Errors.Illegal_Argument_ERROR.getKey();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        if (listener != null) {
            // Runs on the main thread. The stored force-refresh flag is cleared only after an ARN
            // comes back, so a failed attempt forces another creation on the next trigger.
            if (error == null && endpointArn != null) {
                // reset the force refresh flag
                Utils.setIsForceRefreshRequiredFlag(context, false);
                listener.onEndpointCreated(endpointArn);
            } else {
                listener.onError(error);
            }
        }
    }

    @Override
    public void onCredentailsProviderCreationSuccessful() {
        // Called by GetCredentialsProvider after it finishes; this starts the background creation.
        executeTask();
    }
}
