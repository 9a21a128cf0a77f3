package cloud.fenvomex.client.listener;

/**
 * Result of the SNS endpoint creation.
 */
public interface EndpointCreationListener {

    /**
     * @param endpointArn the SNS endpoint ARN of this device.
     */
    void onEndpointCreated(String endpointArn);

    /**
     * @param errorMessage an Errors key.
     */
    void onError(String errorMessage);
}
