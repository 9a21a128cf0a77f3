/*
 * Holds the preference key strings, read through getKey, for the device token, custom user data
 * and force-refresh flag.
 */
package cloud.fenvomex.client.config;

public enum Attributes {
    // Key in Preferences
    TOKEN("Token"),

    CUSTOM_USER_DATA("CustomUserData"),

    IS_FORCE_REFRESH_REQUIRED("Is_Force_Refresh_Required");

    private String key = "";

    Attributes(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
