package com.ixrino.cloudmessage.interfaces;

import com.ixrino.cloudmessage.model.BaseModel;

import java.util.List;

/**
 * Screens that show message lists register with MessageViewObservable. The pointer names the
 * observer an update is meant for; the update policy is one of the Constants.VIEW_* codes.
 */
public interface IMessageViewObserver {
	void beginUpdate(int observerPointer);

	void onUpdate(List<BaseModel> messages, int updatePolicy, int observerPointer);
}
