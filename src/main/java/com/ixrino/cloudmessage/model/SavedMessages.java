package com.ixrino.cloudmessage.model;

import java.util.ArrayList;

/**
 * The messages a list screen shows.
 */
public class SavedMessages extends ArrayList<BaseModel> {

	private static final long serialVersionUID = 1L;

	public SavedMessages() {
		super();
	}
}
