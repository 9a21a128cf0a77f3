package com.ixrino.cloudmessage.operations;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;

import java.net.HttpURLConnection;

/**
 * It is used to communicate with the messaging server
 */

public class MessagingServerOperation extends ServerOperation {

    /**
     * Constructor to be used to get the messaging server url dynamically
     *
     * @param url The messaging server url
     * @param contentType The content type of the requests
     */
    public MessagingServerOperation(String url, String contentType) {
        setUrl(Utility.getInstance().appendSlashIfNot(url));
        // An empty or null content type makes processRequest fall back to form-urlencoded UTF-8.
        setContentType(contentType);
    }

    /**
     * Constructor to be used with a static messaging server url
     */
    public MessagingServerOperation() {
        setContentType("");
        setUrl(Utility.getInstance().appendSlashIfNot(BuildConfigrations.getInstance().getMessagingServerUrl()));
    }


    @Override
    public String getResponse(String postData, String queryParameter, String httpMethod) {
        // The URL is used unchanged. The locale, when enabled, travels as the Lang header.
        return super.processRequest(getUrl(), queryParameter, postData, getContentType(), httpMethod);
    }

    @Override
    protected void addMultiLingualParamIfRequired(HttpURLConnection conn) {
        // Called after openConnection, so conn is non-null here. The header is added only when
        // MULTILINGUAL_ENABLED is set.
        if (FunctionalityReader.getInstance().getConstantBooleanValue("MULTILINGUAL_ENABLED")) {
            conn.setRequestProperty("Lang", MessageApplication.getMessageApplicationContext().getResources().getString(R.string.locale));
        }
    }
}
