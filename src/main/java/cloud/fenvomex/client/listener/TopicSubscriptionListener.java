package cloud.fenvomex.client.listener;

/**
 * Result of subscribing the endpoint to an SNS topic.
 */
public interface TopicSubscriptionListener {

    /**
     * @param subscriptionArn the SNS subscription ARN.
     */
    void onTopicSubscribed(String subscriptionArn);

    /**
     * @param errorMessage an Errors key.
     */
    void onError(String errorMessage);
}
