package com.ixrino.cloudmessage.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom ("strong") group being viewed or edited, shared by the group screens. It is made
 * of whole groups (by key), lines of sponsorship (a member and their downline), single users,
 * and excluded lines inside an included line or group. Entries are keyed by the member's path
 * (see StrongGroupMetaInfo); the server gets them back as comma separated paths.
 *
 * clearGroup empties the entries but keeps the group id and name, which the screens set before
 * the details are fetched and use after.
 */
public final class StrongGroup {

	private static StrongGroup instance;

	private String groupId;
	private String groupName;

	/** path or group key to member (or group) id, in the order added */
	private final Map<String, String> includedGroups = new LinkedHashMap<String, String>();
	private final Map<String, String> includedLos = new LinkedHashMap<String, String>();
	private final Map<String, String> includedUsers = new LinkedHashMap<String, String>();
	private final Map<String, String> excludedLos = new LinkedHashMap<String, String>();

	private StrongGroup() {
	}

	public static synchronized StrongGroup getInstance() {
		if (instance == null) {
			instance = new StrongGroup();
		}
		return instance;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public synchronized void clearGroup() {
		includedGroups.clear();
		includedLos.clear();
		includedUsers.clear();
		excludedLos.clear();
	}

	public synchronized void includeGroup(StrongGroupMetaInfo info) {
		includedGroups.put(info.getKey(), info.getId());
	}

	public synchronized void excludeGroup(StrongGroupMetaInfo info) {
		includedGroups.remove(info.getKey());
	}

	public synchronized boolean isGroupIncluded(StrongGroupMetaInfo info) {
		return includedGroups.containsKey(info.getKey());
	}

	/**
	 * Includes the member with their whole downline; an earlier exclusion of that line is undone.
	 */
	public synchronized void includeLos(StrongGroupMetaInfo info) {
		excludedLos.remove(info.getKey());
		includedLos.put(info.getKey(), info.getId());
	}

	/**
	 * Includes the member alone. An exclusion of their line stays, so their downline stays out.
	 */
	public synchronized void includeUser(StrongGroupMetaInfo info) {
		includedUsers.put(info.getKey(), info.getId());
	}

	public synchronized void excludeUser(StrongGroupMetaInfo info) {
		includedUsers.remove(info.getKey());
	}

	/**
	 * Records the line as excluded, as the server lists it; inclusions are left as they are.
	 */
	public synchronized void excludeLos(StrongGroupMetaInfo info) {
		excludedLos.put(info.getKey(), info.getId());
	}

	/**
	 * Takes the member and their line out of the group. isTop tells whether the line above them
	 * is included: then they would still be in through it, so an exclusion is recorded too.
	 */
	public synchronized void excludeLos(StrongGroupMetaInfo info, boolean isTop) {
		includedLos.remove(info.getKey());
		includedUsers.remove(info.getKey());
		if (isTop) {
			excludedLos.put(info.getKey(), info.getId());
		}
	}

	public synchronized boolean isLosIncluded(StrongGroupMetaInfo info) {
		return includedLos.containsKey(info.getKey());
	}

	public synchronized boolean isLosExcluded(StrongGroupMetaInfo info) {
		return excludedLos.containsKey(info.getKey());
	}

	public synchronized boolean isUserIncluded(StrongGroupMetaInfo info) {
		return includedUsers.containsKey(info.getKey());
	}

	/**
	 * Includes a member found by search, whose path is not known, with their line. Returns false
	 * when that member's line is already included under any path.
	 */
	public synchronized boolean includeSearchedLos(StrongGroupMetaInfo info) {
		if (includedLos.containsValue(info.getId())) {
			return false;
		}
		removeById(excludedLos, info.getId());
		includedLos.put(info.getKey(), info.getId());
		return true;
	}

	/**
	 * Includes a member found by search alone. Returns false when already included as a user.
	 */
	public synchronized boolean includeSearchedUser(StrongGroupMetaInfo info) {
		if (includedUsers.containsValue(info.getId())) {
			return false;
		}
		includedUsers.put(info.getKey(), info.getId());
		return true;
	}

	/**
	 * Excludes a member found by search with their line, dropping any inclusion of them. Returns
	 * false when they were already excluded.
	 */
	public synchronized boolean excludeSearchedUser(StrongGroupMetaInfo info) {
		removeById(includedUsers, info.getId());
		removeById(includedLos, info.getId());
		if (excludedLos.containsValue(info.getId())) {
			return false;
		}
		excludedLos.put(info.getKey(), info.getId());
		return true;
	}

	public synchronized String getIncludeLosString() {
		return join(includedLos);
	}

	public synchronized String getIncludeUserString() {
		return join(includedUsers);
	}

	public synchronized String getExcludeLosString() {
		return join(excludedLos);
	}

	public synchronized String getGroupsIncludedString() {
		return join(includedGroups);
	}

	private static void removeById(Map<String, String> entries, String id) {
		Iterator<Map.Entry<String, String>> iterator = entries.entrySet().iterator();
		while (iterator.hasNext()) {
			String entryId = iterator.next().getValue();
			if (entryId != null && entryId.equals(id)) {
				iterator.remove();
			}
		}
	}

	/**
	 * The keys joined by ",", e.g. "10-20,30"; "" when empty.
	 */
	private static String join(Map<String, String> entries) {
		StringBuilder builder = new StringBuilder();
		for (String key : entries.keySet()) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(key);
		}
		return builder.toString();
	}
}
