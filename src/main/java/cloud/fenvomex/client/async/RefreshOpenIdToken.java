/*
 * Calls CognitoIdentityUtility.getIdentityIdFromServer with true on a background thread, ignores
 * the result and reports nothing back to the caller.
 */
package cloud.fenvomex.client.async;

import android.content.Context;
import android.os.AsyncTask;

import cloud.fenvomex.client.utils.CognitoIdentityUtility;

public class RefreshOpenIdToken extends AsyncTask<Void, Void, Void> {
    private Context context;

    public RefreshOpenIdToken(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CognitoIdentityUtility.getIdentityIdFromServer(context, true);
        return null;
    }
}
