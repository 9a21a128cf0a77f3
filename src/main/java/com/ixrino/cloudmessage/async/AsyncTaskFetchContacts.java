package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.listener.IResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Fetches one page of the contacts of a group through the messaging service of the CMLM server,
 * for apps without the extended contacts (CONTACTS_EXTENDED off). A custom group is asked for by
 * its id, any other group by its name; there are no dynamic groups here.
 */
public class AsyncTaskFetchContacts extends AsyncTaskFetchContactsExtended {

    public AsyncTaskFetchContacts(String groupName, String groupId, boolean customGroup, Context context,
                                  int pageNumber, IResponse response) {
        super(groupName, groupId, customGroup, false, context, pageNumber, response);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Like the extended task, the result is false only when the response cannot be parsed.
        try {
            StringBuilder urlParameters = new StringBuilder(FunctionalityReader.getInstance()
                    .getConstantStringValue("USER_ID")).append("=")
                    .append(Utility.getInstance().getMemberId());
            if (isCustomGroup()) {
                urlParameters.append("&group_id=").append(URLEncoder.encode(getGroupId(), "UTF-8"));
            } else {
                urlParameters.append("&group_name=").append(URLEncoder.encode(getGroupName(), "UTF-8"));
            }
            urlParameters.append("&page_number=").append(getPageNumber())
                    .append("&page_size=").append(getPageSize());
            String response = getCmlmOperation().getResponse(urlParameters.toString(),
                    "messaging-service/get-group-members", "POST");
            getContacts().addAll(parseSystemGroupsFromCmlm(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
            return false;
        }
        return true;
    }
}
