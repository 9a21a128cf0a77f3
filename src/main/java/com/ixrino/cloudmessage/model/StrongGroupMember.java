/*
 * Holds one group member, built either from a server JSON object or from the current row of an
 * Android database Cursor. The JSON constructor sets only the fields whose keys are present and
 * leaves the rest at their defaults. The Cursor constructor reads five columns and never sets the
 * frontline, LOS or secondary flags. Neither source sets top or groupName, which callers fill
 * through setters.
 */
package com.ixrino.cloudmessage.model;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StrongGroupMember extends BaseModel implements Serializable{

	private static final long serialVersionUID = 1;
	private String firstName;
	public static final String FIRST_NAME = "first_name";
	
	private String lastName;
	public static final String LAST_NAME = "last_name";
	
	private String memberId;
	public static final String MEMBER_ID = "member_id";
	
	private String pinLevel;
	public static final String PIN_LEVEL = "pin_level";
	
	private int noOfDownlines;
	public static final String NO_OF_DOWNLINES = "no_of_downlines";
	
	private boolean hasFrontline;
	public static final String HAS_FRONTLINE = "has_frontline";
	
	private boolean hasLosIncluded;
	public static final String HAS_LOS_INCLUDED = "has_los_included";
	
	private boolean isSecondary;
	public static final String IS_SECONDARY = "is_secondary";
	
	/**
	 * Set only through setTop and setGroupName.
	 */
	private String top;
	private String groupName;
	
	public StrongGroupMember() {}
	
	
	/**
	 * Each key is optional, but getInt and getBoolean throw JSONException when a present value
	 * cannot be converted, for example no_of_downlines holding "abc".
	 */
	public StrongGroupMember(JSONObject obj) throws JSONException {
		if(obj.has(StrongGroupMember.LAST_NAME)){
			setLastName(obj.getString(StrongGroupMember.LAST_NAME));
		}
		if(obj.has(StrongGroupMember.FIRST_NAME)){
			setFirstName(obj.getString(StrongGroupMember.FIRST_NAME));
		}
		if(obj.has(StrongGroupMember.MEMBER_ID)){
			setMemberId(obj.getString(StrongGroupMember.MEMBER_ID));
		}
		if(obj.has(StrongGroupMember.NO_OF_DOWNLINES)){
			setNoOfDownlines(obj.getInt(StrongGroupMember.NO_OF_DOWNLINES));
		}
		if(obj.has(StrongGroupMember.HAS_FRONTLINE)){
			setHasFrontline(obj.getBoolean(StrongGroupMember.HAS_FRONTLINE));
		}
		if(obj.has(StrongGroupMember.HAS_LOS_INCLUDED)){
			setHasLosIncluded(obj.getBoolean(StrongGroupMember.HAS_LOS_INCLUDED));
		}
		if(obj.has(StrongGroupMember.PIN_LEVEL)){
			setPinLevel(obj.getString(StrongGroupMember.PIN_LEVEL));
		}
		if(obj.has(StrongGroupMember.IS_SECONDARY)){
			setSecondary(obj.getBoolean(StrongGroupMember.IS_SECONDARY));
		}
	}
	
	/**
	 * The cursor must already sit on a row and include the member_id, first_name, last_name,
	 * pin_level and no_of_downlines columns. The column names are the same constants used as JSON
	 * keys.
	 */
	public StrongGroupMember(Cursor cx) {
		setMemberId(cx.getString(cx.getColumnIndex(StrongGroupMember.MEMBER_ID)));
		setFirstName(cx.getString(cx.getColumnIndex(StrongGroupMember.FIRST_NAME)));
		setLastName(cx.getString(cx.getColumnIndex(StrongGroupMember.LAST_NAME)));
		setPinLevel(cx.getString(cx.getColumnIndex(StrongGroupMember.PIN_LEVEL)));
		setNoOfDownlines(cx.getInt(cx.getColumnIndex(StrongGroupMember.NO_OF_DOWNLINES)));
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public String getPinLevel() {
		return pinLevel;
	}
	public void setPinLevel(String pinLevel) {
		this.pinLevel = pinLevel;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public int getNoOfDownlines() {
		return noOfDownlines;
	}
	public void setNoOfDownlines(int noOfDownlines) {
		this.noOfDownlines = noOfDownlines;
	}
	public boolean isHasFrontline() {
		return hasFrontline;
	}
	public void setHasFrontline(boolean hasFrontline) {
		this.hasFrontline = hasFrontline;
	}
	public boolean isHasLosIncluded() {
		return hasLosIncluded;
	}
	public void setHasLosIncluded(boolean hasLosIncluded) {
		this.hasLosIncluded = hasLosIncluded;
	}
	public boolean isSecondary() {
		return isSecondary;
	}
	public void setSecondary(boolean isSecondary) {
		this.isSecondary = isSecondary;
	}

}
