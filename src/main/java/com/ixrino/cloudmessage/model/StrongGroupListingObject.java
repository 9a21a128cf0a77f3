/*
 * Builds one row of a group listing from a server JSON object. A row holds either a group or a
 * member, with group-level fields such as name, id, order, size and key. The JSON constructor
 * reads each optional key in a fixed sequence through small private helpers and public setters, so
 * a later key can overwrite a field set earlier. Fields such as top, header, parentTop, selection
 * and drill-down are filled only through setters by callers. Equality and hashing rest on groupId,
 * so collections treat rows from separate responses that share an id as one entry.
 */
package com.ixrino.cloudmessage.model;

import com.ixrino.cloudmessage.utils.FunctionalityReader;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StrongGroupListingObject extends BaseModel implements Serializable{

	private static final long serialVersionUID = 1231785131384471608L;
	
	/**
	 * The JSON key names for group name, id and size are looked up through FunctionalityReader
	 * once, when the class is initialised; the other keys are fixed literals.
	 */
	public static final String GROUP_NAME = FunctionalityReader
			.getInstance().getConstantStringValue("GROUP_NAME");

	public static final String GROUP_KEY = "group_key";

	public static final String GROUP_ID = FunctionalityReader
			.getInstance().getConstantStringValue("GROUP_ID");

	public static final String GROUP_ORDER = "group_order";

	public static final String GROUP_SIZE = FunctionalityReader
			.getInstance().getConstantStringValue("GROUP_SIZE");

	private String groupName; 
	private String groupId; 
	private int groupOrder;
	private int groupSize;
	private boolean hasFrontline;
	private boolean hasLosIncluded;
	private String header;
	
	public static final String STRONG_LISTING_GROUP_KEY = "key";
	
	/**
	 * Filled from group_key when present, otherwise from key, and stays 0 when neither appears.
	 */
	private int key;
	private boolean allowDrillDown;
	private String top;
	private boolean isSecondary;
	private boolean isBroken;
	
	public static final String IS_ACTIVE = "is_active";
	public static final String HAS_FRONTLINE = "has_frontline";
	public static final String HAS_LOS_INCLUDED = "has_los_included";
	public static final String NO_OF_DOWNLINES = "no_of_downlines";
	public static final String MEMBER_ID = "member_id";
	public static final String IS_CONNECTION = "is_connection";
	public static final String IS_BROKEN = "is_broken";
	public static final String IS_SECONDARY = "is_secondary";
	
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	
	public static final String CREATED_BY = "created_by";
	public static final String TIME_STAMP = "timestemp";
	public static final String GROUP_TYPE = "group_type";
	
	private boolean isSelected;
	private String parentTop;
	private String memberName;
	private String memberId;
	private boolean isConnection;
	private boolean isGroup;
	private String createdBy;
	private String timeStamp;
	private String groupType;
	
	public StrongGroupListingObject() {
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setIsSelected(boolean isSelected){
		this.isSelected = isSelected;
	}
	
	public boolean isGroup() {
		return isGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public StrongGroupListingObject(JSONObject obj) throws JSONException {
		setGroupName(obj);
		setGroupId(obj);
		setGroupOrder(obj);
		setGroupSize(obj);
		// is_broken is read here, but is_active is applied later and wins when both appear:
		// is_broken true with is_active true leaves isBroken false.
		setGroupBroken(obj);
		setGroupKey(obj);
		
		if(obj.has(StrongGroupListingObject.IS_CONNECTION)){
			setConnection(obj.getBoolean(StrongGroupListingObject.IS_CONNECTION));
		}
		
		if(obj.has(StrongGroupListingObject.IS_SECONDARY)){
			setSecondary(obj.getBoolean(StrongGroupListingObject.IS_SECONDARY));
		}
		setGroupMemberName(obj);
		
		// no_of_downlines overwrites any size already taken from the GROUP_SIZE key above, so for
		// a row carrying both, the downline count is what getGroupSize returns.
		if(obj.has(StrongGroupListingObject.NO_OF_DOWNLINES)){
			setGroupSize(obj.getInt(StrongGroupListingObject.NO_OF_DOWNLINES));
		}
		// optBoolean yields false for a value that cannot be read as a boolean, whereas getBoolean
		// on has_los_included below throws JSONException in that case.
		if(obj.has(StrongGroupListingObject.HAS_FRONTLINE)){
			setHasFrontline(obj.optBoolean(StrongGroupListingObject.HAS_FRONTLINE));
		}
		if(obj.has(StrongGroupListingObject.HAS_LOS_INCLUDED)){
			setHasLosIncluded(obj.getBoolean(StrongGroupListingObject.HAS_LOS_INCLUDED));
		}
		// isBroken is the inverse of is_active, so is_active false gives isBroken true.
		if(obj.has(StrongGroupListingObject.IS_ACTIVE)){
			setBroken(!obj.optBoolean(StrongGroupListingObject.IS_ACTIVE));
		}
		if(obj.has(StrongGroupListingObject.MEMBER_ID)){
			setMemberId(obj.getString(StrongGroupListingObject.MEMBER_ID));
		}
		// Only the presence of group_key marks the row as a group, and setGroupKey reads its value
		// separately. A row keyed only by key stays a non-group.
		if(obj.has(StrongGroupListingObject.GROUP_KEY)){
			setIsGroup(true);
		}
		if(obj.has(StrongGroupListingObject.GROUP_TYPE)){
			setGroupType(obj.getString(StrongGroupListingObject.GROUP_TYPE));
		}
		
		if(obj.has(StrongGroupListingObject.CREATED_BY)){
			setCreatedBy(obj.getString(StrongGroupListingObject.CREATED_BY));
		}
		if(obj.has(StrongGroupListingObject.TIME_STAMP)){
			setTimeStamp(obj.getString(StrongGroupListingObject.TIME_STAMP));
		}
	}
	
	/**
	 * Sets memberName only when both names are present, last name first: last_name Doe and
	 * first_name Jane give "Doe, Jane". With either name missing, memberName stays null.
	 */
	private void setGroupMemberName(JSONObject obj)
			throws JSONException {
		if(obj.has(StrongGroupListingObject.LAST_NAME) && obj.has(StrongGroupListingObject.FIRST_NAME)){
			setMemberName(obj.getString(StrongGroupListingObject.LAST_NAME) + ", " + obj.getString(StrongGroupListingObject.FIRST_NAME));
		}
	}

	/**
	 * group_key takes precedence over key, and whichever is used must hold an integer or getInt
	 * throws JSONException.
	 */
	private void setGroupKey(JSONObject obj) throws JSONException {
		if(obj.has(StrongGroupListingObject.GROUP_KEY)){
			setKey(obj.getInt(StrongGroupListingObject.GROUP_KEY));
		} else if(obj.has(StrongGroupListingObject.STRONG_LISTING_GROUP_KEY)){
			setKey(obj.getInt(StrongGroupListingObject.STRONG_LISTING_GROUP_KEY));
		}
	}

	private void setGroupBroken(JSONObject obj) {
		if(obj.has(StrongGroupListingObject.IS_BROKEN)){
			setBroken(obj.optBoolean(StrongGroupListingObject.IS_BROKEN, false));
		}
	}

	private void setGroupSize(JSONObject obj) throws JSONException {
		if(obj.has(StrongGroupListingObject.GROUP_SIZE)){
			setGroupSize(obj.getInt(StrongGroupListingObject.GROUP_SIZE));
		}
	}

	private void setGroupOrder(JSONObject obj) throws JSONException {
		if(obj.has(StrongGroupListingObject.GROUP_ORDER)){
			setGroupOrder(obj.getInt(StrongGroupListingObject.GROUP_ORDER));
		}
	}

	private void setGroupId(JSONObject obj) throws JSONException {
		if(obj.has(StrongGroupListingObject.GROUP_ID)){
			// The id is read as an integer and stored as its decimal text, so 42 becomes "42",
			// which equals and hashCode then compare.
			setGroupId(obj.getInt(StrongGroupListingObject.GROUP_ID)+"");
		}
	}

	private void setGroupName(JSONObject obj) throws JSONException {
		if(obj.has(StrongGroupListingObject.GROUP_NAME)){
			setGroupName(obj.getString(StrongGroupListingObject.GROUP_NAME));
		}
	}

	public String getMemberId() {
		return memberId;
	}

	/**
	 * memberId must not be null, since contains is called on it.
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
		// keep only the part after the last "-"
		if(memberId.contains("-")){
			// String.split drops trailing empty pieces, so "AB-12-345" yields "345" and "345-"
			// also yields "345".
			String[] memberIds = memberId.split("-");
			this.memberId = memberIds[memberIds.length-1];
		}
	}

	public boolean isBroken() {
		return isBroken;
	}

	public void setBroken(boolean isBroken) {
		this.isBroken = isBroken;
	}

	public String getParentTop() {
		return parentTop;
	}

	public void setParentTop(String parentTop) {
		this.parentTop = parentTop;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public boolean isConnection() {
		return isConnection;
	}

	public void setConnection(boolean isConnection) {
		this.isConnection = isConnection;
	}

	public boolean isSecondary() {
		return isSecondary;
	}

	public void setSecondary(boolean isSecondary) {
		this.isSecondary = isSecondary;
	}

	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	
	public boolean isAllowDrillDown() {
		return allowDrillDown;
	}
	public void setAllowDrillDown(boolean allowDrillDown) {
		this.allowDrillDown = allowDrillDown;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public int getGroupOrder() {
		return groupOrder;
	}
	public void setGroupOrder(int groupOrder) {
		this.groupOrder = groupOrder;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getGroupSize() {
		return groupSize;
	}
	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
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
	
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null){
			return false;
		} else {
			// Equality depends on groupId alone, or on identity when groupId is null. The argument
			// is cast without a type check, so it must be a StrongGroupListingObject.
			return groupId == null ? this == o : groupId.equals(((StrongGroupListingObject)o).groupId);
		} 
	}
	
	@Override
	public final int hashCode() {
		// Agrees with equals: rows with the same groupId hash alike, and a row without one uses
		// the inherited hashCode.
		return groupId == null ? super.hashCode() : groupId.hashCode();
	}
}
