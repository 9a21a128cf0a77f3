package cloud.fenvomex.client.async;

import android.content.Context;
import android.os.AsyncTask;

import cloud.fenvomex.client.config.Errors;
import cloud.fenvomex.client.listener.TopicUnSubscriptionListener;
import cloud.fenvomex.client.utils.NetworkUtility;
import cloud.fenvomex.client.utils.Utils;

import com.amazonaws.AmazonClientException;

import java.io.IOException;

/**
 * AsyncTask to un subscribe from a topic arn.
 * This class handles all network exceptions due to Internet unavailability.
 */
public class UnSubscribeFromTopic extends AsyncTask<Void, Void, String> {

    /** Topic Un subscription listener */
    private TopicUnSubscriptionListener listener;
    /** application context */
    private Context context;

    /**
     * @param context application context
     * @param listener Topic Un subscription listener */
    public UnSubscribeFromTopic(Context context, TopicUnSubscriptionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Null means success; being offline or a client or IO exception gives NETWORK_ERROR.
        if (NetworkUtility.isOnline(context)) {
            try {
                Utils.unSubscribeFromTopic(context);
                return null;
            } catch (AmazonClientException e) {
                return Errors.NETWORK_ERROR.getKey();
            } catch (IOException e) {
                return Errors.NETWORK_ERROR.getKey();
            }
        }
        return Errors.NETWORK_ERROR.getKey();
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        if (listener != null) {
            if (error == null) {
                listener.onTopicUnSubscribed();
            } else {
                // Reports NETWORK_ERROR whatever key came back; doInBackground yields no other
                // key, so the outcome is the same.
                listener.onError(Errors.NETWORK_ERROR.getKey());
            }
        }
    }

}
