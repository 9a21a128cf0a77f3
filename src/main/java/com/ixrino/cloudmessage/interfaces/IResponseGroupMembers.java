package com.ixrino.cloudmessage.interfaces;

import com.tallenia.listener.IResponse;

/**
 * An IResponse that is also told the total number of members of a paged group.
 */
public interface IResponseGroupMembers extends IResponse {
	void onFinished(boolean success, int totalCount, Object data, String tag);
}
