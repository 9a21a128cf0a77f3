/*
 * Two media icon variants, THUMB and ORIGINAL, holding codes 0 and 1.
 */
package com.tallenia.enums;

public enum MediaIcon {
	THUMB(0),
	ORIGINAL(1);

	private final int value;

	MediaIcon(int value) {
		this.value = value;
	}
}
