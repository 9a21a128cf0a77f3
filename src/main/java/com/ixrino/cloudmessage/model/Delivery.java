package com.ixrino.cloudmessage.model;

/**
 * One row of a message's delivery report: a user recipient with its read and deleted state, or
 * a group recipient. Group rows become clickable when their members can be listed.
 */
public class Delivery extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String recpName;
	private String memberId;
	private boolean read;
	private boolean deleted;
	private boolean group;
	private boolean clickable;
	private Integer userSubStatus = -1;

	/**
	 * A group recipient; the group size is not kept, it only makes a non-empty group clickable.
	 */
	public Delivery(String recpName, String memberId, boolean isGroup, int groupSize) {
		this.recpName = recpName;
		this.memberId = memberId;
		this.group = isGroup;
		this.clickable = groupSize > 0;
	}

	public Delivery(String recpName, String memberId, boolean read, boolean deleted, boolean isGroup) {
		this.recpName = recpName;
		this.memberId = memberId;
		this.read = read;
		this.deleted = deleted;
		this.group = isGroup;
	}

	/**
	 * A user recipient.
	 */
	public Delivery(String recpName, String memberId, boolean read, boolean deleted) {
		this(recpName, memberId, read, deleted, false);
	}

	public String getRecpName() {
		return recpName;
	}

	public String getMemberId() {
		return memberId;
	}

	public boolean getReadStatus() {
		return read;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isGroup() {
		return group;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * One of Constants.UserSubscriptionStatus by ordinal, -1 until fetched.
	 */
	public Integer getUserSubStatus() {
		return userSubStatus;
	}

	public void setUserSubStatus(Integer userSubStatus) {
		this.userSubStatus = userSubStatus;
	}
}
