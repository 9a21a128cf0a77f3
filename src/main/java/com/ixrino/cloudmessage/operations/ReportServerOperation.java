package com.ixrino.cloudmessage.operations;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;

import java.net.HttpURLConnection;

/**
 * It is used to communicate with the report server
 */

public class ReportServerOperation extends ServerOperation {

	/**
	 * Constructor to be used to get the report server url dynamically
	 * @param url the report server url
	 */
	public ReportServerOperation(String url) {
		// A trailing slash keeps the locale segment appended in getResponse as a separate path
		// segment.
		setUrl(Utility.getInstance().appendSlashIfNot(url));
	}
	
	/**
     * Constructor to be used with a static report server url
     */
	public ReportServerOperation() {
		setUrl(Utility.getInstance().appendSlashIfNot(BuildConfigrations.getInstance().getReportServerUrl()));
	}


    @Override
    public String getResponse(String postData, String queryParameter, String httpMethod) {
        // When MULTILINGUAL_ENABLED, the locale is added as a path segment followed by a slash. An
        // empty content type gives form-urlencoded.
        return super.processRequest(Utility.getInstance().appendSlashIfNot(getUrl() + (FunctionalityReader.getInstance().getConstantBooleanValue("MULTILINGUAL_ENABLED") ? MessageApplication.getMessageApplicationContext().getResources().getString(R.string.locale):"")), queryParameter, postData, "", httpMethod);
    }

    @Override
    protected String addOauthParams(HttpURLConnection conn, String data, String value) {
        // A fixed Authorization header is set whatever the ENABLE_OAUTH flag says. The access
        // token argument and the body are left unchanged.
        if (conn != null) {
            conn.setRequestProperty("Authorization", "YOUR_REPORT_SERVER_API_KEY");
        }
        return data;
    }

    /**
     * Left empty because the locale is already carried in the URL path.
     */
    @Override
    protected void addMultiLingualParamIfRequired(HttpURLConnection conn) {
    }
}
