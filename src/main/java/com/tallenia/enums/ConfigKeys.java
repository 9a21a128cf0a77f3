/*
 * Maps each configuration key constant to the string it is looked up by, exposed through the
 * public value field; most values simply repeat the constant's name.
 */
package com.tallenia.enums;

public enum ConfigKeys {
	V2_SERVER_URL("V2_SERVER_URL"),
	MESSAGING_SERVER_URL("MESSAGING_SERVER_URL"),
	CMLM_SERVER_URL("CMLM_SERVER_URL"),
	QUICK_BUCKET_URL("QUICK_BUCKET_URL"),
	FB_APP_NAME("FB_APP_NAME"),
	FB_API_KEY("FB_API_KEY"),
	FB_APP_ID("FB_APP_ID"),
	FB_DATABASE_URL("FB_DATABASE_URL"),
	/**
	 * These two values, x-api-key and Authorization, differ from their constant names, so lookups
	 * must use value rather than name().
	 */
	X_API_KEY("x-api-key"),
	V2_AUTH("Authorization"),
	AWS_SECRET_KEY("AWS_SECRET_KEY"),
	AWS_ACCESS_KEY("AWS_ACCESS_KEY"),
	ANALYTICS_KEY("ANALYTICS_KEY"),
	TENANT_LABEL("TENANT_LABEL"),
	LOGIN_VIA_V2("LOGIN_VIA_V2"),
	S3_BUCKET("S3_BUCKET"),
	CUSTOM_EMOJI_ENABLED("CUSTOM_EMOJI_ENABLED"),
	MULTILINGUAL_ENABLED("MULTILINGUAL_ENABLED"),
	BUGSENSE_KEY("BUGSENSE_KEY"),
	MEMBERS_PAGE_SIZE_LIMIT("MEMBERS_PAGE_SIZE_LIMIT"),
	QC_VIDEO_COMPRESSION("QC_VIDEO_COMPRESSION"),
	QC_DEFAULT_VIDEO_RESOLUTION("QC_DEFAULT_VIDEO_RESOLUTION"),
	GROUP_MEMBERS_MAX_LIMIT("GROUP_MEMBERS_MAX_LIMIT"),
	IMAGE_LONG_EDGE("IMAGE_LONG_EDGE");

	public final String value;

	ConfigKeys(String value) {
		this.value = value;
	}
}
