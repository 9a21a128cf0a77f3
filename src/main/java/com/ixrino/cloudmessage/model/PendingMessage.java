/*
 * Keeps a saved message ready for sending and reports its upload and send state. The constructor
 * flattens the message's recipient and group lists into comma-separated strings, and the array
 * getters split those strings back apart. The attachment methods read the upload flags to find the
 * file in progress, then turn byte counts and a start time into a percentage, a size label and a
 * rate with the time left. The two static maps are filled once when the class loads and are shared
 * by every instance. They turn a status into display text and a storage error code into a status.
 */
package com.ixrino.cloudmessage.model;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.NewAttachment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PendingMessage extends BaseModel implements Serializable {

	/**
	 * Type of message.
	 */
	public enum MessageType {
		FORWARD, REPLY, REPLY_PRIVATE, REPLY_ALL, DEFAULT, NOVALUE;
		/**
		 * Blank or null text gives DEFAULT. Other text is upper-cased and its spaces are removed
		 * before valueOf, so "forward" becomes FORWARD and "reply_all" becomes REPLY_ALL. Text
		 * that matches no constant name after this makes valueOf throw IllegalArgumentException.
		 */
		public static MessageType toEnum(String type) {
			if (type == null || type.length() == 0)
				return DEFAULT;
			return MessageType.valueOf(type.toUpperCase().replaceAll(" ", ""));
		}

		/**
		 * Maps an ordinal back to its constant, so stored ints depend on the declaration order
		 * above. An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		 */
		public static MessageType get(int type) {
			return MessageType.values()[type];
		}
	}

	/**
	 * Status of message.
	 */
	public enum PendingMessageStatus {
		/**
		 * Statuses are stored as ints on SavedMessage and compared by ordinal(), so reordering or
		 * inserting constants changes the meaning of values already stored.
		 */
		QUEUED, WAITING_WIFI, PREPARING_ATTACHMENTS,UPLOADING_ATTACHMENTS, SENDING, SENT, TIMEOUT, TIME_SKEW, NETWORK_LOST, ATT_ERROR, MSG_ERROR;
		public static PendingMessageStatus toEnum(String type) {
			// Unlike MessageType.toEnum, there is no blank-input default here: null text throws
			// NullPointerException, and unknown text throws IllegalArgumentException.
			return PendingMessageStatus.valueOf(type.toUpperCase().replaceAll(" ", ""));
		}
		public static PendingMessageStatus get(int type) {
			return PendingMessageStatus.values()[type];
		}
	}

	/**
	 * The strings are read from the application context when the class loads, so that context must
	 * exist before PendingMessage is first touched. TIMEOUT and NETWORK_LOST share one label, and
	 * so do ATT_ERROR and MSG_ERROR.
	 */
	private static Map<PendingMessageStatus, String> obHumanizedStatus = new HashMap<PendingMessageStatus, String>();
	private static Map<String, PendingMessageStatus> s3Errors = new HashMap<String, PendingMessageStatus>();
	static {
		obHumanizedStatus.put(PendingMessageStatus.QUEUED, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_message_queued));
		obHumanizedStatus.put(PendingMessageStatus.WAITING_WIFI, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_message_wait_wifi));
		obHumanizedStatus.put(PendingMessageStatus.PREPARING_ATTACHMENTS, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_preparing_attach));
		obHumanizedStatus.put(PendingMessageStatus.UPLOADING_ATTACHMENTS, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_uploading_attach));
		obHumanizedStatus.put(PendingMessageStatus.SENDING, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_msg_sending));
		obHumanizedStatus.put(PendingMessageStatus.SENT, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_msg_sent));
		obHumanizedStatus.put(PendingMessageStatus.TIMEOUT, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.error_network_unavailable));
		obHumanizedStatus.put(PendingMessageStatus.TIME_SKEW, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.error_skew_time));
		obHumanizedStatus.put(PendingMessageStatus.NETWORK_LOST, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.error_network_unavailable));
		obHumanizedStatus.put(PendingMessageStatus.ATT_ERROR, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.error_request));
		obHumanizedStatus.put(PendingMessageStatus.MSG_ERROR, MessageApplication.getMessageApplicationContext().getResources().getString(R.string.error_request));

		// S3 error codes mapped to message statuses
		s3Errors.put("AccessDenied", PendingMessageStatus.ATT_ERROR);
		s3Errors.put("AccountProblem", PendingMessageStatus.ATT_ERROR);
		s3Errors.put("InvalidAccessKeyId", PendingMessageStatus.ATT_ERROR);
		s3Errors.put("InternalError", PendingMessageStatus.ATT_ERROR);
		s3Errors.put("ServiceUnavailable", PendingMessageStatus.ATT_ERROR);
		s3Errors.put("SlowDown", PendingMessageStatus.ATT_ERROR);
		s3Errors.put("NotImplemented", PendingMessageStatus.ATT_ERROR);
		s3Errors.put("RequestTimeout", PendingMessageStatus.TIMEOUT);

		// Every code not listed here is absent from the map, so a lookup for it returns null.
		s3Errors.put("RequestTimeTooSkewed", PendingMessageStatus.TIME_SKEW);
	}
	private SavedMessage message;
	private String recp;
	private String groups;
	private String cGroups, dynamicGroups;

	/**
	 * The four strings are built once from the message's lists. Later changes to those lists don't
	 * reach them unless the setters below are called.
	 */
	public PendingMessage(SavedMessage message) {
		this.message = message;
		recp = Group.contactsToCommaSeperatedString(message.getMessageRecp());
		groups = Group.systemGroupsToCommaSeperatedString(message.getMessageGroups());
		cGroups = Group.customGroupsToCommaSeperatedString(message.getMessageGroups());
		dynamicGroups = Group.dynamicGroupsToCommaSeperatedString(message.getMessageGroups());
	}

	public SavedMessage getData() {
		return message;
	}

	/**
	 * Counts attachments whose upload flag is set. With none, or an empty list, the count is 0.
	 */
	public int getUploadedAttCount() {
		int count = 0;
		for (NewAttachment att : message.getMessageAttachments()) {
			count = (att.getIsUploaded()) ? ++count : count;
		}
		return count;
	}

	/**
	 * Assumes attachments upload in list order, so the first one not yet uploaded sits at the
	 * index equal to the uploaded count. For example, with 3 attachments and 2 uploaded it returns
	 * the size of index 2. It returns 0 once all are uploaded.
	 */
	public long getAttSize() {
		if (getUploadedAttCount() < message.getMessageAttachments().size())
			return message.getMessageAttachments().get(getUploadedAttCount()).getFileSize();
		return 0;
	}

	/**
	 * Rounds up: 512 of 2048 bytes gives 25, and 513 gives 26. Unlike getAttUploadProgress, the
	 * result is not capped at 100.
	 */
	public int getUploadPercentage(long progress) {
		return (int) Math.ceil((double) progress / getAttSize() * 100);
	}

	public String getAttUploadProgress(long progress) {
		long max = getAttSize();
		double percentage = ((double) progress / max) * 100;
		// Caps the percentage so progress reported past the file size never shows above 100%.
		if (percentage > 100) {
			percentage = 100;
		}
		return Utility.getInstance().formatDouble(percentage) + "% (" + Utility.getInstance().formatAttUploadedSize(progress, max)
				+ MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_of) + Utility.getInstance().formatAttSize(max) + " )";
	}

	public String getAttUploadTime(long progress, long startTime) {
		long timeRemaining = 0;
		long uploadRate = 0;
		long timeElapsed = 0;
		double kbPerSecond = 0;
		String timeRemainingStr = "0" + MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_time_seconds);
		// startTime is in seconds, the same unit as currentTimeMillis()/1000. Outside the upload
		// state, or with no start time, the result is "0.0 KB/sec | 0" plus the seconds and
		// remaining labels.
		if (getStatus() == PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal() && startTime > 0) {
			timeElapsed = System.currentTimeMillis() / 1000 - startTime;
			if (timeElapsed <= 1) {
				timeElapsed = 1;
			}
			// elapsed time is at least one second so the rate never divides by zero
			long remainingBytes = Math.abs(getAttSize() - progress);
			// Worked example: 1,048,576 bytes after 4 s of a 5,242,880-byte file gives a rate of
			// 262,144 B/s. The remaining 4,194,304 bytes then take 16 s, and the rate shows as
			// 256.0 KB/sec.
			uploadRate = progress / timeElapsed;
			// With zero bytes sent, the rate is 0 and the time remaining stays 0 instead of
			// dividing by zero.
			if (uploadRate > 0) {
				timeRemaining = (long) (Math.ceil((double) remainingBytes
						/ (double) uploadRate));
			}
			timeRemainingStr = Utility.getInstance().formatUploadTimeRemaining(timeRemaining);
			kbPerSecond = ((progress / 1024) / timeElapsed);
		}
		return kbPerSecond + " KB/sec | " + timeRemainingStr + MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_time_remaining);
	}

	public int getStatus() {
		return message.getStatus();
	}

	/**
	 * String.split on an empty string yields a one-element array holding "", not an empty array.
	 * The same holds for the other three array getters.
	 */
	public String[] getGroupsArr() {
		return groups.split(",");
	}

	public String[] getCustomGroupsArr() {
		return cGroups.split(",");
	}

	public String[] getDynamicGroupsArr() {
		return dynamicGroups.split(",");
	}

	public String[] getRecpArr() {
		return recp.split(",");
	}

	public String getRecp() {
		return recp;
	}

	public String getGroups() {
		return groups;
	}

	public String getCustomGroups() {
		return cGroups;
	}

	public String getDynamicGroups() {
		return dynamicGroups;
	}

	public void setRecp(String recp) {
		this.recp = recp;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public void setcGroups(String cGroups) {
		this.cGroups = cGroups;
	}

	public void setDynamicGroups(String dynamicGroups) {
		this.dynamicGroups = dynamicGroups;
	}

	/**
	 * Returns the shared static map itself, so changes made by a caller affect every later lookup.
	 */
	public static Map<PendingMessageStatus, String> getObHumanizedStatus() {
		return obHumanizedStatus;
	}

	public static Map<String, PendingMessageStatus> getS3Errors() {
		return s3Errors;
	}
}
