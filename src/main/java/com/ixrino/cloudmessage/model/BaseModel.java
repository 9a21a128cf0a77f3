package com.ixrino.cloudmessage.model;

import java.io.Serializable;

/**
 * Common base of the list and server models, so adapters, observers and tasks can pass any of
 * them as one type. Serializable, because models travel in intent extras and saved state.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseModel() {
	}
}
