package com.ixrino.cloudmessage.model;

/**
 * A member of a group as listed on the group contacts screen. The status is one of
 * Constants.UserSubscriptionStatus (by ordinal) once fetched, -1 before.
 */
public class Contact extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fName;
	private String lName;
	private String memberID;
	private int status = -1;

	/**
	 * userId is the member's login id; nothing reads it back.
	 */
	public Contact(String fName, String lName, String memberID, String userId) {
		this.fName = fName;
		this.lName = lName;
		this.memberID = memberID;
	}

	/**
	 * First and last name joined by a space, e.g. "Ann Smith".
	 */
	public String getName() {
		return fName + " " + lName;
	}

	public String getfName() {
		return fName;
	}

	public String getlName() {
		return lName;
	}

	public String getMemberID() {
		return memberID;
	}

	public int getUserStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
