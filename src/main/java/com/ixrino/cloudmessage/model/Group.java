package com.ixrino.cloudmessage.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A message recipient: a single member (contact) or a group of members. Groups are system groups
 * (known to the server by name), custom groups (by id) or dynamic (report) groups (by id). A
 * group list may also hold section header rows, which carry only a header text.
 *
 * Two entries are equal when both have an id (not empty, not "-1") and they are of the same kind
 * with the same id; otherwise when their names are equal. Header rows equal only header rows
 * with the same text.
 */
public class Group extends BaseModel implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	private String header;
	private String name;
	private String groupId;
	private int size;
	private boolean isContact;
	private boolean isCustomGroup;
	private boolean isDynamicGroup;
	private boolean isBroken;

	/**
	 * A section header row of a group list.
	 */
	public Group(String header) {
		this.header = header;
		this.name = "";
	}

	/**
	 * A group known by id.
	 */
	public Group(String name, String groupId) {
		this.name = name;
		this.groupId = groupId;
	}

	/**
	 * A member; isContact is true for every member.
	 */
	public Group(String name, String memberId, boolean isContact) {
		this.name = name;
		this.groupId = memberId;
		this.isContact = isContact;
	}

	/**
	 * A group known only by name.
	 */
	public Group(String name, int size, boolean isCustomGroup) {
		this.name = name;
		this.size = size;
		this.isCustomGroup = isCustomGroup;
	}

	/**
	 * A member with the size of their downline (-1 when not known).
	 */
	public Group(String name, String memberId, int size) {
		this.name = name;
		this.groupId = memberId;
		this.size = size;
		this.isContact = true;
	}

	public Group(String name, String groupId, Boolean isCustomGroup, int size) {
		this.name = name;
		this.groupId = groupId;
		this.isCustomGroup = isCustomGroup;
		this.size = size;
	}

	/**
	 * A row of the quick groups list: a header (header set, name "") or a group (header null).
	 * The three unnamed texts and the group order are not kept.
	 */
	public Group(String header, String groupId, String name, String text1, String text2, String text3,
				 String groupOrder, int size, boolean isCustomGroup, boolean isBroken) {
		this.header = header;
		this.groupId = groupId;
		this.name = name;
		this.size = size;
		this.isCustomGroup = isCustomGroup;
		this.isBroken = isBroken;
	}

	protected Group(Parcel in) {
		header = in.readString();
		name = in.readString();
		groupId = in.readString();
		size = in.readInt();
		isContact = in.readByte() != 0;
		isCustomGroup = in.readByte() != 0;
		isDynamicGroup = in.readByte() != 0;
		isBroken = in.readByte() != 0;
	}

	public static final Creator<Group> CREATOR = new Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(header);
		dest.writeString(name);
		dest.writeString(groupId);
		dest.writeInt(size);
		dest.writeByte((byte) (isContact ? 1 : 0));
		dest.writeByte((byte) (isCustomGroup ? 1 : 0));
		dest.writeByte((byte) (isDynamicGroup ? 1 : 0));
		dest.writeByte((byte) (isBroken ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getHeader() {
		return header;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return name;
	}

	/**
	 * The member id of a contact, the id of a custom or dynamic group; null or "-1" when the
	 * server gave none.
	 */
	public String getGroupID() {
		return groupId;
	}

	/**
	 * Members in the group (for a member: their downline, or -1).
	 */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isContact() {
		return isContact;
	}

	public boolean isCustomGroup() {
		return isCustomGroup;
	}

	public void setIsCustomGroup(boolean isCustomGroup) {
		this.isCustomGroup = isCustomGroup;
	}

	public boolean isDynamicGroup() {
		return isDynamicGroup;
	}

	public void setIsDynamicGroup(boolean isDynamicGroup) {
		this.isDynamicGroup = isDynamicGroup;
	}

	public boolean isBroken() {
		return isBroken;
	}

	private boolean hasId() {
		return groupId != null && groupId.length() > 0 && !"-1".equals(groupId);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Group)) {
			return false;
		}
		Group other = (Group) o;
		if (header != null || other.header != null) {
			return header != null && header.equals(other.header);
		}
		if (hasId() && other.hasId()) {
			return isContact == other.isContact && isCustomGroup == other.isCustomGroup
					&& isDynamicGroup == other.isDynamicGroup && groupId.equals(other.groupId);
		}
		return name != null && name.equals(other.name);
	}

	/**
	 * Name and id joined by "~", e.g. "Ann Lee~1234": the recipient token popup (CustomPopop)
	 * shows the two parts as its title and subtitle.
	 */
	@Override
	public String toString() {
		return name + "~" + groupId;
	}

	/**
	 * Equal entries may match by id or by name, so only header rows hash apart.
	 */
	@Override
	public int hashCode() {
		return header != null ? header.hashCode() : 0;
	}

	/**
	 * Member ids of the contacts, comma separated ("" for none): the message's recipient_users.
	 */
	public static String contactsToCommaSeperatedString(List<Group> contacts) {
		StringBuilder builder = new StringBuilder();
		for (Group contact : contacts) {
			append(builder, contact.getGroupID());
		}
		return builder.toString();
	}

	/**
	 * Names of the system groups (neither custom nor dynamic), comma separated: the message's
	 * recipient_groups.
	 */
	public static String systemGroupsToCommaSeperatedString(List<Group> groups) {
		StringBuilder builder = new StringBuilder();
		for (Group group : groups) {
			if (!group.isCustomGroup() && !group.isDynamicGroup()) {
				append(builder, group.getGroupName());
			}
		}
		return builder.toString();
	}

	/**
	 * Ids of the custom groups, comma separated: the message's recipient_custom_groups.
	 */
	public static String customGroupsToCommaSeperatedString(List<Group> groups) {
		StringBuilder builder = new StringBuilder();
		for (Group group : groups) {
			if (group.isCustomGroup()) {
				append(builder, group.getGroupID());
			}
		}
		return builder.toString();
	}

	/**
	 * Ids of the dynamic (report) groups, comma separated: the message's recipient_report_groups.
	 */
	public static String dynamicGroupsToCommaSeperatedString(List<Group> groups) {
		StringBuilder builder = new StringBuilder();
		for (Group group : groups) {
			if (!group.isCustomGroup() && group.isDynamicGroup()) {
				append(builder, group.getGroupID());
			}
		}
		return builder.toString();
	}

	/**
	 * Names of all the groups, comma separated.
	 */
	public static String groupsToCommaSeperatedStr(List<Group> groups) {
		StringBuilder builder = new StringBuilder();
		for (Group group : groups) {
			append(builder, group.getGroupName());
		}
		return builder.toString();
	}

	/**
	 * Members in all the groups together.
	 */
	public static int getContactsSize(List<Group> groups) {
		int total = 0;
		for (Group group : groups) {
			total += group.getSize();
		}
		return total;
	}

	private static void append(StringBuilder builder, String value) {
		if (builder.length() > 0) {
			builder.append(',');
		}
		builder.append(value);
	}
}
