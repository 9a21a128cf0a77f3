package cloud.fenvomex.client.listener;

/**
 * Result of cancelling the stored SNS topic subscription.
 */
public interface TopicUnSubscriptionListener {

    void onTopicUnSubscribed();

    /**
     * @param errorMessage an Errors key.
     */
    void onError(String errorMessage);
}
