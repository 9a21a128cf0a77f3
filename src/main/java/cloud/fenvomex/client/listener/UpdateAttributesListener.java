package cloud.fenvomex.client.listener;

/**
 * Result of updating the custom user data of the SNS endpoint.
 */
public interface UpdateAttributesListener {

    void onAttributesUpdated();

    /**
     * @param errorMessage an Errors key.
     */
    void onError(String errorMessage);
}
