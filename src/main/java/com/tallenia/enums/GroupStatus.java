/*
 * Group processing states with integer codes 0 to 4 in declaration order.
 */
package com.tallenia.enums;

public enum GroupStatus {
	INIT(0),
	COMPLETED(1),
	IN_PROGRESS(2),
	ERROR(3),
	UPDATED(4);

	private final int value;

	GroupStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
