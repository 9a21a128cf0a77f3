/*
 * Member change flags: TO_BE_ADDED is code 1 and TO_BE_REMOVED is code 2.
 */
package com.tallenia.enums;

public enum UserStatus {
	TO_BE_ADDED(1),
	TO_BE_REMOVED(2);

	private final int value;

	UserStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
