package cloud.fenvomex.client.async;

import android.content.Context;
import android.os.AsyncTask;

import cloud.fenvomex.client.config.Errors;
import cloud.fenvomex.client.listener.UpdateAttributesListener;
import cloud.fenvomex.client.utils.NetworkUtility;
import cloud.fenvomex.client.utils.Utils;

import com.amazonaws.AmazonClientException;

import java.io.IOException;

/**
 * AsyncTask to update user's custom attributes.
 * This class handles all network exceptions due to Internet unavailability.
 */
public class UpdateCustomAttributes extends AsyncTask<Void, Void, String> {
    /** Listener to report the status of the update attributes */
    private UpdateAttributesListener listener;
    /** application context */
    private Context context;
    /** the attributes to be stored/updated */
    private String attributes;

    /**
     *
     * @param context application context
     * @param attributes the attributes to be stored/updated
     * @param listener to report the status of the update attributes
     */
    public UpdateCustomAttributes(Context context, String attributes,
                                  UpdateAttributesListener listener) {
        this.context = context;
        this.attributes = attributes;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // When offline, the call is skipped and NETWORK_ERROR is reported. Null means the
        // attributes were sent without a client or IO exception.
        if (NetworkUtility.isOnline(context)) {
            try {
                Utils.updateCustomUserDataAttributes(context, attributes);
            } catch (AmazonClientException e) {
                return Errors.NETWORK_ERROR.getKey();
            } catch (IOException e) {
                return Errors.NETWORK_ERROR.getKey();
            }
            return null;
        }
        return Errors.NETWORK_ERROR.getKey();
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        // The listener is called without a null check, so it must be non-null.
        if (error == null) {
            listener.onAttributesUpdated();
        } else {
            listener.onError(error);
        }
    }

}
