package com.tallenia.enums;

/**
 * Keys of the chat nodes in the realtime database (users/<id>/info, users/<id>/threads/<tid>,
 * threads/<tid>/details, threads/<tid>/recipients/<id>, threads/<tid>/messages/<mid> and the
 * group diff items). value is the key string written and read; some constants also serve as
 * intent extra keys.
 */
public enum FirebaseKeys {
	// users/<id>/info
	FIRST_NAME("first_name"),
	LAST_NAME("last_name"),
	APP_MUTED("app_muted"),
	APP_REACTIONS_MUTED("app_reactions_muted"),
	// users/<id>/threads/<tid> and threads/<tid>/recipients/<id>
	IS_INCLUDED("is_included"),
	IS_MUTED("is_muted"),
	IS_DELETED("is_deleted"),
	EXIT_TIME("exit_time"),
	JOINING_TIME("joining_time"),
	LAST_SEEN_TIME("last_seen_time"),
	UNREAD_COUNT("unread_count"),
	// threads/<tid>/details
	THREAD_ID("thread_id"),
	NAME("name"),
	GROUP_NAME("group_name"),
	ISGROUP_THREAD("is_group_thread"),
	CREATOR_ID("creator_id"),
	THUMBNAIL("thumbnail"),
	LAST_MESSAGE_SNIPPET("last_message_snippet"),
	LAST_MESSAGE_TIME("last_message_time"),
	/**
	 * Both names denote the one recipient count of the details node, so readers of either find
	 * what writers of the other store.
	 */
	RECIPIENT_COUNT("recipient_count"),
	RECIPIENTS_COUNT("recipient_count"),
	GROUP_STATUS("group_status"),
	LAST_SYNC("last_sync"),
	CREATETED_AT("created_at"),
	IS_THREAD_RESOLVABLE("is_thread_resolvable"),
	// threads/<tid>/group_diff items
	GROUP_DIFF("group_diff"),
	GROUP_ID("group_id"),
	GROUP_TYPE("group_type"),
	RECIPIENTS("recipients"),
	STATUS("status"),
	// threads/<tid>/messages/<mid>
	SENDER_ID("sender_id"),
	TIME("time"),
	IS_RECALLED("is_recalled"),
	IS_PENDING("is_pending"),
	IS_FAILURE("is_failure"),
	PAYLOAD("payload"),
	TYPE("type"),
	TEXT("text"),
	PATH("path"),
	REACTIONS("reactions");

	public final String value;

	FirebaseKeys(String value) {
		this.value = value;
	}
}
