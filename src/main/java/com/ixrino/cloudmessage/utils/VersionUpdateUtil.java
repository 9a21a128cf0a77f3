/*
 * Asks the server for the latest app version, compares it with the installed versionName, and on a
 * newer version stores the update type, download URL and version in AppPreference. checkForUpdate
 * does the network call, JSON reading and storing, and returns whether an update exists. The
 * static isVersionChange compares the two three-part version strings. Other code reads the stored
 * "AppUpdateType", "AppUpdateUrl" and "AppUpdateVer" keys.
 */
package com.ixrino.cloudmessage.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.factory.FunctionalityVersionCall;
import com.ixrino.cloudmessage.operations.NetworkOperations;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateUtil {
    public boolean checkForUpdate(Context context){

        NetworkOperations networkOperations = new NetworkOperations(context);

        JSONObject jsonObject = networkOperations.getAppVersionUpdate();
        boolean isUpdateAvbl = false;

        if (jsonObject != null) {
            // -1: no update, 1: forced update, 2: optional update
            int updateType = -1;

            try {
                // The status arrives as a string, and Boolean.valueOf is true only for "true" in
                // any case, so any other value skips the whole update check.
                if (Boolean.valueOf(FunctionalityVersionCall.getStatus(jsonObject))) {

                    JSONObject detailObject = FunctionalityVersionCall.getDetailObject(jsonObject);

                    Boolean appUpdateforced = detailObject.getBoolean("forced");
                    String appUpdatever = detailObject.getString("version");
                    String appUpdateurl = detailObject.getString("url");

                    String curentVersion = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                    // Example: server "1.4.10" against installed "1.4.2" gives true, so updateType
                    // becomes 2, or 1 when "forced" is true.
                    isUpdateAvbl = isVersionChange(appUpdatever,curentVersion);

                    if (isUpdateAvbl) {
                        updateType = 2;
                        if(appUpdateforced) {
                            updateType = 1;
                        }
                    }

                    // With no newer version nothing is written, so values stored by an earlier
                    // check stay in AppPreference.
                    if(updateType!= -1){
                        AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "AppUpdateType", updateType);
                        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "AppUpdateUrl", appUpdateurl);
                        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "AppUpdateVer", appUpdatever);

                    }
                }
                // Runs whenever the response parses, even when the status is false. A JSON or
                // package lookup failure skips it, because the catch jumps past this line.
                Utility.getInstance().resetVersionUpdateCallTime();


            } catch (JSONException | PackageManager.NameNotFoundException e) {
                DebugHelper.trackException(e);
            }
        }
        return isUpdateAvbl;
    }

    /**
     * Compares "major.minor.patch" strings one part at a time, and only a strictly higher server
     * part counts. Each part must parse as an int. Example: "2.0.0" against current "1.9.9"
     * returns true at the major step, and "1.3.0" against "1.4.0" returns false at the minor step.
     */
    public static boolean isVersionChange(String version, String currentVersion) {
        String[] serverStrings = version.split("\\.");
        String[] currentStrings = currentVersion.split("\\.");

        boolean isUpdateAvbl = false;

        // Any version that does not split into exactly three parts yields false.
        if(currentStrings.length==3 && serverStrings.length==3){
            // major
            if(Integer.parseInt(currentStrings[0])!= Integer.parseInt(serverStrings[0])){
                return Integer.parseInt(currentStrings[0]) < Integer.parseInt(serverStrings[0]);
            }
            else
            {
                if(Integer.parseInt(currentStrings[1])!= Integer.parseInt(serverStrings[1])){
                    return Integer.parseInt(currentStrings[1]) < Integer.parseInt(serverStrings[1]);
                }
                else
                {
                    if(Integer.parseInt(currentStrings[2])!= Integer.parseInt(serverStrings[2])){
                        isUpdateAvbl = Integer.parseInt(currentStrings[2]) < Integer.parseInt(serverStrings[2]);
                    }
                }
            }
        }
        return isUpdateAvbl;
    }
}
