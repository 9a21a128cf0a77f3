package cloud.fenvomex.client.async;

import android.content.Context;
import android.os.AsyncTask;

import cloud.fenvomex.client.listener.PublishMessageListener;
import cloud.fenvomex.client.utils.AWSUtility;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.sns.model.PublishRequest;

import java.util.List;

/**
 * AsyncTask to publish message to SNS end point.
 */
public class PublishMessage extends AsyncTask<Void, Void, InternalError> {

    /** PublishMessageListener listener callback */
    private PublishMessageListener listener;
    /** application context */
    private Context context;
    /** Topic arn */
    private List<String> topicArns;
    /** The message to be published */
    private final String message;
    /** flag to differentiate topic or endpoint arn */
    private boolean isTargetArn;

    /**
     *  @param context application context
     * @param listener PublishMessageListener listener callback
     * @param topicArns Topic arn
     * @param message the message to be published
     * @param isTargetArn flag to differentiate topic or endpoint arn
     */
    public PublishMessage(Context context, PublishMessageListener listener, List<String> topicArns,
                          String message, boolean isTargetArn) {
        this.listener = listener;
        this.context = context;
        this.topicArns = topicArns;
        this.message = message;
        this.isTargetArn = isTargetArn;
    }

    @Override
    protected InternalError doInBackground(Void... voids) {
        try {
            // A null or empty list publishes nothing and still reports success.
            if (topicArns != null && topicArns.size() > 0) {
                for (String topicArn : topicArns) {
                    // One request per ARN, in list order, each built fresh.
                    final PublishRequest publishRequest = new PublishRequest();
                    publishRequest.setMessage(message);
                    // One flag covers every entry: the list holds endpoint ARNs when isTargetArn
                    // is true and topic ARNs otherwise.
                    if (isTargetArn) {
                        publishRequest.setTargetArn(topicArn);
                    } else {
                        publishRequest.setTopicArn(topicArn);
                    }
                    AWSUtility.getAmazonSNSClient(context)
                            .publish(publishRequest);
                }
            }
        } catch (AmazonClientException e) {
            // Stops the loop: ARNs before the failing one are already published, and later ones
            // are not attempted.
            return new InternalError(e);
        }
        return null;
    }


    @Override
    protected void onPostExecute(InternalError error) {
        super.onPostExecute(error);
        if (listener != null) {
            // Runs on the main thread; null means every publish call returned.
            if (error == null) {
                listener.onPushSuccessfullySent();
            } else {
                listener.onError(error);
            }
        }
    }
}
