package cloud.fenvomex.client.login;

import android.content.Context;

import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.prefs.ClientPreference;
import cloud.fenvomex.client.utils.CognitoIdentityUtility;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

/**
 * Developer identity provider whose provider name, identity id and token are read back from
 * ClientPreference.
 */
public class CognitoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

    private final Context context;

    public CognitoIdentityProvider(
            String developerProvider,
            String identityPoolId,
            Regions region, Context context) {
        super(developerProvider, identityPoolId, region);
        this.context = context;
    }

    @Override
    public String getProviderName() {
        return ClientPreference.getInstance().getString(context, Keys.PROVIDER_ID.getKey());
    }

    @Override
    public String refresh() {
        setToken(null);

        // The SDK calls refresh() on a worker thread, so the server call runs here and the id and
        // token are read from preferences once it has finished, not taken from its result.
        CognitoIdentityUtility.getIdentityIdFromServer(context, true);

        String storedIdentityId = ClientPreference.getInstance().getString(context, Keys.IDENTITY_ID.getKey());
        String token = ClientPreference.getInstance().getString(context, Keys.OPENID_TOKEN.getKey());
        update(storedIdentityId, token);
        return token;
    }

    @Override
    public String getIdentityId() {
        final String identityId = ClientPreference.getInstance().getString(context, Keys.IDENTITY_ID.getKey());
        // The superclass's identity id wins; the stored one is only a fallback and may be null.
        return super.identityId == null ? identityId : super.identityId;
    }

}
