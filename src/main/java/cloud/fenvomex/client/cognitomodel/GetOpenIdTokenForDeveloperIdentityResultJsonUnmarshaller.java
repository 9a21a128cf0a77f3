/*
 * Reads one JSON object from the SDK unmarshaller context into a
 * GetOpenIdTokenForDeveloperIdentityResult, filling IdentityId and Token. getInstance hands out a
 * single shared instance, created on first use.
 */
package cloud.fenvomex.client.cognitomodel;

import com.amazonaws.transform.JsonUnmarshallerContext;
import com.amazonaws.transform.SimpleTypeJsonUnmarshallers;
import com.amazonaws.transform.Unmarshaller;
import com.amazonaws.util.json.AwsJsonReader;

/**
 * GetOpenIdTokenForDeveloperIdentityResult JSON unmarshaller
 */
public class GetOpenIdTokenForDeveloperIdentityResultJsonUnmarshaller implements
        Unmarshaller<GetOpenIdTokenForDeveloperIdentityResult, JsonUnmarshallerContext> {

    public GetOpenIdTokenForDeveloperIdentityResult unmarshall(
            JsonUnmarshallerContext context) throws Exception {
        GetOpenIdTokenForDeveloperIdentityResult response =
                new GetOpenIdTokenForDeveloperIdentityResult();
        AwsJsonReader awsJsonReader = context.getReader();
        awsJsonReader.beginObject();

        // Key order does not matter and absent keys leave their field null; other keys are skipped
        // whole, so {"Token":"t","Extra":{...}} sets only the token and the reader stays aligned
        // for endObject.
        while (awsJsonReader.hasNext()) {
            String name = awsJsonReader.nextName();

            if ("IdentityId".equals(name)) {
                response.setIdentityId(SimpleTypeJsonUnmarshallers.
                        StringJsonUnmarshaller.getInstance().unmarshall(context));
            } else if ("Token".equals(name)) {
                response.setToken(SimpleTypeJsonUnmarshallers.
                        StringJsonUnmarshaller.getInstance().unmarshall(context));
            }
            else {
                awsJsonReader.skipValue();
            }
        }

        awsJsonReader.endObject();
        return response;
    }

    /**
     * The unmarshaller has no fields of its own, so one instance serves every call.
     */
    private static GetOpenIdTokenForDeveloperIdentityResultJsonUnmarshaller instance;

    public static GetOpenIdTokenForDeveloperIdentityResultJsonUnmarshaller getInstance() {
        if (instance == null) instance =
                new GetOpenIdTokenForDeveloperIdentityResultJsonUnmarshaller();
        return instance;
    }
}
