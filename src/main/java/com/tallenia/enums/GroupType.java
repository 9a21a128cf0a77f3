/*
 * Group types whose strings, such as "SYSTEM GROUP", can differ from name() by a space.
 */
package com.tallenia.enums;

public enum GroupType {
	SYSTEM_GROUP("SYSTEM GROUP"),
	CUSTOM_GROUP("CUSTOM GROUP"),
	CONNECTIONS("CONNECTIONS");

	private final String value;

	GroupType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
