/*
 * Keys used to pass values through intents and bundles; each constant carries the literal key
 * string returned by getKey.
 */
package com.ixrino.cloudmessage.utils;

public enum IntentLabels {
	QUICK_MESSAGE_BODY("quickMessageBody"),
	ALLOW_LOGIN("allowlogin"),
	BUNDLE_KEY_MESSAGE_DELETED("MessageToBeDeleted"),
	MEDIA_FILE_PATH("path"),
	MEDIA_FILE_TYPE("type"),
	MEDIA_FILE_NAME("displayName"),
	USE_EXISTING("useExisting");

	private String key;

	IntentLabels(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
