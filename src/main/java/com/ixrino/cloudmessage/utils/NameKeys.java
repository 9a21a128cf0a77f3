/*
 * Groups string constants: top-level labels, Prefs keys for preference storage, a file name, a
 * message broadcast name and a download status. Each nested holder blocks instantiation. Three
 * Prefs keys are computed when Prefs is initialised, by calling FunctionalityReader. The first use
 * of Prefs therefore needs the application context and loads the Functionality class.
 */
package com.ixrino.cloudmessage.utils;

/**
 * Provides Constants
 */
public class NameKeys {

	/**
	 * Holds only constants; constructing one through reflection throws.
	 */
	private NameKeys() {
		throw new IllegalStateException("QCUtility class");
	}
	
	public static final String MY_SPONSOR = "My Sponsor";
	public static final String MY_LOS = "My LOS";
	public static final String MY_LOS_SECONDARY = "My LOS - Secondary";

	public static class ImageSwapDownloadStatus {

		private ImageSwapDownloadStatus() {
			throw new IllegalStateException("QCUtility class");
		}
		
		public static final String DONE = "done";
	}

	/**
	 * Key names for stored preferences; several classes share these keys to read and write the
	 * same entries.
	 */
	public static class Prefs {
		private Prefs() {
			throw new IllegalStateException("QCUtility class");
		}
		
		public static final String S_KEY = "sessionKey";
		public static final String SYNC_STATUS = "syncStatus";
		public static final String S_EXPIRY = "sessionExpiry";
		public static final String U_ID = "userID";
		public static final String PASS_KEY = "password";
		public static final String U_NAME = "userName";
		public static final String LOGIN_STATUS = "loginStatus";
		public static final String USER_HISTORY = "UserHistory";
		public static final String UPDATE_CALL_TIME = "updateCallTime";
		public static final String SEARCH_DATA_UPDATE_CALL_TIME = "searchDataUpdateCallTime";
		public static final String SEARCH_DATA_GROUP_NAME = "searchDataGroupName";
		public static final String SEARCH_DATA_PAGE_NO = "searchDataPageNo";
		/**
		 * PushUtils writes the endpoint ARN under this key to both AppPreference and
		 * LSAppPreference.
		 */
		public static final String END_POINT_ARN = "end_point_arn";
		public static final String DRAFT_MESSAGE = "draftMessage";
		public static final String UPDATE_CANCEL_INT = "updateCancelInterval";
		public static final String ATT_SIZE_LIMIT = "attachmentsSizeLimit";
		public static final String ATT_DOWNLOAD_STREAM_FIRST = "downloadOptions";
		public static final String ATT_USE_WIFI = "attachmentsWifi";
		public static final String VERSION_CODE = "VersionCode";
		public static final String APP_UPDATE_TYPE = "AppUpdateType";
		public static final String APP_UPDATE_VER = "AppUpdateVer";
		public static final String APP_UPDATE_URL = "AppUpdateUrl";
		public static final String NOTIFY_VIBR_OPTION = "notifyVibrOption";
		public static final String NOTIFY_AUDIO_OPTION = "notifyAudioOption";
		public static final String REPLY_ALL_THRESHOLD = "replyAllThreshold";
		public static final String THUMBNAIL_CACHE_TIME = "thumbnailCacheTime";
		public static final String WAIT_FOR_WIFI = "waitForWifi";
		public static final String PARSE_PUSH_ENABLE = "parsePushEnable";
		public static final String DOWNLOAD_LOCK = "downloadLock";
		public static final String DOWNLOAD_ATTACHMENT_ID = "downloadAttchId";
		public static final String USER_SIGNATURE = "userSignature";
		public static final String BUILD_ENV = "BUILD_ENV";
		public static final String MEDIA_STATE = "MEDIA_STATE";
		public static final String FETCH_LOS_DATA_STATUS = "fetchLOSDataStatus";
		/**
		 * MarketUtils uses this one key in two stores: the current code in AppPreference and the
		 * last selection in HistoryPreference.
		 */
		public static final String MARKET_CODE = "MARKET_CODE";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String V2_CREDENTIAL = "V2Credential";
		/**
		 * Set once when Prefs is initialised. If APP_KEY cannot be read, the reader returns "" and
		 * the key is just "Session".
		 */
		public static final String SESSION_NAME = FunctionalityReader.getInstance().getConstantStringValue(FunctionalityFlags.APP_KEY) +"Session";
		/**
		 * Takes the value of the Functionality field and ignores stored preferences, because
		 * string reads use reflection only; a failed read gives "".
		 */
		public static final String PRIMARY_MEMBER_ID = FunctionalityReader.getInstance().getConstantStringValue(FunctionalityFlags.SESSION_PRIMARY_MEMBER_ID);
		public static final String MEMBER_ID = FunctionalityReader.getInstance().getConstantStringValue(FunctionalityFlags.SESSION_MEMBER_ID);
		public static final String ACCESS_TOKEN = "access_token";
		public static final String REFRESH_TOKEN = "refresh_token";

		public static final String IS_EXTERNAL_PLAYER = "isExternalPlayer";
	}

	public static class File {

		private File() {
			throw new IllegalStateException("QCUtility class");
		}
		
		/**
		 * Name of the stored groups JSON file.
		 */
		public static final String CMLM_GRUOPS = "CMLMGroupsJSON";
	}

	public static class MessageReceiver {

		private MessageReceiver() {
			throw new IllegalStateException("QCUtility class");
		}
		
		/**
		 * Name of the new-message broadcast.
		 */
		public static final String NEW_MESSAGE = "new.message";
	}
}
