package com.ixrino.cloudmessage.operations;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;

import java.net.HttpURLConnection;

/**
 * It is used to communicate with the CMLM server
 */

public class CmlmServerOperation extends ServerOperation {

	/**
	 * Constructor to be used to get the CMLM server url dynamically
	 * @param url the CMLM server url
	 */
	public CmlmServerOperation(String url) {
		// A trailing slash is needed so the locale segment appended in getResponse forms its own
		// path segment.
		setUrl(Utility.getInstance().appendSlashIfNot(url));
	}
	
	/**
     * Constructor to be used with a static CMLM server url
     */
	public CmlmServerOperation() {
		setUrl(Utility.getInstance().appendSlashIfNot(BuildConfigrations.getInstance().getCmlmServerUrl()));
	}


    @Override
    public String getResponse(String postData, String queryParameter, String httpMethod) {
        return super.processRequest(Utility.getInstance().appendSlashIfNot(getUrl() + (FunctionalityReader.getInstance().getConstantBooleanValue("MULTILINGUAL_ENABLED") ? MessageApplication.getMessageApplicationContext().getResources().getString(R.string.locale):"")), queryParameter, postData, "", httpMethod);
    }

    @Override
    protected String addOauthParams(HttpURLConnection conn, String data, String value) {
		// The token travels as a body parameter, not a header. "&" is added only when data is
		// non-empty: "" gives "access_token=T", "a=1" gives "a=1&access_token=T".
		if (conn != null && FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_OAUTH")) {
			data += (data.length() == 0) ? "" : "&";
			data += "access_token=" + value;
		}
		return data;
    }

    /**
     * Left empty because the locale is already in the URL path.
     */
    @Override
    protected void addMultiLingualParamIfRequired(HttpURLConnection conn) {
    }
}
