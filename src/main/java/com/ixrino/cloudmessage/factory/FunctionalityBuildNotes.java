/*
 * Assembles the URL of the build-notes page from one of two servers, chosen by the
 * VERSIONING_BY_MESSAGING flag. It then appends the app name, platform and version as query
 * parameters.
 */
package com.ixrino.cloudmessage.factory;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;

/**
 * Builds the URL of the build notes page.
 */
public class FunctionalityBuildNotes {

    /**
     * Private constructor; this class only has static methods.
     */
    private FunctionalityBuildNotes() {
        throw new IllegalStateException("QCUtility class");
    }

    public static String getBuildNotesUrl() {

        String buildNotesUrl;
        if (FunctionalityReader.getInstance().getConstantBooleanValue("VERSIONING_BY_MESSAGING")) {
            buildNotesUrl = Utility.getInstance().appendSlashIfNot(BuildConfigrations.getInstance().getMessagingServerUrl()) + "versioned_applications/show_build_notes?";
        } else {
            // On this server the path is prefixed with a locale segment, which getLocale leaves
            // empty unless MULTILINGUAL_ENABLED is set. A slash is ensured after the server URL
            // and again after that segment.
            String langLocale = getLocale();

            buildNotesUrl = Utility.getInstance().appendSlashIfNot(
                    Utility.getInstance().appendSlashIfNot(
                            BuildConfigrations.getInstance().getCmlmServerUrl()) + langLocale) + "media-service/show-build-notes?";
        }

        // Both base paths end in '?', so the parameters start directly with name=.
        buildNotesUrl += "name=" + FunctionalityReader.getInstance().getConstantStringValue("APP_NAME") +
                "&app_name=msg" +
                "&platform=android&version=" + MessageApplication.getAppVersion();
        return buildNotesUrl;
    }

    private static String getLocale() {
        String langLocale = "";
        if (FunctionalityReader.getInstance().getConstantBooleanValue("MULTILINGUAL_ENABLED")) {
            langLocale = MessageApplication.getMessageApplicationContext().getResources().getString(R.string.locale);
        }
        return langLocale;
    }
}
