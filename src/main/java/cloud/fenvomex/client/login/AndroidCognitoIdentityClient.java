/*
 * Extends the SDK's Cognito identity client with a getOpenIdTokenForDeveloperIdentity that takes
 * this package's own request and result types. The request is marshalled first. executeRequest
 * then points it at the parent's endpoint and time offset, picks credentials and hands it to the
 * parent's HTTP client, and the JSON response is unmarshalled into the result. Each phase is timed
 * on the execution context's request metrics, and every timing event is closed in a finally block,
 * so metrics end even when a step throws.
 */
package cloud.fenvomex.client.login;

import cloud.fenvomex.client.cognitomodel.GetOpenIdTokenForDeveloperIdentityRequest;
import cloud.fenvomex.client.cognitomodel.GetOpenIdTokenForDeveloperIdentityRequestMarshaller;
import cloud.fenvomex.client.cognitomodel.GetOpenIdTokenForDeveloperIdentityResult;
import cloud.fenvomex.client.cognitomodel.GetOpenIdTokenForDeveloperIdentityResultJsonUnmarshaller;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.AmazonWebServiceResponse;
import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.ExecutionContext;
import com.amazonaws.http.HttpResponseHandler;
import com.amazonaws.http.JsonErrorResponseHandler;
import com.amazonaws.http.JsonResponseHandler;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.util.AWSRequestMetrics;

public class AndroidCognitoIdentityClient extends
        AmazonCognitoIdentityClient {

    /**
     * Kept so executeRequest can fetch credentials on each call; the same provider is also passed
     * to the parent constructor.
     */
    private AWSCredentialsProvider credentialsProvider;

    public AndroidCognitoIdentityClient(
            AWSCredentialsProvider credentialsProvider) {

        super(credentialsProvider);
        this.credentialsProvider = credentialsProvider;
    }


    public GetOpenIdTokenForDeveloperIdentityResult
    getOpenIdTokenForDeveloperIdentity(
            GetOpenIdTokenForDeveloperIdentityRequest request) {

        // The context carries the request metrics and, later, the credentials that executeRequest
        // sets on it.
        ExecutionContext executionContext = createExecutionContext(request);
        AWSRequestMetrics awsRequestMetrics =
                executionContext.getAwsRequestMetrics();
        awsRequestMetrics.startEvent(
                AWSRequestMetrics.Field.ClientExecuteTime);
        // Both start null so the outer finally can still end client execution when marshalling or
        // the call fails before they are assigned.
        Request<GetOpenIdTokenForDeveloperIdentityRequest> request2 = null;
        Response<GetOpenIdTokenForDeveloperIdentityResult> response = null;

        try {
            awsRequestMetrics
                    .startEvent(AWSRequestMetrics.Field.RequestMarshallTime);
            try {
                GetOpenIdTokenForDeveloperIdentityRequestMarshaller
                        marshaller =
                        new GetOpenIdTokenForDeveloperIdentityRequestMarshaller();
                request2 = marshaller.marshall(request);
                request2.setAWSRequestMetrics(awsRequestMetrics);
            } finally {
                awsRequestMetrics
                        .endEvent(AWSRequestMetrics.Field.RequestMarshallTime);
            }

            GetOpenIdTokenForDeveloperIdentityResultJsonUnmarshaller
                    unmarshaller =
                    new GetOpenIdTokenForDeveloperIdentityResultJsonUnmarshaller();
            JsonResponseHandler<GetOpenIdTokenForDeveloperIdentityResult>
                    responseHandler1 =
                    new JsonResponseHandler<GetOpenIdTokenForDeveloperIdentityResult>(
                            unmarshaller);
            // An exception from the call skips the return, but the outer finally still ends client
            // execution.
            response = executeRequest(request2, responseHandler1,
                    executionContext);
            return response.getAwsResponse();
        } finally {
            endClientExecution(awsRequestMetrics, request2, response, true);
        }
    }

    private <X, Y extends AmazonWebServiceRequest> Response<X>
    executeRequest(
            Request<Y> request, HttpResponseHandler<AmazonWebServiceResponse<X>>
            responseHandler, ExecutionContext
            executionContext) {

        // Endpoint and time offset come from the parent client's fields, so endpoint or region
        // changes made on this client apply here.
        request.setEndpoint(endpoint);
        request.setTimeOffset(timeOffset);

        AWSRequestMetrics awsRequestMetrics =
                executionContext.getAwsRequestMetrics();

        awsRequestMetrics.startEvent(AWSRequestMetrics.Field.CredentialsRequestTime);
        AWSCredentials credentials;
        try {
            credentials = credentialsProvider.getCredentials();
        } finally {
            awsRequestMetrics.endEvent(AWSRequestMetrics.Field.CredentialsRequestTime);
        }

        // Credentials attached to the request object itself take precedence over the provider's,
        // which are still fetched and timed first.
        AmazonWebServiceRequest originalRequest = request.getOriginalRequest();
        if (originalRequest != null && originalRequest.getRequestCredentials() != null) {
            credentials = originalRequest.getRequestCredentials();

        }

        executionContext.setCredentials(credentials);

        JsonErrorResponseHandler errorResponseHandler = new
                JsonErrorResponseHandler(
                jsonErrorUnmarshallers);

        return client.execute(request, responseHandler, errorResponseHandler,
                executionContext);
    }
}
