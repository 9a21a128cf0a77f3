package com.ixrino.cloudmessage.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user data attached to this device's push endpoint, sent as JSON (Gson) through
 * CloudMobileClient.setCustomData. A logged-out device sends an empty member id.
 */
public class CustomUserData {

	@SerializedName("time_zone")
	private String timeZone;

	@SerializedName("device_type")
	private String deviceType;

	/**
	 * Whether the member id is the account's primary one, as a flag character.
	 */
	@SerializedName("primary")
	private char primary;

	@SerializedName("app_type")
	private String appType;

	@SerializedName("pkg_version")
	private String pkgVersion;

	@SerializedName("pkg_name")
	private String pkgName;

	@SerializedName("app_name")
	private String appName;

	@SerializedName("member_id")
	private String memberId;

	@SerializedName("market_code")
	private String marketCode;

	@SerializedName("locale")
	private String locale;

	@SerializedName("platform")
	private String platform;

	@SerializedName("tenant_id")
	private String tenantId;

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setPrimary(char primary) {
		this.primary = primary;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setPkgVersion(String pkgVersion) {
		this.pkgVersion = pkgVersion;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMarketCode(String marketCode) {
		this.marketCode = marketCode;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
