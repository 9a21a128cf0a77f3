package com.ixrino.cloudmessage.model;

/**
 * A user who signed in on this device before, as listed on the user history screen.
 */
public class User {

	private String memberID;
	private String name;

	public User(String memberID, String name) {
		this.memberID = memberID;
		this.name = name;
	}

	public String getMemberID() {
		return memberID;
	}

	public String getName() {
		return name;
	}
}
