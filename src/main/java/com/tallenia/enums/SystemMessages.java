/*
 * System message kinds whose getValue strings equal their constant names, such as PICTURE_REMOVED.
 */
package com.tallenia.enums;

public enum SystemMessages {
	ADDED("ADDED"),
	REMOVED("REMOVED"),
	LEFT("LEFT"),
	RENAME("RENAME"),
	CHANGED("CHANGED"),
	PICTURE_REMOVED("PICTURE_REMOVED");

	private final String value;

	SystemMessages(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
