/*
 * Central column lists and the database name for this package. The name comes from the configured
 * APP_KEY constant and is read once, when the class loads. The package-private arrays list column
 * names of the messages, OB_messages and attachment tables, including columns that only later
 * upgrade steps in DatabaseHelper add.
 */
package com.ixrino.cloudmessage.db;

import com.ixrino.cloudmessage.utils.FunctionalityReader;

public class DBSchema {
	private DBSchema(){}
	
	/**
	 * The database file name is this configured value, so changing APP_KEY makes the helper open
	 * or create a different database.
	 */
	public static final String DATABASE_NAME = FunctionalityReader.getInstance().getConstantStringValue("APP_KEY");
	
	/**
	 * Includes message_id, dynamicGroups and font_size, which OB_messages only gets from upgrade
	 * steps 20, 22 and 23, so a new column here needs a matching upgrade step.
	 */
	static final String[] obMessageColumns = { "id", "subject", "body", "is_private", "recipients", "groups", "cgroups", "timestamp", "parent_id", "type", "is_sent_message","status", "is_reply_all", 
						"rcp_count","message_id","dynamicGroups","font_size" };
	
	static final String[] obAttachmentColumns = { "id", "OB_message_id", "name", "display_name", "type", "path", "size", "is_uploaded", "duration", "unique_name" };
	
	static final String[] messageAttachmentColumns = { "id", "content", "type", "size", "message_id", "is_downloaded", "is_downloading" };
	
	static final String[] basicMessageColumns = { "message_id", "subject", "is_read", "body", "created_by", "created_by_id", "attachment_type", "timestamp", "is_private" };
	
	static final String[] fullMessageColumns = { "message_id", "subject", "is_read", "body", "created_by", "created_by_id", "attachment_type", "timestamp", "is_private", "recipient_count", "ready_to_fetch_id", "folder_type", "folder_id", "is_reply_all", "is_broadcasted","parent_id","recipients","draft_uploaded","status","type","_id", "is_sent_message","font_size"};
	
	/**
	 * Holds the same names in the same order as fullMessageColumns.
	 */
	static final String[] fullMessageProjection = { "message_id", "subject", "is_read",
			"body", "created_by", "created_by_id", "attachment_type", 
			"timestamp", "is_private", "recipient_count", "ready_to_fetch_id",
			"folder_type", "folder_id", "is_reply_all", "is_broadcasted",
			"parent_id","recipients","draft_uploaded","status","type",
			"_id","is_sent_message","font_size" };
	
	/**
	 * The first sixteen names of fullMessageProjection, through parent_id, followed by font_size.
	 */
	static final String[] messageViewProjection = { "message_id", "subject", "is_read",
			"body", "created_by", "created_by_id", "attachment_type", 
			"timestamp", "is_private", "recipient_count", "ready_to_fetch_id",
			"folder_type", "folder_id", "is_reply_all", "is_broadcasted",
			"parent_id","font_size" };
}
