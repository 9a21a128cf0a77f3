/*
 * Drives a logged-in member's settings screen end to end under Robolectric. It checks that each
 * control writes through to the app's preference stores, to the StandInServer or to a started
 * activity. Before each test the server is reset. openSettings logs in as member 1001 and opens
 * the drawer's profile row; the package's other tests reuse it, along with findList and httpGet.
 * The single test walks the screen in a fixed order, because later steps read state that earlier
 * steps wrote, and it ends by checking that the compose screen shows the signature set at the
 * start.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.utils.QCAppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Scanner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Before
    public void resetServer() {
        // Starting and resetting the server before every test keeps server-side data, such as a
        // stored signature, from carrying over between tests.
        StandInServer.start().reset();
    }

    /** Logs in and opens the settings screen from the drawer's profile row. */
    static Activity openSettings() {
        Activity home = AppDriver.login("1001", "secret1");
        ListView drawer = findList(home.getWindow().getDecorView());
        // getView builds a fresh row view so the click has a view for position 0, the profile row;
        // the item id passed is 0.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        Activity settings = AppDriver.follow(home);
        assertEquals(UserProfile.class, settings.getClass());
        return settings;
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found in child order, or
     * null when the subtree holds none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the status code, a space and the whole body, e.g. "200 <html>..." or "404 " for an
     * empty body. The "\\A" delimiter makes the Scanner read the stream as one token. For codes of
     * 400 and above the error stream is read, so the body is still available.
     */
    static String httpGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + path).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return c.getResponseCode() + " " + (s.hasNext() ? s.next() : "");
        }
    }

    /**
     * Lowercase hex of the MD5 digest, two digits per byte: a byte of 0x0a gives "0a" and -1 gives
     * "ff", so the result is always 32 characters long.
     */
    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void settingsShowUserStoreOptionsAndSignatureReachesServerAndCompose() throws Exception {
        Activity settings = openSettings();
        Context ctx = settings.getApplicationContext();
        assertEquals("1001", ((TextView) settings.findViewById(R.id.user_profile_memberID)).getText().toString());
        assertEquals(Utility.getInstance().getUserName(), ((TextView) settings.findViewById(R.id.user_profile_name)).getText().toString());
        assertTrue(AppDriver.visibleTexts(settings).toString(), Utility.getInstance().getUserName().contains("Alice"));
        assertTrue(((TextView) settings.findViewById(R.id.app_version)).getText().toString().length() > 0);

        // signature: stored by the server, used by compose
        ((EditText) settings.findViewById(R.id.edt_messag_signature)).setText("Best, Alice");
        // settle lets the update finish before the server is asked for the stored value.
        settings.findViewById(R.id.btn_update_signature).performClick();
        AppDriver.settle();
        String ts = "1700000000";
        // The request is signed as the app signs it, with the MD5 of the member id followed by the
        // time stamp, so the server accepts it and returns the saved signature in the body.
        assertTrue(httpGet("/msg/user_signature?member_id=1001&ltdid=1001&time_stamp=" + ts + "&signature=" + md5("1001" + ts))
                .contains("Best, Alice"));
        assertEquals("Best, Alice", Utility.getInstance().getUserSignature());

        // options
        ((CheckBox) settings.findViewById(R.id.streaming_option_chkbox)).performClick();
        ((CheckBox) settings.findViewById(R.id.mediaplayer_option_chkbox)).performClick();
        ((CheckBox) settings.findViewById(R.id.audio_notify_chkbox)).performClick();
        ((CheckBox) settings.findViewById(R.id.vibr_notify_chkbox)).performClick();
        // Each default is the opposite of the expected value, so an assertion passes only if the
        // click actually stored the key.
        assertTrue(AppPreference.getInstance().getBoolean(ctx, "downloadOptions", false));
        assertTrue(AppPreference.getInstance().getBoolean(ctx, "isExternalPlayer", false));
        assertFalse(AppPreference.getInstance().getBoolean(ctx, "notifyAudioOption", true));
        assertFalse(AppPreference.getInstance().getBoolean(ctx, "notifyVibrOption", true));

        EditText limit = (EditText) settings.findViewById(R.id.attachments_size_limit);
        CheckBox wifi = (CheckBox) settings.findViewById(R.id.attachments_wifi_switch);
        // Wi-Fi mode is cleared first so the size limit field is enabled and its text change is
        // stored as the long 7.
        if (wifi.isChecked()) {
            wifi.performClick();
        }
        limit.setText("7");
        assertEquals(7L, AppPreference.getInstance().getLong(ctx, "attachmentsSizeLimit", 0L));
        // Turning Wi-Fi mode on must set the flag and also disable the limit field.
        wifi.performClick();
        assertTrue(Utility.getInstance().getAttUseWifi());
        assertFalse(limit.isEnabled());

        ((Spinner) settings.findViewById(R.id.video_resolution_setting_spinner)).setSelection(1);
        AppDriver.settle();
        // Selection index 1 must land in both preference stores, the app's and the QCAppPreference
        // one.
        assertEquals(1, AppPreference.getInstance().getInt(ctx, "video_resolution", -1));
        assertEquals(1, QCAppPreference.getInstance().getInt(ctx, "video_resolution", -1));

        // QuickChat mute: muting chat forces the likes box on and disables it
        CheckBox muteChat = (CheckBox) settings.findViewById(R.id.mute_chat);
        CheckBox muteLikes = (CheckBox) settings.findViewById(R.id.mute_likes);
        muteChat.performClick();
        AppDriver.settle();
        assertTrue(muteChat.isChecked());
        assertTrue(muteLikes.isChecked());
        assertFalse(muteLikes.isEnabled());

        // sound picker
        settings.findViewById(R.id.layout_sound).performClick();
        // The picker is only started, not run; the check is the class name recorded in the intent.
        Intent picker = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals("com.tallenia.activity.SoundSelectionActivity", picker.getComponent().getClassName());

        // links
        settings.findViewById(R.id.tv_eula).performClick();
        Intent eula = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), eula.getComponent().getClassName());
        assertTrue(eula.getStringExtra("url").endsWith("/web/eula.html"));

        // clear cache
        Shadows.shadowOf(settings).clickMenuItem(R.id.btn_clear_cache);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with the positive button runs the clear, and settle lets it finish before the
        // next step.
        AppDriver.settle();

        // sync LOS data and download all
        if (settings.findViewById(R.id.syncLosData).getVisibility() == View.VISIBLE) {
            settings.findViewById(R.id.syncLosData).performClick();
            assertEquals(settings.getString(R.string.confirm_los_sync_process_started), ShadowToast.getTextOfLatestToast());
            AppDriver.settle();
        }
        Shadows.shadowOf(settings).clickMenuItem(R.id.btn_download_all);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AppDriver.settle();
        assertTrue(Utility.getInstance().isDeviceSynced());

        // compose uses the signature
        Activity compose = AppDriver.start(new Intent(settings, ComposeMessage.class));
        assertTrue(AppDriver.visibleTexts(compose).toString(), AppDriver.visibleTexts(compose).toString().contains("Best, Alice"));
    }
}
