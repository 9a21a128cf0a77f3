/*
 * Media sources, library or camera, with the integer codes 1 and 2.
 */
package com.tallenia.enums;

public enum MediaCaptureType {
	LIBRARY(1),
	CAMERA(2);

	private final int value;

	MediaCaptureType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
