package com.ixrino.cloudmessage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.PinLevel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance, so every caller shares the one helper and connection held
 * in the fields below.
 */
final public class DBAdapter {
	/**
	 * Built once from the Context passed to the first getInstance call; open() uses it only to
	 * obtain the writable connection.
	 */
	private DatabaseHelper helper;

	/**
	 * The single shared connection: null until the first successful open(), and replaced by open()
	 * whenever it is found closed. Code that uses it without calling open(), such as the JSON
	 * attachment insert, depends on a caller having opened it first.
	 */
	private SQLiteDatabase database;

	// Attachment type -> JSON key holding the attachment content
	private static Map<String, String> attachmentColumnMap = new HashMap<String, String>();
	
	static{
		// The three media types read their stored content from s3key, sku and media_link both read
		// it from sku, and weblink reads it from weblink; the JSON attachment insert looks up
		// every type other than audio and video here.
		attachmentColumnMap.put("audio",	"s3key");
		attachmentColumnMap.put("video",	"s3key");
		attachmentColumnMap.put("photo",	"s3key");
		attachmentColumnMap.put("sku",		"sku");
		attachmentColumnMap.put("media_link", "sku");
		attachmentColumnMap.put("weblink",	"weblink");
	}
	/**
	 * Created lazily by getInstance and never reset, so the first Context given is the one the
	 * helper keeps.
	 */
	private static DBAdapter instance;

