/*
 * Holds app-wide feature switches and key strings as public static final fields on a class that
 * cannot be instantiated. The boolean flags turn features on or off. The string constants serve as
 * keys for session, user and group draft data. Primitive and string fields are compile-time
 * constants, so Java inlines them into the classes that read them, and a change here only takes
 * effect once those readers are recompiled.
 */
package com.peltaza.community;

import com.ixrino.cloudmessage.activity.MyConversationListActivity;

public class Functionality {
    //<editor-fold desc="Development configuration">
    public static final boolean IS_USING_LOCAL_CONFIGURATIONS = true;
    public static final boolean IS_IN_BETA = false;
    //</editor-fold>


    //<editor-fold desc="Core configuration">
    public static final boolean ENABLE_QUICK_SEARCH = true;
    //</editor-fold>


    //<editor-fold desc="Constants">
    public static final String APP_KEY = "vgCommunity";
    public static final String SHORT_APP_NAME = "VG";
    public static final String APP_NAME = "VGComunidad";
    /**
     * Derived from SHORT_APP_NAME, so it evaluates to "VG-Messaging" and follows any change to
     * that field.
     */
    public static final String CLIENT_APP_NAME = SHORT_APP_NAME + "-Messaging";
    public static final String APP_TYPE = "Messaging";
    public static final String MEDIA_LINK_APP = "VG";
    /**
     * A class literal is not a compile-time constant, so unlike the primitive and string fields it
     * is read from this class at runtime rather than inlined.
     */
    public static final Class DEFAULT_LANDING_SCREEN = MyConversationListActivity.class;
    public static final int DEFAULT_VIDEO_COMPRESSION = 0;
    public static final String HIDE_GROUPS = "";
    public static final boolean HIDE_LOS = false;
    public static final String SESSION_KEY = "session_key";
    public static final String SESSION_MEMBER_ID = "memberId";
    public static final String SESSION_PRIMARY_MEMBER_ID = "primaryMemberId";
    /**
     * USER_ID, USER_ID_SECONDARY and DB_USER_ID all hold the same string, so data stored under one
     * of them can be read back through the others.
     */
    public static final String USER_ID = "member_id";
    public static final String USER_ID_SECONDARY = "member_id";
    public static final String DB_USER_ID = "member_id";
    public static final String SIMPLE_USER_ID = "user_id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String PUSH_ALIAS = "memberID";
    //</editor-fold>


    //<editor-fold desc="Feature availability">
    public static final boolean MULTILINGUAL_ENABLED = true;
    public static final boolean MULTIPLE_MARKET_SUPPORT = false;
    public static final boolean PRODUCTS_AVAILABLE = false;
    public static final boolean SUBSCRIPTION_STATUS_ENABLED = false;
    public static final boolean DYNAMIC_CLOUD_CONFIG = true;
    public static final boolean CUSTOM_GROUPS = true;
    public static final boolean SUPPORT_DYNAMIC_GROUPS = false;
    public static final boolean FEEDBACK_VIA_MESSAGING = false;
    public static final boolean ENABLE_OAUTH = true;
    public static final boolean ENABLE_FORGOT_PW = true;
    public static final boolean LOGIN_VIA_MESSAGING = true;
    public static final boolean LOGIN_VIA_CMLM = false;
    public static final boolean LOGIN_VIA_V2 = false;
    public static final boolean VERSIONING_BY_MESSAGING = false;
    public static final boolean CONTACTS_EXTENDED = true;
    public static final boolean ENABLE_MEDIA_LINKS = true;
    public static final boolean SUPPORT_ALPHANUMERIC_IDS = true;
    public static final boolean ENABLE_CHANGEABLE_TEXT = true;
    public static final boolean ENABLE_CUSTOM_EMOJI = true;
    public static final boolean ENABLE_VIDEO_COMPRESSION = true;
    public static final boolean ENABLE_QUICKCHAT = true;
    public static final boolean ENABLE_LIVE_STREAM = false;
    public static final int IMAGE_LONG_EDGE = 960;
    //</editor-fold>


    //<editor-fold desc="Draft Setup">
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_SIZE = "group_size";
    public static final String GROUP_ID = "group_id";
    /**
     * DRAFT_GROUP_NAME and DRAFT_GROUP_SIZE equal GROUP_NAME and GROUP_SIZE, so drafts and groups
     * share the same key strings.
     */
    public static final String DRAFT_GROUP_NAME = "group_name";
    public static final String DRAFT_GROUP_SIZE = "group_size";
    public static final String DRAFT_GROUP_TYPE = "groupType";
    //</editor-fold>


    //<editor-fold desc="Constructors">
    /**
     * This class is not intended to be instantiated.
     */
    private Functionality() {
        // Throwing here, in addition to making the constructor private, also blocks creating an
        // instance through reflection.
        throw new IllegalStateException("QCUtility class");
    }
    //</editor-fold>
}
