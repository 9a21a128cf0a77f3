package com.ixrino.cloudmessage.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of messages and the server's "data" object it came with (as JSON text), whose
 * "actions_list" Utility.syncOperation replays. The empty model has no messages and no actions.
 */
public class MessageActionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BaseModel> messages;
	private String actionList;

	public MessageActionModel() {
		this(new ArrayList<BaseModel>(), "");
	}

	public MessageActionModel(List<BaseModel> messages, String actionList) {
		this.messages = messages;
		this.actionList = actionList;
	}

	public List<BaseModel> getMessages() {
		return messages;
	}

	public String getActionList() {
		return actionList;
	}
}