	private DBAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Synchronizing on the class keeps two threads from each building a helper; contexts passed on
	 * later calls are ignored.
	 */
	public static synchronized DBAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new DBAdapter(context);
		}
		return instance;
	}

	// Opens the database for reading; uses the same writable connection as open()
	public synchronized DBAdapter openReadbleDatabase() {
		return open();
	}

	// Counterpart of openReadbleDatabase(); the connection stays open
	public synchronized void closeReadableDatabase() {
		close();
	}

	// Opens database in writable mode
	public synchronized DBAdapter open() {
		// Reuses the existing connection unless it was never opened or has since been closed. If
		// getWritableDatabase throws, the error is tracked and the field keeps its previous null
		// or closed value, which the caller then goes on to use.
		if (database == null || !database.isOpen()) {
			try {
				database = helper.getWritableDatabase();
			} catch (SQLiteException e) {
				DebugHelper.trackException(e);
			}
		}
		return this;
	}

	// The connection is kept open; this is a no-op
	public synchronized void close() {
	}

	/**
	 * Removes a draft saved only on the device. The message row is matched on its local _id, and
	 * because local drafts store their attachments under that same number (see
	 * insertDraftsMessage), the attachment rows are matched on message_id with it. Both deletes
	 * share one transaction.
	 */
	public synchronized void deleteLocalDraftMessage(int messageID) {
		try {
			open();
			database.beginTransaction();

			database.execSQL("Delete from messages where _id = " + messageID);
			database.execSQL("Delete from message_attachments where message_id = " + messageID);

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			// Ending without setTransactionSuccessful rolls both deletes back, which is what
			// happens when either statement throws.
			database.endTransaction();
			close();
		}
	}

	/**
	 * Saves a draft by first removing any earlier copy and then inserting a fresh row plus its
	 * attachments, so saving the same draft repeatedly leaves one row. The row is always placed in
	 * the Draft folder with draft_uploaded false, which is the value getLocalDraftMessages filters
	 * on.
	 */
	public synchronized void insertDraftsMessage(SavedMessage message) {
		message.setStatus(PendingMessage.PendingMessageStatus.QUEUED.ordinal());

		ContentValues values = new ContentValues();
		values.put("message_id", message.getMessageID());
		values.put("is_read", message.getIsRead());
		values.put("subject", message.getSubject());
		values.put("body", message.getBody());
		values.put("created_by", message.getCreatedBy());
		values.put("created_by_id", message.getCreatedByID());
		values.put("attachment_type", message.getAttachmentType());
		values.put("is_private", message.getIsPrivate());
		values.put("timestamp", message.getTimestamp());
		values.put("is_sent_message", message.isSent());
		values.put("recipient_count", message.getRecpCount());
		values.put("ready_to_fetch_id", message.getReadyToFetchID());
		values.put("folder_type", "Draft");
		values.put("folder_id", message.getParentFolder().getFolderId());
		values.put("is_reply_all", message.enableReplyAll());
		values.put("is_broadcasted", message.isBroadcasted());
		values.put("parent_id", message.getParentMsgId());
		values.put("recipients", Utility.getInstance().getRecipientCustomJson(message));
		values.put("draft_uploaded", false);
		values.put("type", message.getMessageType().toString());
		values.put("font_size", message.getFontSize());

		// A message id of zero or below marks a draft that exists only on the device; for example
		// id 0 with local id 12 deletes the rows keyed 12, while id 345 removes the server copy
		// through deleteMessage.
		boolean isLocalDraft = message.getMessageID() <= 0;

		//	Local ID
		if (isLocalDraft) {
			deleteLocalDraftMessage(message.getLocalId());
		}

		//	Message ID
		if (!isLocalDraft) {
			deleteMessage(Integer.toString(message.getMessageID()));
		}

		// Stays -1 when the insert fails or throws, in which case a local draft's attachments are
		// stored under -1.
		long databaseID = -1;

		try {
			open();
			// The row id returned here is the key that the attachment rows of a local draft are
			// stored under below.
			databaseID = database.insert("messages", null, values);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}

		// The cast needs getMessageAttachments to return an ArrayList; any other List type throws
		// ClassCastException here.
		ArrayList<NewAttachment> attachmentsList = (ArrayList<NewAttachment>) message.getMessageAttachments();

		// Use Local Database ID for attachments if this is a local draft
		// Use messageID for attachments if this is a draft fetched from server
		insertMessageAttachment("message_id", "message_attachments", isLocalDraft ? databaseID : message.getMessageID(), attachmentsList);
	}

	// Insert data into the OutBox i.e. OB_messages table
	public synchronized void insertOutBoxMessage(PendingMessage msg, boolean isWebReachable, boolean isWifiConnected, long threshold) {
		// Messages matching these conditions are queued until Wi-Fi is available
		int status = PendingMessage.PendingMessageStatus.QUEUED.ordinal();
		// WAITING_WIFI is chosen when the message has any attachment while Wi-Fi is connected, or
		// when its attachment size exceeds threshold while the web is reachable. For example a
		// size of 5,000,000 with threshold 1,000,000 and isWebReachable true gives WAITING_WIFI,
		// while no attachments and size 0 keeps QUEUED.
		if ((!msg.getData().getMessageAttachments().isEmpty() && isWifiConnected)
				|| (msg.getAttSize() > threshold && isWebReachable)) {
			status = PendingMessage.PendingMessageStatus.WAITING_WIFI.ordinal();
		}

		// is_private and is_reply_all are stored as 1 or 0, and the timestamp is the current time
		// in whole seconds rather than the message's own timestamp.
		ContentValues values = new ContentValues();
		values.put("subject", msg.getData().getSubject());
		values.put("body", msg.getData().getBody());
		values.put("is_private", msg.getData().getIsPrivate() ? 1 : 0);
		values.put("is_reply_all", msg.getData().enableReplyAll() ? 1 : 0);
		values.put("recipients", msg.getRecp());
		values.put("groups", msg.getGroups());
		values.put("cgroups", msg.getCustomGroups());
		values.put("dynamicGroups", msg.getDynamicGroups());
		values.put("timestamp", System.currentTimeMillis() / 1000);
		values.put("parent_id", msg.getData().getParentMsgId());
		values.put("type", msg.getData().getMessageType().toString());
		values.put("is_sent_message", msg.getData().isSent());
		values.put("status", status);
		values.put("rcp_count", msg.getData().getRecpCount());
		values.put("message_id", msg.getData().getMessageID());
		values.put("font_size", msg.getData().getFontSize());

		// Stays -1 if the insert fails, so a local message's attachments would then be keyed -1.
		long databaseID = -1;
		try {
			open();
			databaseID = database.insert("OB_messages", null, values);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}

		// Get List of attachments from the Message and insert each of these into database
		ArrayList<NewAttachment> attachmentsList = (ArrayList<NewAttachment>) msg.getData().getMessageAttachments();

		// Use Local Database ID for attachments if this is a local message not fetched from server
		// Use messageID for attachments if this is a message fetched from server
		long id = msg.getData().getMessageID() > 0 ? msg.getData().getMessageID() : databaseID;
		// OB_attachments rows carry the server id for messages already on the server and this new
		// local row id otherwise; deleteOutBoxMessage and the outbox status methods choose their
		// key with the same messageID <= 0 test.
		insertMessageAttachment("OB_message_id", "OB_attachments", id, attachmentsList);
	}

	// Insert data into the Attachments table i.e. OB_attachments or message_attachments
	public synchronized void insertMessageAttachment(String idColumn, String tableName, long databaseID, List<NewAttachment> attachmentsList) {
		// Writes one row per attachment inside a single transaction, so a failure on any row rolls
		// back all of them; an empty list commits an empty transaction.
		try {
			// Prepare values for each attachment
			ContentValues attachmentValues;
			int numAttachments = attachmentsList.size();
			NewAttachment msgAttachment;

			open();
			database.beginTransaction();
			for (int i = 0; i < numAttachments; i++) {
				msgAttachment = attachmentsList.get(i);

				// Create Values to insert into database
				attachmentValues = new ContentValues();
				// idColumn is message_id or OB_message_id depending on the caller, and databaseID
				// is whichever key the caller chose to link the rows to their message.
				attachmentValues.put(idColumn, databaseID);
				attachmentValues.put("name", msgAttachment.getFileName());
				attachmentValues.put("unique_name",msgAttachment.getUniqueName());
				attachmentValues.put("display_name", msgAttachment.getDisplayFileName());
				// Only message_attachments gets a content column, filled with the file name;
				// OB_attachments rows are written without it.
				if (tableName.equals("message_attachments")) {
					attachmentValues.put("content", msgAttachment.getFileName());
				}
				attachmentValues.put("type", msgAttachment.getFileType().toString());
				attachmentValues.put("path", msgAttachment.getFilePath());
				attachmentValues.put("size", msgAttachment.getFileSize());
				attachmentValues.put("is_uploaded", msgAttachment.getIsUploaded());
				attachmentValues.put("duration", msgAttachment.getMediaDuration());

				database.insert(tableName, null, attachmentValues);
			}
			database.setTransactionSuccessful();
		} catch (SQLException exception) {
			DebugHelper.trackException(exception);
		} finally {
			database.endTransaction();
			close();
		}
	}

	/**
	 * Stores server attachment JSON for one message through a prepared InsertHelper on the shared
	 * connection. It does not call open(), so its callers insertIntoFoldersTable and
	 * insertAttachments open the database first. Each array element is bound and executed on its
	 * own, and a JSON or SQLite error skips only that element.
	 */
	public synchronized void insertMessageAttachment(JSONArray attachmentArray, int messageID) {
		DatabaseUtils.InsertHelper attachmentHelper = new DatabaseUtils.InsertHelper(database, "message_attachments");

		// Column indexes are looked up once before the loop, so each row only binds values against
		// them.
		final int ATTACHMENT_ATTACHMENT_ID_EI	= attachmentHelper.getColumnIndex("attachment_id");
		final int ATTACHMENT_MESSAGE_ID_EI 	= attachmentHelper.getColumnIndex("message_id");
		final int ATTACHMENT_TYPE_EI 			= attachmentHelper.getColumnIndex("type");
		final int ATTACHMENT_CONTENT_TYPE_EI 	= attachmentHelper.getColumnIndex("content_type");
		final int ATTACHMENT_SIZE_EI 			= attachmentHelper.getColumnIndex("size");
		final int ATTACHMENT_CONTENT_EI 		= attachmentHelper.getColumnIndex("content");
		final int ATTACHMENT_DISPLAY_NAME_EI 	= attachmentHelper.getColumnIndex("display_name");
		final int ATTACHMENT_S3KEY_EI 			= attachmentHelper.getColumnIndex("s3key");
		final int ATTACHMENT_IS_PROCESSED_EI	= attachmentHelper.getColumnIndex("is_processed");
		final int ATTACHMENT_DURATION_EI		= attachmentHelper.getColumnIndex("duration");
		final int ATTACHMENT_UNIQUE_NAME_EI		= attachmentHelper.getColumnIndex("unique_name");

		JSONObject attachment;
		String key, attachmentType, displayName = null;
		final int attachmentLength = attachmentArray.length();
		for (int j = 0; j < attachmentLength; j++) {
			// Start a new row for each attachment
			attachmentHelper.prepareForInsert();
			try {
				attachment = attachmentArray.getJSONObject(j);
				attachmentType = attachment.getString("attachment_type");

				attachmentHelper.bind(ATTACHMENT_ATTACHMENT_ID_EI, attachment.getString("id"));
				attachmentHelper.bind(ATTACHMENT_MESSAGE_ID_EI, messageID);
				attachmentHelper.bind(ATTACHMENT_TYPE_EI, attachmentType);
				attachmentHelper.bind(ATTACHMENT_CONTENT_TYPE_EI, attachment.getString("content_type"));

				// A JSON null file_size is stored as 0 rather than left unbound.
				if (attachment.isNull("file_size")) {
					attachmentHelper.bind(ATTACHMENT_SIZE_EI, 0);
				} else {
					attachmentHelper.bind(ATTACHMENT_SIZE_EI, attachment.getInt("file_size"));
				}

				if("audio".equals(attachmentType) || "video".equals(attachmentType)) {
					//	This is an audio/video attachment. Use provided name (if not null) AND replace extension in the
					//	s3key with one supported by our application
                    key = attachment.getString("s3key");
					// The key is cut at its last dot and given a new extension: an s3key of
					// a/b/clip.mov becomes a/b/clip plus the encoded extension Attachment maps to
					// this media type, and that rewritten key fills both s3key and content.
					key = key.substring(0, key.lastIndexOf('.'));
					key = key + Attachment.getEncodedExtensions().get(Attachment.MediaTypesEnum.toEnum(attachment.getString("attachment_type")));

					displayName = attachment.isNull("name") ? key : attachment.getString("name");

					attachmentHelper.bind(ATTACHMENT_S3KEY_EI, key);
					attachmentHelper.bind(ATTACHMENT_CONTENT_EI, key);
					attachmentHelper.bind(ATTACHMENT_DISPLAY_NAME_EI, displayName);
				}
				else {
					// key starts as s3key and is replaced by the weblink field for weblinks, or by
					// sku for sku and media_link types, when those fields are not null; in this
					// branch it serves only as the fallback display name.
					key = attachment.getString("s3key");
					boolean isWebLink = "weblink".equals(attachmentType);
					if(isWebLink) {
						if(!attachment.isNull("weblink")) {
							key = attachment.getString("weblink");
						}
					} else {
						boolean isMediaLink = "media_link".equals(attachmentType);
						if (("sku".equals(attachmentType) || isMediaLink)
								&& !attachment.isNull("sku")) {
							key = attachment.getString("sku");
						}
					}

					// Display Name is sent in the Pull Message API
					displayName = !attachment.isNull("name") ? attachment.getString("name") : key;

					// content is read from the JSON field named by attachmentColumnMap for this
					// type, so a photo reads s3key, a media_link reads sku and a weblink reads
					// weblink.
					attachmentHelper.bind(ATTACHMENT_CONTENT_EI, attachment.getString(attachmentColumnMap.get(attachment.getString("attachment_type"))));

					// Web links and SKUs have no stored key
					String s3Key = null;
					if (!"weblink".equals(attachmentType) && !"sku".equals(attachmentType)) {
						// media_link rows store thumbnail_url in the s3key column and every other
						// remaining type stores s3key; weblink and sku rows keep a null s3key.
						s3Key = getAttachmentKey(attachment, attachmentType);
					}
					attachmentHelper.bind(ATTACHMENT_S3KEY_EI, s3Key);
					attachmentHelper.bind(ATTACHMENT_DISPLAY_NAME_EI, displayName);

					if(attachment.has("media_type")) {
						// The unique_name column receives media_type only when the key is present.
						attachmentHelper.bind(ATTACHMENT_UNIQUE_NAME_EI, attachment.getString("media_type"));
					}
				}

				//	This attachment when pull via API has been uploaded already
				attachmentHelper.bind(ATTACHMENT_IS_PROCESSED_EI, true);
				// duration is bound as text, and only when the key is present.
				if (attachment.has("duration")){
					attachmentHelper.bind(ATTACHMENT_DURATION_EI, attachment.getString("duration"));
				}
				//	The row is inserted once all values are bound
				attachmentHelper.execute();
			} catch (JSONException | SQLiteException e) {
				DebugHelper.trackException(e);
			}
		}
		// Releases the helper's compiled statements once every attachment has been processed.
		attachmentHelper.close();
	}
	/**
	 * Splits a comma-separated id list and trims each piece, so " 12, 15 ,20" becomes 12, 15 and
	 * 20; an empty string yields one empty element, never an empty array.
	 */
	private static String[] splitIdList(String ids) {
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/**
	 * Emits one ? per id, joined by commas, so that IN clauses bind every id as a parameter; for
	 * example 3 gives ?,?,? and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				builder.append(',');
			}
			builder.append('?');
		}
		return builder.toString();
	}

	/**
	 * Picks the value kept in the s3key column: thumbnail_url for media_link and s3key for any
	 * other type. A missing field throws JSONException, which the caller's per-attachment catch
	 * handles.
	 */
	private String getAttachmentKey(JSONObject attachment, String attachmentType) throws JSONException {
		String keyName = "s3key";
		if("media_link".equals(attachmentType))
			keyName = "thumbnail_url";
		return attachment.getString(keyName);
	}
	// Updates the path and size of an attachment stored in the Outbox
	public synchronized void updateOutboxAttachmentPath(int msgID, int attachID, String attachPath, long size) {
		// The path is bound as a parameter while size and both ids are written into the SQL text
		// as numbers; the row must match both the outbox message key and the attachment's own id.
		String query = "UPDATE OB_attachments set path = ? , size = " + size + " where OB_message_id = " + msgID + " AND id = " + attachID + " ;";
		try {
			open();
			database.execSQL(query, new Object[]{attachPath});
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}
	/**
	 * Despite the parameter name, this overload writes attachPath into unique_name and leaves path
	 * and size unchanged.
	 */
	public synchronized void updateOutboxAttachmentPath(int msgID, int attachID, String attachPath) {
		String query = "UPDATE OB_attachments set unique_name = ? where OB_message_id = " + msgID + " AND id = " + attachID + " ;";
		try {
			open();
			database.execSQL(query, new Object[]{attachPath});
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}
	// Updates the path and size of an attachment stored in the Drafts
	public synchronized void updatePendingDraftsAttachmentPath(int messageID, int draftID, int attachID, String attachPath, long size) {
		// The choice is made on draftID: when it is zero or below messageID is the key, otherwise
		// draftID is; for example messageID 12 with draftID 0 updates rows whose message_id is 12.
		boolean isLocalDraft = draftID <= 0;
        int ID = isLocalDraft ? messageID : draftID;
        String query = "UPDATE message_attachments set path = ? , size = " + size + " where message_id = " + ID + " AND id = " + attachID + " ;";
		try {
			open();
			database.execSQL(query, new Object[]{attachPath});
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}
	/**
	 * Uses the same key choice as the overload above but sets only unique_name.
	 */
	public synchronized void updatePendingDraftsAttachmentPath(int messageID, int draftID, int attachID, String attachUniqueName) {
		boolean isLocalDraft = draftID <= 0;
        int ID = isLocalDraft ? messageID : draftID;
        String query = "UPDATE message_attachments set unique_name = ? where message_id = " + ID + " AND id = " + attachID + " ;";
		try {
			open();
			database.execSQL(query, new Object[]{attachUniqueName});
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}
	// This method is used to retrieve the message attachments corresponding to a particular message
	public synchronized List<NewAttachment> getMessageAttachments(String messageId, boolean isDraft) {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			// DISTINCT with the descending attachment_id, id order puts the newest attachment rows
			// first; the de-duplication below keeps the first row it meets for each key, so the
			// earliest row in this order wins.
			String sql = "select distinct id, "
					+ "type,"
					+ "content,"
					+ "display_name,"
					+ "size,"
					+ "s3key, "
					+ "duration, "
					+ "is_uploaded, "
					+ "path, "
					+ "unique_name "
					+ "from message_attachments "
					+ "where message_id = ? "
					+ "order by attachment_id desc, id desc";
			cursor = database.rawQuery(sql, new String[]{messageId});

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			// The cursor is still read after this call, which relies on closeReadableDatabase
			// leaving the connection open.
			closeReadableDatabase();
		}

		List<NewAttachment> messageAttachments = new ArrayList<>();
		List<String> uniqueS3Keys = null;

		if (cursor != null) {
			uniqueS3Keys = new ArrayList<>();

			NewAttachment attachment;
			String displayName, duplicateName, weblink;
			boolean isUploaded;
			String path;
			String uniqueName;
			int cursorCount = cursor.getCount();
			for (int i = 0; i < cursorCount; i++) {
				// Positions follow the select list, so displayName actually holds s3key (5),
				// weblink holds duration (6) and duplicateName holds content (2).
				displayName = cursor.getString(5);
				weblink = cursor.getString(6);
				duplicateName = cursor.getString(2);
				String type =  cursor.getString(1);
				path = cursor.getString(8);
				uniqueName = cursor.getString(9);

				isUploaded = cursor.getInt(7) == 1;

				// Link-type rows are always built as uploaded; for example two sku rows whose
				// content is X produce a single attachment.
				if("sku".equals(type) || "weblink".equals(type) || "media_link".equals(type))
				{
					// Link attachments are shown once per distinct content
					if (!uniqueS3Keys.contains(duplicateName)) {
						uniqueS3Keys.add(duplicateName);
						attachment = new NewAttachment(cursor.getInt(0), Integer.parseInt(messageId),
								cursor.getString(2), cursor.getString(3),
								Attachment.MediaTypesEnum.toEnum(cursor.getString(1)),
								Long.parseLong(cursor.getString(4)), displayName, true, uniqueName);
						attachment.setMediaDuration(weblink);
						messageAttachments.add(attachment);
					}
				}
				// Uploaded attachments are shown once per distinct s3key
				else if ((isUploaded && !uniqueS3Keys.contains(displayName)) || !isUploaded) {
					if(displayName != null) {
						uniqueS3Keys.add(displayName);
					}
					// Uploaded attachments of non-draft messages get an empty path
					displayName = isUploaded && !isDraft ? "" : path;
					attachment = new NewAttachment(cursor.getInt(0), Integer.parseInt(messageId), cursor.getString(2),
							cursor.getString(3), Attachment.MediaTypesEnum.toEnum(cursor.getString(1)),
							Long.parseLong(cursor.getString(4)), displayName, isUploaded, uniqueName);
					attachment.setMediaDuration(weblink);
					messageAttachments.add(attachment);
				}
				cursor.moveToNext();
			}
		}

		// When the query threw, cursor is null and an empty list is returned.
		if (cursor != null) {
			cursor.close();
		}

		return messageAttachments;
	}

	// This method is used to retrieve the message attachments corresponding to a list of messages
	public synchronized Cursor getMultipleMessagesAttachments(String inClause) {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			// inClause is placed inside single quotes, so callers pass ids already separated by
			// quote-comma-quote: 12','15 turns into message_id in ('12','15').
			String sql = "select id, type, content, size, s3key from message_attachments where message_id in ('" + inClause + "') ";
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}

		// The cursor comes back on its first row and the caller owns it and must close it.
		return cursor;
	}

	public synchronized Cursor getQueuedOutboxMessages() {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			// Only rows whose status is below 2 are returned, oldest first; the retry methods set
			// status back to 0, which brings rows into this set again.
			cursor = database.query(true, "OB_messages", DBSchema.obMessageColumns, "status < 2", null, null, null,
					"timestamp ASC", null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	public synchronized Cursor getAllOutboxMessages() {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			// Same projection and oldest-first order as getQueuedOutboxMessages, but without the
			// status filter.
			cursor = database.query(true, "OB_messages", DBSchema.obMessageColumns, null, null, null, null,
					"timestamp ASC", null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	public synchronized Cursor getOutboxAttachments(int obID) {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			// obID is matched against OB_message_id, that is the server id or the local outbox id
			// as stored by insertOutBoxMessage, and the newest attachment row comes first.
			cursor = database.query(true, "OB_attachments", DBSchema.obAttachmentColumns,
					"OB_message_id = " + obID, null, null, null, "id desc", null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	public synchronized Cursor getAttachmentDetail(String attachID) {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			// Matches the attachment's own id, bound as a parameter; the caller closes the
			// returned cursor.
			cursor = database.query(true,
					"message_attachments",
					DBSchema.messageAttachmentColumns,
					"id = ?",
					new String[]{attachID}, null,
					null,
					null,
					null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	public synchronized int countOutboxMessages() {
		int count = 0;
		try {
			openReadbleDatabase();
			// count(*) always yields exactly one row, so the value read is the table's row count.
			Cursor cursor = database.rawQuery("select count(*) from OB_messages", null);
			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return count;
	}

	//---------------------------------------------------------------------------

	public synchronized int getMinFolderMessageID(int folderID) {
		// These wrappers only choose the aggregate (Min or Max), the column (message_id or
		// ready_to_fetch_id) and whether the folder is matched by its numeric folder_id or by its
		// folder_type name.
		return getFolderReadyToSendId(folderID, "Min", "message_id", "folder_id");
	}

	public synchronized int getMinFolderMessageID(String folderType) {
		return getFolderReadyToSendId(folderType, "Min", "message_id", "folder_type");
	}

	public synchronized int getMaxFolderMessageID(int folderID) {
		return getFolderReadyToSendId(folderID, "Max", "message_id", "folder_id");
	}

	public synchronized int getMaxFolderMessageID(String folderType) {
		return getFolderReadyToSendId(folderType, "Max", "message_id", "folder_type");
	}

	// Returns the lowest ready_to_fetch_id cached for a folder
	public synchronized int getMinFolderReadyToSendId(int folderID) {
		return getFolderReadyToSendId(folderID, "Min", "ready_to_fetch_id", "folder_id");
	}

	public synchronized int getMinFolderReadyToSendId(String folderType) {
		return getFolderReadyToSendId(folderType, "Min", "ready_to_fetch_id", "folder_type");
	}

	public synchronized int getMaxFolderReadyToSendId(int folderID) {
		return getFolderReadyToSendId(folderID, "Max", "ready_to_fetch_id", "folder_id");
	}

	/**
	 * Builds for example select Max(message_id) from messages where folder_type=? with the folder
	 * name bound. minOrMax, idType and foldName are pasted into the SQL, so they must be an
	 * aggregate and column names; 0 is returned when the query throws.
	 */
	public synchronized int getFolderReadyToSendId(String folderType, String minOrMax, String idType, String foldName) {
		int readyToSendID = 0;
		try {
			openReadbleDatabase();
			Cursor cursor = database.rawQuery("select " + minOrMax + "(" + idType + ") from messages where " + foldName +
					"=?;", new String[]{String.valueOf(folderType)});
			readyToSendID = getFirstIntOrDefault( 0, cursor);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}

		return readyToSendID;
	}

	/**
	 * Reads column 0 of the first row and returns defaultValue when the cursor is null or has no
	 * rows; a non-null cursor is always closed here.
	 */
	private int getFirstIntOrDefault(int defaultValue, Cursor cursor) {
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				defaultValue = cursor.getInt(0);
			}
			cursor.close();
		}

		return defaultValue;
	}

	/**
	 * Same as the String overload except that folderID is written into the SQL text instead of
	 * being bound.
	 */
	public synchronized int getFolderReadyToSendId(int folderID, String minOrMax, String idType, String foldName) {
		int readyToSendID = 0;

		try {
			openReadbleDatabase();
			Cursor cursor = database.rawQuery("select " + minOrMax + "(" + idType + ") from messages " +
					"where " + foldName + "=" + folderID + ";", null);
			readyToSendID = getFirstIntOrDefault( 0, cursor);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return readyToSendID;
	}

	//---------------------------------------------------------------------------

	public synchronized Cursor getMessageDetail(String messageID) {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			// Several rows can share a message_id; they come newest first, so the cursor starts on
			// the latest one.
			cursor = database.query(true, "messages", DBSchema.basicMessageColumns,
					" message_id = ?",
					new String[]{messageID}, null, null, "timestamp DESC", null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	// Marks local messages read or unread, except in Trash, Sent and Draft
	public synchronized void updateMessageStatus(String messageIDs, boolean isRead) {
		// For example "4, 9" becomes message_id in (?,?) with 4 and 9 bound; messages in Trash,
		// Sent or Draft keep their read flag.
		String[] ids = splitIdList(messageIDs);
		String sql = "UPDATE messages set is_read=" + (isRead ? 1 : 0) + " " +
				"where folder_type!='Trash' AND folder_type!='Sent' AND folder_type!='Draft' AND message_id in (" +
				placeholders(ids.length) + ");";
		try {
			open();
			database.execSQL(sql, ids);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	// Update the Status of the Draft Message or Sent Message
	public synchronized void updatePendingMessageStatus(int messageId, int pendingStatus, String queryTable,
																		 String tableColumn) {
		// queryTable and tableColumn are pasted into the SQL, so callers pass a table and key
		// column name, as updateOutBoxMessageStatus and updateDraftMessageStatus do.
		String sql = "UPDATE " + queryTable + " set status=" + pendingStatus + " " +
				"where " + tableColumn + " = " + messageId;
		try {
			open();
			database.execSQL(sql);

			Cursor cursor = database.query(true, queryTable, new String[]{"status"}, tableColumn + " = " + messageId,
					null, null, null, "timestamp DESC", null);
			if (cursor != null) {
				cursor.moveToFirst();
				cursor.close();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	// Update the Status of the Message that is present in the Outbox
	public synchronized void updateOutBoxMessageStatus(int messageID, int id, int pendingStatus) {
		// For example messageID 0 with id 7 updates the OB_messages row whose id is 7, while
		// messageID 345 updates the row whose message_id is 345.
		boolean isLocalMessage = messageID <= 0;
        int objectID = isLocalMessage ? id : messageID;
        String tableColumn = isLocalMessage ? "id" : "message_id";
		updatePendingMessageStatus(objectID, pendingStatus, "OB_messages", tableColumn);
	}

	// Update the Status of the Message that is present in the Drafts
	public synchronized void updateDraftMessageStatus(int messageID, int id, int pendingStatus) {
		// Local drafts are matched on the _id column of messages when messageID is zero or below,
		// the same key insertDraftsMessage uses for them.
		boolean isLocalDrafts = messageID <= 0;
        int objectID = isLocalDrafts ? id : messageID;
        String tableColumn = isLocalDrafts ? "_id" : "message_id";
		updatePendingMessageStatus(objectID, pendingStatus, "messages", tableColumn);
	}

	//---------------------------------------------------------------------------

	// Updates the is_uploaded flag of an attachment, thus marking it as uploaded completely
	public synchronized void updateAttachmentUploaded(String tableName, NewAttachment attachment) {
		// Only the attachment's own id is matched, so the flag is set in whichever of the two
		// attachment tables the caller names.
		String sql = "UPDATE " + tableName + " set is_uploaded=1 where id=" + attachment.getID();
		try {
			open();
			database.execSQL(sql);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * These two wrappers only fix the table name: OB_attachments for outbox attachments and
	 * message_attachments for draft attachments.
	 */
	public synchronized void updateOutBoxAttachmentUploaded(NewAttachment attachment) {
		updateAttachmentUploaded("OB_attachments", attachment);
	}

	public synchronized void updateDraftAttachmentUploaded(NewAttachment attachment) {
		updateAttachmentUploaded("message_attachments", attachment);
	}

	//---------------------------------------------------------------------------

	// Returns the status of an outbox message, or -1 if it is not found
	public synchronized int getOutBoxMessageStatus(int messageID, int id) {
		int outboxStatus = -1;
		Cursor cursor = null;
		boolean isLocalMessage = messageID <= 0;
		try {
			openReadbleDatabase();
			// Filters on id for local messages and on message_id otherwise; if several rows match,
			// the one with the earliest timestamp supplies the status.
			cursor = database.query(true, "OB_messages", new String[]{"status"},
					isLocalMessage ? "id=" + id : "message_id=" + messageID,
					null, null, null, "timestamp ASC", null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				outboxStatus = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDatabase();
		}
		return outboxStatus;
	}

	// Deletes messages and their attachments
	public synchronized void deleteMessage(String messageID) {
		// For example "3,8" deletes the messages and attachment rows whose message_id is 3 or 8,
		// both inside one transaction.
		String[] ids = splitIdList(messageID);
		String inClause = placeholders(ids.length);
		try {
			open();
			database.beginTransaction();

			database.execSQL("Delete from messages where message_id in (" + inClause + ")", ids);
			database.execSQL("Delete from message_attachments where message_id in (" + inClause + ")", ids);

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
	}

	// Moves messages to another folder
	public synchronized void moveMessage(String messageID, int destinationFolder) {
		// Only folder_id changes and folder_type keeps its old value; the ids are bound through
		// placeholders.
		String[] ids = splitIdList(messageID);
		try {
			open();
			database.beginTransaction();
			database.execSQL("UPDATE messages set folder_id=" + destinationFolder
					+ " where message_id in (" + placeholders(ids.length) + ")", ids);

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
	}

	/**
	 * Deletes an outbox message and its attachments in one transaction, keyed as
	 * insertOutBoxMessage stored them: for messageID zero or below the local ID matches
	 * OB_messages.id and OB_attachments.OB_message_id, otherwise messageID matches message_id and
	 * OB_message_id.
	 */
	public synchronized void deleteOutBoxMessage(int messageID, int ID) {
		ArrayList<String> queries = new ArrayList<>();
		boolean isLocalMessage = messageID <= 0;
		String sql = "Delete from OB_messages where " + (isLocalMessage ? "id" : "message_id") + "=" +
				(isLocalMessage ? ID : messageID);
		queries.add(sql);
		sql = "Delete from OB_attachments where OB_message_id=" + (isLocalMessage ? ID : messageID);
		queries.add(sql);
		try {
			open();
			database.beginTransaction();

			database.execSQL(queries.get(0));
			database.execSQL(queries.get(1));

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
	}

	/**
	 * Sets status to pStatus on one outbox row, found with the same local-or-server key test as
	 * deleteOutBoxMessage.
	 */
	public synchronized void retryOutBoxMessage(int messageID, int ID, int pStatus) {
		boolean isLocalMessage = messageID <= 0;
		String sql = "UPDATE OB_messages set status=" + pStatus + " where " + (isLocalMessage ? "id" : "message_id") + "="
				+ (isLocalMessage ? ID : messageID);
		try {
			open();
			database.execSQL(sql);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * Every row whose status is above 1 goes back to 0, which puts it in reach of
	 * getQueuedOutboxMessages again.
	 */
	public synchronized void retryAllOutBoxMessages() {
		String sql = "UPDATE OB_messages set status=0 where status > 1";
		try {
			open();
			database.execSQL(sql);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * Empties eight tables one statement at a time without a transaction; if a statement throws,
	 * the tables already emptied stay empty and the rest are left as they are. OFFLINE_ACTIVITY is
	 * not among them.
	 */
	public synchronized void truncateTables() {
		try {
			open();

			database.execSQL("Delete from messages");
			database.execSQL("Delete from message_attachments");
			database.execSQL("Delete from OB_messages");
			database.execSQL("Delete from OB_attachments");
			database.execSQL("Delete from folders");
			database.execSQL("Delete from folder");
			database.execSQL("Delete from search");
			database.execSQL("Delete from quick_message_selected_recipients");
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * Deletes every message whose folder_type matches a name chosen by type: 8 gives Trash, 7
	 * gives Sent, and any other value the current folder's name, or an empty string when there is
	 * no current folder. Returns false when opening or the delete throws and true otherwise.
	 */
	public synchronized boolean deleteAllMessages(int type) {
		FolderInfo currentFolder = Utility.getInstance().getCurrentFolder();
		String folderType = currentFolder != null ? currentFolder.getFolderName() : "";
		if (type == 8) {
			folderType = "Trash";
		} else if (type == 7) {
			folderType = "Sent";
		}
		try {
			open();
			try {
				database.beginTransaction();

				database.execSQL("Delete from messages where folder_type=?;", new Object[]{folderType});

				database.setTransactionSuccessful();
			} catch (SQLException e) {
				DebugHelper.trackException(e);
				return false;
			} finally {
				database.endTransaction();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
			return false;
		} finally {
			close();
		}
		return true;
	}

	/**
	 * Deletes by folder_type without a transaction and reports failures only through DebugHelper.
	 */
	public synchronized void clearFolderMessage(String folderType) {
		try {
			open();
			database.execSQL("Delete from messages where folder_type=?;", new Object[]{folderType});
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * Returns true only when the delete ran without throwing; only rows of the messages table are
	 * removed.
	 */
	public synchronized boolean deleteResyncMessages(String messageID) {
		boolean result = false;
		String[] ids = splitIdList(messageID);
		try {
			open();
			database.beginTransaction();

			database.execSQL("Delete from messages where message_id in (" + placeholders(ids.length) + ");", ids);

			database.setTransactionSuccessful();

			result = true;
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
		return result;
	}

	//---------------------------------------------------------------------------

	public synchronized String getAllCachedMessageIds(int type) {
		Cursor cursor;
		Object[] messagesArray;
		String selection = null;
		String[] selectionArgs = null;
		// type 1 matches the string form of the current folder, 7 Sent, 8 Trash and 11 Draft; any
		// other value leaves selection null, which selects every message.
		if (type == 1) {
			selection = "folder_type= ?";
			selectionArgs = new String[]{String.valueOf(Utility.getInstance().getCurrentFolder())};
		} else if (type == 7) {
			selection = "folder_type= 'Sent'";
		} else if (type == 8) {
			selection = "folder_type= 'Trash'";
		} else if (type == 11) {
			selection = "folder_type= 'Draft'";
		}
		ArrayList<Integer> messagesArrayList = new ArrayList<>();

		try {
			open();
			cursor = database.query(true, "messages", new String[]{"message_id"}, selection, selectionArgs, null, null, null,
					null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Null and non-positive message ids are skipped, so local drafts never appear;
					// for example rows 5, 0, null and 9 pass only 5 and 9 to Utility.join with a
					// comma.
					if (cursor.getString(0) != null) {
						if (Integer.parseInt(cursor.getString(0)) > 0)
							messagesArrayList.add(Integer.parseInt(cursor.getString(0)));
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}

		messagesArray = messagesArrayList.toArray();

		return Utility.join(messagesArray, ",", 0, messagesArray.length);
	}

	//---------------------------------------------------------------------------

	// Returns the folder of the given messages, Inbox if none is found
	public synchronized FolderInfo getMessageFolderName(String messageID) {
		// Starts as Inbox with id 0; when any matching row exists, the first row's folder_type
		// replaces the name, again with id 0.
		FolderInfo folderInfo = new FolderInfo("Inbox", 0);
		String[] ids = splitIdList(messageID);
		try {
			openReadbleDatabase();
			Cursor cursor = database.rawQuery("Select folder_type from messages " +
					"where message_id in (" + placeholders(ids.length) + ");", ids);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					folderInfo = new FolderInfo(cursor.getString(0), 0);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return folderInfo;
	}

	//---------------------------------------------------------------------------

	public synchronized void setFolder(FolderInfo folder) {
		try {
			open();
			// Adds one folder row without removing the existing ones.
			DatabaseUtils.InsertHelper folderHelper = new DatabaseUtils.InsertHelper(database, "folders");

			final int FOLDER_ID = folderHelper.getColumnIndex("folder_id");
			final int FOLDER_NAME = folderHelper.getColumnIndex("folder_name");

			folderHelper.prepareForInsert();
			folderHelper.bind(FOLDER_ID, folder.getFolderId());
			folderHelper.bind(FOLDER_NAME, folder.getFolderName());

			folderHelper.execute();
			folderHelper.close();
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * Replaces the whole folders table with the given list. The delete and the inserts are
	 * separate statements outside a transaction, so a failure part-way leaves only the folders
	 * inserted before it.
	 */
	public synchronized void setFolders(List<FolderInfo> folders) {
		try {
			open();
			database.execSQL("Delete from folders");

			DatabaseUtils.InsertHelper folderHelper = new DatabaseUtils.InsertHelper(database, "folders");

			final int FOLDER_ID = folderHelper.getColumnIndex("folder_id");
			final int FOLDER_NAME = folderHelper.getColumnIndex("folder_name");

			for (int i = 0, size = folders.size(); i < size; i++) {

				folderHelper.prepareForInsert();
				folderHelper.bind(FOLDER_ID, folders.get(i).getFolderId());
				folderHelper.bind(FOLDER_NAME, folders.get(i).getFolderName());

				folderHelper.execute();
			}
			folderHelper.close();
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			close(); // close database
		}
	}

	/**
	 * Returns distinct folder id and name pairs positioned on the first row; the caller closes the
	 * cursor.
	 */
	public synchronized Cursor getFolders() {
		Cursor cursor = null;
		String[] columns = {"folder_id", "folder_name"};
		try {
			openReadbleDatabase();
			cursor = database.query(true, "folders", columns, null, null, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	/**
	 * Returns -1 when no folder has that name; when several do, the first row the query returns
	 * wins.
	 */
	public synchronized int getFolderId(String folderName) {
		int folderId = -1;
		String[] columns = {"folder_id"};
		try {
			openReadbleDatabase();
			Cursor cursor = database.query(true, "folders", columns, "folder_name=?",
					new String[]{String.valueOf(folderName)}, null, null, null, null);
			folderId = getFirstIntOrDefault( -1, cursor);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		return folderId;
	}

	//---------------------------------------------------------------------------
	public synchronized List<BaseModel> getFolderMessages(int offset, FolderInfo folder, Constants.MessageSortingParams sortingParams) {
		Cursor cursor = null;
		String sortingParameter = "";
		// A sorting value not listed here leaves the ordering empty, so the query gets no ORDER
		// BY.
		switch (sortingParams) {
			case SORT_READ_MESSAGES_FIRST:
				sortingParameter = "is_read DESC,timestamp DESC";
				break;
			case SORT_UNREAD_MESSAGES_FIRST:
				sortingParameter = "is_read ASC,timestamp DESC";
				break;
			case SORT_MESSAGES_DATE_WISE:
				sortingParameter = "timestamp DESC";
				break;
			default:
				break;
		}

		String selection;
		String[] selectionArgs = null;
		//You can't filter folder messages based on ID for these folders
		if (folder != null && ("Sent".equalsIgnoreCase(folder.getFolderName()) ||
				"Trash".equalsIgnoreCase(folder.getFolderName()) ||
				"Draft".equalsIgnoreCase(folder.getFolderName()))) {
			selection = "folder_type=?";
			selectionArgs = new String[]{folder.getFolderName()};
		} else {
			// Every other folder is filtered by its numeric folder_id.
			selection = folder != null ? ("folder_id=" + folder.getFolderId()) : "folder_id=";
		}
		// The limit string is offset,15, meaning skip offset rows and take 15; offset 30 returns
		// rows 31 to 45 of the sorted folder.
		String limit = String.valueOf(offset + ",15");
		try {
			openReadbleDatabase();
			cursor = database.query(true, "messages", DBSchema.fullMessageColumns, selection, selectionArgs, null, null,
					sortingParameter, limit);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}
		// Passing false makes getMessageAttachments give uploaded attachments an empty path.
		return parseSavedMessages(cursor, folder, false);
	}

	/**
	 * Turns each row of a cursor shaped like fullMessageColumns into a SavedMessage, loads its
	 * attachments and closes the cursor; a null cursor or one with no rows gives an empty list.
	 * The column positions below must match the projection the caller queried with, and the flag
	 * is passed straight through as getMessageAttachments' isDraft.
	 */
	public List<BaseModel> parseSavedMessages(Cursor cursor, FolderInfo folder, boolean getAttachmentLightWeight) {
		ArrayList<BaseModel> savedMessages = new ArrayList<>();

		int cursorCount;
		if (cursor != null && (cursorCount = cursor.getCount()) > 0) {
			SavedMessage message;

			for (int i = 0; i < cursorCount; i++) {
				message = new SavedMessage(
						//	Add MessageID (received)
						cursor.getInt(0),
						//	Add _id
						cursor.getInt(20),
						//	IsRead
						cursor.getString(1),
						//	Add AttachmentType
						cursor.getShort(2),
						//	Subject
						cursor.getString(3),
						//	Body
						cursor.getString(4),
						//	CreatedBy
						cursor.getString(5),
						//	CreatedBy ID
						cursor.getString(6),
						//	Add Timestamp
						cursor.getString(7),
						//	Recipient Count
						cursor.getInt(8),
						//	isSent
						cursor.getInt(13),
						//	ReadyToFetchID
						cursor.getInt(9),
						//	ParentMessage ID
						cursor.getInt(10),
						//	Add Folder
						folder,
						//	Parent Folder ID
						cursor.getInt(14),
						//	enable Reply ALl or Not
						cursor.getInt(15),
						//	Message type like: normal, multi, opc , broadcasted
						PendingMessage.MessageType.toEnum(cursor.getString(19)),
						// is gp message ?
						cursor.getInt(21) == 1);

				// Add groups and recipients
				message.setMessageRecp(Utility.getInstance().getMembers(cursor.getString(16)));
				// Members and groups are both parsed out of the same column 16 text.
				message.setMessageGroups(Utility.getInstance().getGroups(cursor.getString(16)));
				//	Add draft uploaded
				message.setDraftUploaded(cursor.getInt(17) == 1);

				message.setStatus(cursor.getInt(18));

				//Reading font size from DB
				message.setFontSize(cursor.getInt(22));

				// For example message id 0 with _id 12 loads the attachments keyed 12, while
				// message id 345 loads those keyed 345.
				boolean isDraft = message.getMessageID() <= 0;

				//	Add Attachments
				//	Drafts store their attachments under the local _id
				message.setMessageAttachments(getMessageAttachments(Integer.toString(
						isDraft? cursor.getInt(20) : message.getMessageID()), getAttachmentLightWeight));

				//	Add message to list
				savedMessages.add(message);
				cursor.moveToNext();
			}
			cursor.close();
		}

		return savedMessages;
	}

	//DRAFTS
	public synchronized List<BaseModel> getLocalDraftMessages() {
		Cursor cursor = null;
		// draft_uploaded=0 selects drafts written by insertDraftsMessage, which always stores
		// false; copies pulled by insertIntoFoldersTable store true.
		String selection = "folder_type='Draft' AND draft_uploaded=0";
		try {
			openReadbleDatabase();
			cursor = database.query(true, "messages", DBSchema.fullMessageProjection, selection, null, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}

		FolderInfo draftFolder = new FolderInfo("Draft", 0);
		// Passing true keeps the stored path even for uploaded attachments.
		return parseSavedMessages(cursor, draftFolder, true);
	}

	//---------------------------------------------------------------------------

	// Inserts the messages pulled from server into database and also all attachments corresponding to it
	public synchronized boolean insertIntoFoldersTable(JSONArray messages) {
		boolean success = false;
		// open() must run first, because the InsertHelper below and the JSON attachment insert
		// both use the shared connection field directly.
		open();
		JSONObject msg = null;
		int msgID = 0;
		JSONObject message = null;

		DatabaseUtils.InsertHelper messageHelper = new DatabaseUtils.InsertHelper(database, "messages");

		// Compile values for prepared insert statement
		final int MESSAGE_ID_EI = messageHelper.getColumnIndex("message_id");
		final int IS_READ_EI = messageHelper.getColumnIndex("is_read");
		final int SUBJECT_EI = messageHelper.getColumnIndex("subject");
		final int BODY_EI = messageHelper.getColumnIndex("body");
		final int CREATED_BY_EI = messageHelper.getColumnIndex("created_by");
		final int CREATED_BY_ID_EI = messageHelper.getColumnIndex("created_by_id");
		final int ATTACHMENT_TYPE_EI = messageHelper.getColumnIndex("attachment_type");
		final int IS_PRIVATE_EI = messageHelper.getColumnIndex("is_private");
		final int TIMESTAMP_EI = messageHelper.getColumnIndex("timestamp");
		final int RECIPIENT_COUNT_EI = messageHelper.getColumnIndex("recipient_count");
		final int READY_TO_FETCH_ID_EI = messageHelper.getColumnIndex("ready_to_fetch_id");
		final int FOLDER_TYPE_EI = messageHelper.getColumnIndex("folder_type");
		final int FOLDER_ID_EI = messageHelper.getColumnIndex("folder_id");
		final int IS_REPLY_ALL_EI = messageHelper.getColumnIndex("is_reply_all");
		final int IS_BROADCASTED_EI = messageHelper.getColumnIndex("is_broadcasted");
		final int PARENT_ID_EI = messageHelper.getColumnIndex("parent_id");
		final int RECIPIENTS_EI = messageHelper.getColumnIndex("recipients");
		final int DRAFT_UPLOADED_EI = messageHelper.getColumnIndex("draft_uploaded");
		final int TYPE_EI = messageHelper.getColumnIndex("type");
		final int STATUS_EI = messageHelper.getColumnIndex("status");

		String folderName;

		// Number of messages to be inserted into database
		final int messagesLength = messages.length();

		for (int i = 0; i < messagesLength; i++) {
			// Each element must hold folder_name and a message object; an element missing either
			// is tracked and skipped.
			messageHelper.prepareForInsert();
			msg = null;
			try {
				folderName = messages.getJSONObject(i).getString("folder_name");

				message = messages.getJSONObject(i);
				msg = message.getJSONObject("message");

				//	Insert message
				messageHelper.bind(SUBJECT_EI, msg.getString("subject"));
				messageHelper.bind(BODY_EI, msg.getString("body"));

				// Sent and Draft messages take their id from message.id and their timestamp from
				// created_at, replaced by updated_at when present. Other folders also store
				// ready_to_fetch_id and folder_id, each defaulting to 0, and take id, read flag
				// and time from the received object.
				if ("Sent".equalsIgnoreCase(folderName) || "Draft".equalsIgnoreCase(folderName)) {
					msgID = msg.getInt("id");
					messageHelper.bind(MESSAGE_ID_EI, msgID);
					messageHelper.bind(TIMESTAMP_EI, msg.getString("created_at"));
					if (msg.has("updated_at")) {
						messageHelper.bind(TIMESTAMP_EI, msg.getString("updated_at"));
					}
				} else {
					// Received messages carry their id, read state and time in "received"
					messageHelper.bind(READY_TO_FETCH_ID_EI, msg.optInt("ready_to_fetch_id", 0));
					messageHelper.bind(FOLDER_ID_EI, messages.getJSONObject(i).optInt("folder_id", 0));
					JSONObject received = msg.getJSONObject("received");
					msgID = received.getInt("id");
					messageHelper.bind(MESSAGE_ID_EI, msgID);
					messageHelper.bind(IS_READ_EI, received.getBoolean("read"));
					messageHelper.bind(TIMESTAMP_EI, received.getString("at"));
				}

				messageHelper.bind(CREATED_BY_EI, msg.getString("sender_name"));
				// The sender id field name is sender_ followed by the configured USER_ID constant.
				messageHelper.bind(CREATED_BY_ID_EI, msg.getString("sender_" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID")));
				messageHelper.bind(IS_PRIVATE_EI, msg.getBoolean("private"));
				messageHelper.bind(ATTACHMENT_TYPE_EI, msg.getString("icon_type"));
				messageHelper.bind(RECIPIENT_COUNT_EI, msg.getInt("recipient_count"));

				messageHelper.bind(FOLDER_TYPE_EI, folderName);

				messageHelper.bind(IS_REPLY_ALL_EI, msg.optBoolean("can_reply_all", false));
				// Parent precedence is forwarded_from_id, then reply_to_id; a non-null
				// draft_message_detail.parent_id below overrides either.
				if (msg.has("forwarded_from_id") && !msg.isNull("forwarded_from_id")) {
					messageHelper.bind(PARENT_ID_EI, msg.optInt("forwarded_from_id"));
				} else if (msg.has("reply_to_id") && !msg.isNull("reply_to_id")) {
					messageHelper.bind(PARENT_ID_EI, msg.optInt("reply_to_id"));
				}
				// The flag is bound only when the key is present.
				if(msg.has("is_brodcasted")){
					messageHelper.bind(IS_BROADCASTED_EI, msg.getBoolean("is_brodcasted"));
				}

				if (msg.has("draft_message_detail")) {
					JSONObject draftDetail = msg.getJSONObject("draft_message_detail");
					messageHelper.bind(RECIPIENTS_EI, draftDetail.getString("recipients"));
					if (draftDetail.has("message_type"))
						messageHelper.bind(TYPE_EI, draftDetail.getString("message_type"));
					if (draftDetail.has("parent_id") && !draftDetail.isNull("parent_id")) {
						messageHelper.bind(PARENT_ID_EI, draftDetail.optInt("parent_id"));
					}
				}
				//	Messages pulled from the server are marked as uploaded
				messageHelper.bind(DRAFT_UPLOADED_EI, true);

				// optInt gives 0 when font_size is missing.
				messageHelper.bind(messageHelper.getColumnIndex("font_size"), msg.optInt("font_size"));

				//	Mark the message as sent/synchronized
				messageHelper.bind(STATUS_EI, PendingMessage.PendingMessageStatus.SENT.ordinal());

				// Replace any existing copy of the message
				if(isMessageExists("messages","message_id",Integer.toString(msgID)))
					deleteMessage(Integer.toString(msgID));

				// The old copy and its attachments are removed before this insert runs; in the
				// other order deleteMessage, which matches by message_id, would also remove the
				// new row.
				messageHelper.execute();
			} catch (JSONException | IllegalArgumentException | SQLiteException e) {
				DebugHelper.trackException(e);
			}

			// Attachments are stored for each element whose message object parsed, even if binding
			// or inserting its row failed. success turns true once any message's attachment array
			// is stored without throwing.
			if (msg != null) {
				try {
					JSONArray attachments = msg.getJSONArray("attachments");
					insertMessageAttachment(attachments, msgID);
					success = true;
				} catch(JSONException | SQLiteException e) {
					DebugHelper.trackException(e);
			    }
			}
		}

		try {
			messageHelper.close();
		} catch(SQLiteException e) {
			DebugHelper.trackException(e);
		}
		finally {
			close();
		}

		return success;
	}

	/**
	 * Stores only the attachment rows of each pulled message and leaves message rows untouched.
	 * The id is chosen as in insertIntoFoldersTable, but the Sent and Draft test is case-sensitive
	 * here; returns true once any message's attachments are stored.
	 */
	public synchronized boolean insertAttachments(JSONArray messages) {
		boolean success = false;
		// Opened up front because the JSON attachment insert uses the shared connection without
		// opening it.
		open();
		JSONObject msg = null;
		int msgID = 0;

		// Number of messages' attachments to be inserted into database
		final int messagesLength = messages.length();
		String folderName;
		for (int i = 0; i < messagesLength; i++) {
			msg = null;
			try {
				folderName = messages.getJSONObject(i).getString("folder_name");

				try {
					msg = messages.getJSONObject(i).getJSONObject("message");
				} catch (JSONException e) {
					DebugHelper.trackException(e);
				}
				if (null != msg) {
					if ("Sent".equals(folderName) || "Draft".equals(folderName)) {
						msgID = msg.getInt("id");
					} else {
						msgID = msg.getJSONObject("received").getInt("id");
					}
				}
			} catch (JSONException | SQLiteException e) {
				DebugHelper.trackException(e);
			}

			if (msg != null) {
				try {
					JSONArray attachments = msg.getJSONArray("attachments");
					// Update message's attachments
					insertMessageAttachment(attachments, msgID);
					success = true;
				} catch (JSONException |SQLiteException e) {
					DebugHelper.trackException(e);
				}
			}
		}

		try {
			close();
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		}
		finally {
			close();
		}

		return success;
	}

	//---------------------------------------------------------------------------

	public synchronized void createOfflineActivityObject(String userID, String messageID, int action, String actionDetail) {
		try {
			open();

			// The user column's name comes from the USER_ID constant, so it must match the
			// OFFLINE_ACTIVITY schema; each call inserts one row.
			DatabaseUtils.InsertHelper offlineActivitiesHelper = new DatabaseUtils.InsertHelper(database, "OFFLINE_ACTIVITY");

			final int USER_ID_EI = offlineActivitiesHelper.getColumnIndex("" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID"));
			final int MESSAGE_ID_EI = offlineActivitiesHelper.getColumnIndex("message_id");
			final int ACTION_CODE_EI = offlineActivitiesHelper.getColumnIndex("action");
			final int ACTION_DETAIL_EI = offlineActivitiesHelper.getColumnIndex("action_detail");

			offlineActivitiesHelper.prepareForInsert();
			offlineActivitiesHelper.bind(USER_ID_EI, userID);
			offlineActivitiesHelper.bind(MESSAGE_ID_EI, messageID);
			offlineActivitiesHelper.bind(ACTION_CODE_EI, action);
			offlineActivitiesHelper.bind(ACTION_DETAIL_EI, actionDetail);

			offlineActivitiesHelper.execute();
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	public synchronized Cursor getOfflineOperations(String userID) {
		Cursor cursor = null;
		String[] columns = {"message_id", "action", "action_detail"};

		// Uses the same configured column name, with the user id bound as a parameter.
		String whereClause = " " +
				 FunctionalityReader.getInstance().getConstantStringValue("USER_ID") +
				" = ?";

		try {
			openReadbleDatabase();
			cursor = database.query(true, "OFFLINE_ACTIVITY", columns, whereClause,
					new String[]{String.valueOf(userID)}, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}

		} catch (Exception e) {
			// Any exception is tracked here, not only SQLite ones, and null is returned when the
			// query throws.
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}

		return cursor;
	}

	// Removes the offline operations of one type stored for the given user
	public synchronized void truncateOfflineOperationsForCurrentUsers(String userID, int action) {
		try {
			open();
			// Removes only the rows for that user with that action code, both bound as parameters.
			database.execSQL("Delete from OFFLINE_ACTIVITY where "+
					FunctionalityReader.getInstance().getConstantStringValue("USER_ID") +
					"=? and action=?;", new Object[]{userID, action});
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	//---------------------------------------------------------------------------

	// Returns a cursor over the messages used for search
	public synchronized Cursor readAllMessagesForSearch() {
		Cursor cursor = null;
		try {
			// Drafts and every folder other than Trash and Sent stay in the result, and the caller
			// closes the cursor.
			openReadbleDatabase();
			// Skip Trash and Sent
			cursor = database.query(true, "messages", DBSchema.messageViewProjection,
					"folder_type!= 'Trash' and folder_type!= 'Sent'",
					null, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			closeReadableDatabase();
		}

		return cursor;
	}

	//---------------------------------------------------------------------------

	public synchronized void updateDownloadStatus(String idAttachment, boolean isDownloaded, boolean isDownloading) {
		// Sets both flags, stored as 1 or 0, on the attachment with the bound id.
		String sql = "UPDATE message_attachments SET is_downloaded=" + (isDownloaded ? 1 : 0) +
				", is_downloading=" + (isDownloading ? 1 : 0) + " WHERE id=?;";
		try {
			open();
			database.execSQL(sql, new Object[]{idAttachment});
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * Applies the same two flags to every row of message_attachments.
	 */
	public synchronized void updateDownloadStatus(boolean isDownloaded, boolean isDownloading) {
		String sql = "UPDATE message_attachments SET is_downloaded=" + (isDownloaded ? 1 : 0) +
				", is_downloading=" + (isDownloading ? 1 : 0);
		try {
			open();
			database.execSQL(sql);
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * Renames only custom-group rows (is_contact=0, is_custom_group=1); contacts and other groups
	 * with that id keep their name.
	 */
	public synchronized void updateQuickGroup(String id, String newName) {
		String sql = "UPDATE quick_message_selected_recipients SET name=?" +
				" WHERE id=?" + " AND is_contact=0" + " AND is_custom_group=1;";
		try {
			open();
			database.execSQL(sql, new Object[]{newName, id});
		} catch (SQLiteException e) {
			DebugHelper.trackException(e);
		} finally {
			close();
		}
	}

	/**
	 * Removes custom groups by id list, for example "2,5" binds two placeholders; contacts with
	 * those ids remain.
	 */
	public synchronized void deleteQuickGroup(String groupIDs) {
		String[] ids = splitIdList(groupIDs);
		try {
			open();
			database.beginTransaction();

			database.execSQL("Delete from quick_message_selected_recipients " +
					"where is_contact=0 AND is_custom_group=1 AND id in (" + placeholders(ids.length) + ")", ids);

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
	}

	/**
	 * Unlike deleteQuickGroup, this removes groups that are not custom (is_custom_group=0),
	 * matched by exact name.
	 */
	public synchronized void deleteQuickGroupByName(String groupName) {
		try {
			open();
			database.beginTransaction();

			database.execSQL("Delete from quick_message_selected_recipients " +
					"where is_contact=0 AND is_custom_group=0 AND name = ?", new Object[]{groupName});

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
	}

	//---------------------------------------------------------------------------

	public synchronized Cursor searchDataByMemberID(String key, String type) throws SQLException {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			cursor = database.query(true, "search",
					new String[]{"member_id", "first_name", "last_name", "pin_level", "no_of_downlines"},
					"member_id = ? and type = ?", new String[]{String.valueOf(key), String.valueOf(type)},
					null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	/**
	 * The key may appear anywhere in first name, space, last name, so key ann matches a first name
	 * Joanne; the type must match exactly.
	 */
	public synchronized Cursor searchDataByName(String key, String searchType) throws SQLException {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			String sql = "select member_id,first_name,last_name, first_name||' '|| last_name as fullName,pin_level,no_of_downlines" +
					" from search where fullName like ? and type=?";
			cursor = database.rawQuery(sql, new String[]{"%" + key + "%", String.valueOf(searchType)});

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	public synchronized Cursor searchDataByPIN(String selectedType, List<PinLevel> selectedPinLevel) throws SQLException {
		StringBuilder pin = new StringBuilder();
		List<String> args = new ArrayList<>();
		Cursor cursor = null;
		// For levels 3 and 5 with type x this builds (pin_level=? or pin_level=?) and type = ?
		// with 3, 5 and x bound in that order.
		for (int i = 0; i < selectedPinLevel.size(); i++) {
			pin.append("pin_level=?");
			args.add(String.valueOf(selectedPinLevel.get(i).getPinLevel()));
			if (i < selectedPinLevel.size() - 1) {
				pin.append(" or ");
			}
		}
		args.add(String.valueOf(selectedType));
		try {
			openReadbleDatabase();
			cursor = database.query(true, "search",
					new String[]{"member_id", "first_name", "last_name", "pin_level", "no_of_downlines"},
					"(" + pin.toString() + ") and type = ?", args.toArray(new String[0]), null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} finally {
			closeReadableDatabase();
		}
		return cursor;
	}

	//---------------------------------------------------------------------------

	// Insert the user selected recipient data(selected from search list) into database
	public synchronized void insertSelectedRecipientData(Group selected) {
		try {
			open();
			// A null group inserts nothing; the two boolean flags become the is_contact and
			// is_custom_group columns that cursorToGroup reads back.
			if (selected != null) {
				ContentValues values = new ContentValues();

				values.put("id", selected.getGroupID());
				values.put("name", selected.getName());
				values.put("size", selected.getSize());
				values.put("is_contact", selected.isContact());
				values.put("is_custom_group", selected.isCustomGroup());
				values.put("size", selected.getSize());
				database.insert("quick_message_selected_recipients", null, values);
			}

		} finally {
			close();
		}
	}

	//Remove the user deselect recipient data from quick message list
	public synchronized void removeDeselctedRecipientDataById(String recpID) {
		removeDeselectedRecipientData("id", recpID);
	}

	public synchronized void removeDeselctedRecipientDataByName(String recpName) {
		removeDeselectedRecipientData("name", recpName);
	}

	/**
	 * columnName is pasted into the SQL while the value is bound; the two wrappers above pass id
	 * or name.
	 */
	public synchronized void removeDeselectedRecipientData(String columnName, String recpID) {
		try {
			open();
			database.beginTransaction();

			database.execSQL("Delete from " +
					"quick_message_selected_recipients" +
					" where " + columnName + "=?;", new Object[]{recpID});

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
	}

	// Inserts members into the search table, tagged with the given type
	public synchronized void insertSearchData(List<StrongGroupMember> list, String type) {
		try {
			open();
			// All members are inserted in one transaction, so a failure stores none of them;
			// existing rows stay until deleteSearchData clears the table.
			database.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				StrongGroupMember strongGroupMember = list.get(i);
				ContentValues values = new ContentValues();
				values.put("member_id", strongGroupMember.getMemberId());
				values.put("first_name", strongGroupMember.getFirstName());
				values.put("last_name", strongGroupMember.getLastName());
				values.put("pin_level", strongGroupMember.getPinLevel());
				values.put("no_of_downlines", strongGroupMember.getNoOfDownlines());
				values.put("type", type);
				database.insert("search", null, values);
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
	}

	// Returns the recipients the user has selected
	public synchronized List<Group> getSelectedRecipientData() {
		// With both flags true and no where clause, every contact and every non-contact group is
		// returned.
		return getSelectedRecipientData("quick_message_selected_recipients", true, true, null);
	}

	/**
	 * Each row becomes a Group and is kept if it is a contact and isContact is set, or a
	 * non-contact and isCustomGroup is set. whereClause is passed to the query unchanged, and a
	 * query error reaches the caller.
	 */
	public synchronized List<Group> getSelectedRecipientData(String tableName, boolean isContact, boolean isCustomGroup,
																			  String whereClause) {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			String[] columns = {"id", "name", "is_contact", "is_custom_group", "size"};
			cursor = database.query(true, tableName, columns, whereClause, null, null, null,
					null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} finally {
			closeReadableDatabase();
		}
		List<Group> dataList = new ArrayList<>();
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Group customGroup = cursorToGroup(cursor);
				if (isContact && customGroup.isContact()) {
					dataList.add(customGroup);
				}
				if (isCustomGroup && !customGroup.isContact()) {
					dataList.add(customGroup);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return dataList;
	}

	/**
	 * Expects the columns id, name, is_contact, is_custom_group and size in that order; any
	 * non-zero flag counts as true, and contacts are built without the custom flag and size.
	 */
	private Group cursorToGroup(Cursor cursor) {
		String id = cursor.getString(0);
		String name = cursor.getString(1);
		Boolean isContact = cursor.getInt(2) != 0;
		Boolean isCustomGroup = cursor.getInt(3) != 0;
		int size = cursor.getInt(4);
		if (isContact)
			return new Group(name, id);
		else
			return new Group(name, id, isCustomGroup, size);
	}

	// Returns cached search members whose name or id starts with the given text
    public synchronized List<Group> getCachedMembersForSearch(String likeClause) throws SQLException {
		Cursor cursor = null;
		try {
			openReadbleDatabase();
			// The fourth projection entry holds two expressions, so the cursor has no_of_downlines
			// at index 3 plus the fullName alias the selection refers to; likeClause Jo becomes
			// Jo%, a prefix match on full name, last name or member id.
			String selection =
					"fullName like ?" +
					" OR last_name like ?" + " OR " +
					"member_id like ?";
			String orderBy = "UPPER(first_name) ASC , UPPER(last_name) ASC";
			cursor = database.query(true, "search",
					new String[]{"member_id", "first_name", "last_name",
							"no_of_downlines, first_name||' '|| last_name as fullName"},
					selection, new String[]{likeClause + "%", likeClause + "%", likeClause + "%"},
					null, null, orderBy, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		} finally {
			closeReadableDatabase();
		}
		List<Group> groups = new ArrayList<>();
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				String id = cursor.getString(0);
				// The display name is rebuilt as first name, a space and last name, and
				// no_of_downlines becomes the group size.
				String name = cursor.getString(1) + " " + cursor.getString(2);
				int size = cursor.getInt(3);
				groups.add(new Group(name, id, size));
				cursor.moveToNext();
			}
			cursor.close();
		}

		return groups;
	}

	// Deletes all cached search data
	public synchronized void deleteSearchData() {
		try {
			open();
			database.beginTransaction();

			database.execSQL("Delete from search");

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugHelper.trackException(e);
		} finally {
			database.endTransaction();
			close();
		}
	}

	/**
	 * Splits attributeValue like the bulk deletes and binds each id into a message_id filter;
	 * attributeName only names the projected column, not the filtered one.
	 */
	public boolean isMessageExists(String tableName, String attributeName, String attributeValue) {
		String[] ids = splitIdList(attributeValue);
		try {
			openReadbleDatabase();
			Cursor cursor =
					database.query(true, tableName, new String[]{attributeName}, " message_id in (" + placeholders(ids.length) + ");", ids, null, null, null, null);
			if (cursor == null)
				return false;

			cursor.moveToFirst();
			cursor.close();
		} finally {
			closeReadableDatabase();
		}
		return true;
	}
}
