package cloud.fenvomex.client.listener;

/**
 * Result of publishing a message to SNS topics or endpoints.
 */
public interface PublishMessageListener {

    void onPushSuccessfullySent();

    void onError(InternalError error);
}
