package cloud.fenvomex.client.async;

import android.content.Context;
import android.os.AsyncTask;

import cloud.fenvomex.client.config.Errors;
import cloud.fenvomex.client.listener.TopicSubscriptionListener;
import cloud.fenvomex.client.utils.NetworkUtility;
import cloud.fenvomex.client.utils.Utils;

import com.amazonaws.AmazonClientException;

import java.io.IOException;

/**
 * AsyncTask to subscribe to a topic arn.
 * This class handles all network exceptions due to Internet unavailability.
 */
public class SubscribeToTopic extends AsyncTask<Void, Void, String> {

    /** Topic subscription listener */
    private TopicSubscriptionListener listener;
    /** application context */
    private Context context;
    /** Topic arn */
    private String topicArn;
    /** End point arn */
    private String endpointArn;

    /**
     * @param context application context
     * @param topicArn Topic arn
     * @param endpointArn End point arn
     * @param listener Topic subscription listener
     */
    public SubscribeToTopic(Context context, String topicArn, String endpointArn,
                            TopicSubscriptionListener listener) {
        this.context = context;
        this.listener = listener;
        this.topicArn = topicArn;
        this.endpointArn = endpointArn;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The result is the subscription ARN. Null stands for every failure: offline, a client or
        // IO exception, or a null ARN from the call.
        if (NetworkUtility.isOnline(context)) {
            try {
                return Utils.subscribeToTopic(context, topicArn, endpointArn);
            } catch (AmazonClientException|IOException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String subscribeArn) {
        super.onPostExecute(subscribeArn);
        if (listener != null) {
            if (subscribeArn != null) {
                listener.onTopicSubscribed(subscribeArn);
            } else {
                // Every null result is reported as NETWORK_ERROR, since the cause is not kept.
                listener.onError(Errors.NETWORK_ERROR.getKey());
            }
        }
    }
}
