/*
 * Pairs the two group kinds with the fixed integer codes 1 and 2.
 */
package com.tallenia.enums;

public enum GroupKey {
	CUSTOM_GROUPS(1),
	SYSTEM_GROUP(2);

	private final int value;

	GroupKey(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
