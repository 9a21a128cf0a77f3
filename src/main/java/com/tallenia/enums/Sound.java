/*
 * Sounds, each naming an mp3 file.
 */
package com.tallenia.enums;

public enum Sound {

	Default("default1.mp3"),
	ShowUp("showup.mp3");

	private final String value;

	Sound(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Matches constant names such as ShowUp, not file names; any other name throws
	 * IllegalArgumentException.
	 */
	public static Sound toEnum(String soundName) {
		return Sound.valueOf(soundName);
	}

}
