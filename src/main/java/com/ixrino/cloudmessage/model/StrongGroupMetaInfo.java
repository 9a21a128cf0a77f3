package com.ixrino.cloudmessage.model;

/**
 * Names one entry of a custom group being built. The key is the member's path, its upline ids
 * and its own id joined by "-" (e.g. "10-20-30"), or the key of a whole group; the id is the
 * member's own id (or the group key again).
 */
public class StrongGroupMetaInfo {

	private final String key;
	private final String id;

	public StrongGroupMetaInfo(String key, String id) {
		this.key = key;
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public String getId() {
		return id;
	}
}
