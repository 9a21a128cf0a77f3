/*
 * Exercises push handling end to end. It covers endpoint registration on the StandInServer at
 * login, delivery of data pushes to the app's FCM service, and the activities a tapped
 * notification starts. deliver builds a receive intent and calls handleIntent on BroadCastReceiver
 * directly, then settles, so notifications, badge counts and service starts can be read through
 * the Robolectric shadows. The server records endpoints and pushes as JSON, which the tests parse
 * with org.json. Because setUp clears the static client singletons, each test's login registers
 * afresh against a reset server.
 */
package com.ixrino.cloudmessage.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import cloud.fenvomex.client.prefs.ClientPreference;

import com.bridalio.view.activity.LSDashboardActivity;
import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.MyConversationListActivity;
import com.ixrino.cloudmessage.activity.MyMessages;
import com.ixrino.cloudmessage.activity.PushReceiverActivity;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.services.InboxService;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.NameKeys;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.cloudMobileClient.MobileClientWrapper;
import com.tallenia.activity.ChatSessionActivity;
import com.tallenia.enums.IntentKeys;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** Push: registration after login (SNS endpoint), receipt by the FCM service, and the tapped notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // The server is kept in a field because most tests read endpoints or pushes back from it.
        server = StandInServer.start();
        server.reset();
        // process-wide client objects would otherwise carry the previous test's application and preferences
        ReflectionHelpers.setStaticField(MobileClientWrapper.class, "cloudClient", null);
        ReflectionHelpers.setStaticField(ClientPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreference.class, "instance", null);
    }

    @Test
    public void loginRegistersTheDeviceEndpointForTheMember() throws Exception {
        AppDriver.login("1002", "secret2");

        // endpointsJson is a JSON array with one object per registered endpoint, each holding an
        // arn and an attributes object.
        JSONArray endpoints = new JSONArray(server.endpointsJson());
        assertEquals(1, endpoints.length());
        JSONObject attributes = endpoints.getJSONObject(0).getJSONObject("attributes");
        assertEquals("fcm-cloudmessage-fcm-000000000000-FCM", attributes.getString("Token"));
        assertEquals("true", attributes.getString("Enabled"));
        // CustomUserData is itself a JSON string, so it is parsed a second time to read member_id.
        assertEquals("1002", new JSONObject(attributes.getString("CustomUserData")).getString("member_id"));
        // The ARN the server issued must match the one the app saved under END_POINT_ARN.
        assertEquals(endpoints.getJSONObject(0).getString("arn"), AppPreference.getInstance()
                .getString(ApplicationProvider.getApplicationContext(), NameKeys.Prefs.END_POINT_ARN, null));
    }

    @Test
    public void nextLoginOnTheDeviceKeepsItsEndpointAndRetagsItForTheNewMember() throws Exception {
        Activity landing = AppDriver.login("1002", "secret2");
        String arn = new JSONArray(server.endpointsJson()).getJSONObject(0).getString("arn");
        // The member logs out between logins; the second login on the same device must reuse the
        // endpoint rather than create another.
        Utility.getInstance().logoutUser(landing);

        AppDriver.login("1003", "secret3");
        JSONArray endpoints = new JSONArray(server.endpointsJson());
        assertEquals(1, endpoints.length());
        assertEquals(arn, endpoints.getJSONObject(0).getString("arn"));
        assertEquals("1003", new JSONObject(endpoints.getJSONObject(0).getJSONObject("attributes")
                .getString("CustomUserData")).getString("member_id"));
    }

    @Test
    public void newFcmTokenIsSentToTheSameEndpoint() throws Exception {
        AppDriver.login("1002", "secret2");
        String arn = new JSONArray(server.endpointsJson()).getJSONObject(0).getString("arn");
        // Setting the shadow's generation to 2 makes the next token differ from the login token by
        // a "-2" suffix. It is put back to 0 in finally so later tests get the base token.
        ShadowFirebaseInstanceId.generation = 2;
        try {
            // The NEW_TOKEN intent goes to the same service that receives messages; the asserted
            // token comes from the shadow, not from the "t2" extra.
            Robolectric.buildService(BroadCastReceiver.class).create().get()
                    .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t2"));
            AppDriver.settle();
        } finally {
            ShadowFirebaseInstanceId.generation = 0;
        }
        JSONArray endpoints = new JSONArray(server.endpointsJson());
        assertEquals(1, endpoints.length());
        assertEquals(arn, endpoints.getJSONObject(0).getString("arn"));
        // A single endpoint that keeps the old ARN but holds the new token shows an update in
        // place rather than a new registration.
        assertEquals("fcm-cloudmessage-fcm-000000000000-FCM-2", endpoints.getJSONObject(0).getJSONObject("attributes").getString("Token"));
    }

    @Test
    public void messagePushShowsNotificationSetsBadgeAndFetchesInbox() throws Exception {
        AppDriver.login("1002", "secret2");
        // Sending a message through the server makes it queue a push for the recipient, so the
        // payload under test is the server's own.
        sendMessage("1001", "1002", "Quarterly plan");
        JSONArray pushes = new JSONArray(server.pushesJson("1002"));
        assertEquals(1, pushes.length());
        // Login starts services too; draining them now leaves only the starts caused by the push
        // for the check below.
        drainStartedServices();

        // The push's message field is a JSON string, and its data object becomes the extras the
        // FCM service receives.
        deliver(toBundle(new JSONObject(pushes.getJSONObject(0).getString("message")).getJSONObject("data")));

        Notification notification = onlyNotification();
        assertEquals("channel-01", notification.getChannelId());
        assertEquals("Quarterly plan", notification.extras.getString(Notification.EXTRA_TITLE));
        // unreadCount defaults to -1, so a missing value cannot pass as a stored count.
        assertEquals(2, unreadCount());
        // Advancing the main looper by 11 minutes runs delayed tasks posted during push handling,
        // after which InboxService must have been started.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertTrue(startedServices().contains(InboxService.class.getName()));
    }

    @Test
    public void silentPushOnlySetsBadgeAndLiveStreamPushWithoutConferenceShowsNothing() throws Exception {
        AppDriver.login("1002", "secret2");
        // A silent push carries only the badge, and the stored unread count takes its value, 7.
        deliver(bundle("alert", "a", "badge", "7", "isSilentPush", "true"));
        assertEquals(7, unreadCount());
        // A live_stream push that has no conference_id must post no notification.
        deliver(bundle("alert", "Alice is live now", "push_type", "live_stream", "member_id", "1001"));
        assertEquals(0, notificationManager().getActiveNotifications().length);
    }

    @Test
    public void chatAndLiveStreamPushesAreToldApart() throws Exception {
        AppDriver.login("1002", "secret2");
        deliver(bundle("alert", "Bob: hi", "push_type", "quickchat", "chat_message_id", "m9",
                "thread", "{\"id\":\"t42\",\"name\":\"Leads\",\"admin_id\":\"1001\",\"is_group\":true}"));
        // Quick chat pushes post on channel-02, and their tap intent carries the thread extra but
        // not live_stream.
        Notification chat = onlyNotification();
        assertEquals("channel-02", chat.getChannelId());
        Intent chatTap = tapIntent(chat);
        assertTrue(chatTap.hasExtra("thread"));
        assertFalse(chatTap.hasExtra("live_stream"));

        // The earlier notification is cancelled so onlyNotification can again require exactly one.
        notificationManager().cancelAll();
        deliver(bundle("alert", "Alice is live now", "push_type", "live_stream", "member_id", "1001",
                "conference_id", "c1", "conference_alias", "alias1", "stream_id", "s1"));
        Notification live = onlyNotification();
        // Live stream pushes use channel-01, and their tap intent is told apart by the live_stream
        // extra.
        assertEquals("channel-01", live.getChannelId());
        assertTrue(tapIntent(live).hasExtra("live_stream"));
        assertFalse(tapIntent(live).hasExtra("thread"));
    }

    @Test
    public void tappedMessagePushOpensInbox() throws Exception {
        AppDriver.login("1002", "secret2");
        deliver(bundle("alert", "Alice: Hello", "title", "Hello", "badge", "1"));
        // Starting the tap intent opens the receiver activity, which must forward to MyMessages
        // with Inbox as the current folder.
        Activity shown = AppDriver.follow(AppDriver.start(tapIntent(onlyNotification())));
        assertTrue(shown instanceof MyMessages);
        assertEquals("Inbox", Utility.getInstance().getCurrentFolder().getFolderName());
    }

    @Test
    public void tappedChatPushOpensConversationListThenTheChat() throws Exception {
        AppDriver.login("1002", "secret2");
        deliver(bundle("alert", "Bob: hi", "push_type", "quickchat", "chat_message_id", "m9",
                "thread", "{\"id\":\"t42\",\"name\":\"Leads\",\"admin_id\":\"1001\",\"is_group\":true}"));
        Activity receiver = AppDriver.start(tapIntent(onlyNotification()));
        List<Intent> opened = startedActivities(receiver);
        // The conversation list opens first, then the chat session carrying the thread id and chat
        // message id from the push.
        assertEquals(MyConversationListActivity.class.getName(), opened.get(0).getComponent().getClassName());
        Intent chat = opened.get(1);
        assertEquals(ChatSessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("t42", chat.getStringExtra(IntentKeys.THREAD_ID.value));
        assertEquals("m9", chat.getStringExtra(IntentKeys.CHAT_MESSAGE_ID.value));
    }

    @Test
    public void tappedLiveStreamPushOpensLiveStreamDashboard() throws Exception {
        AppDriver.login("1002", "secret2");
        deliver(bundle("alert", "Alice is live now", "push_type", "live_stream", "member_id", "1001",
                "conference_id", "c1", "conference_alias", "alias1", "stream_id", "s1"));
        Activity receiver = AppDriver.start(tapIntent(onlyNotification()));
        List<Intent> opened = startedActivities(receiver);
        // Only the dashboard opens, with live_user_id taken from the push's member_id.
        assertEquals(1, opened.size());
        assertEquals(LSDashboardActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals("1001", opened.get(0).getStringExtra("live_user_id"));
    }

    @Test
    public void tappedPushWithNobodyLoggedInOpensNothing() {
        Activity login = AppDriver.startFromLauncher();
        // A tap intent without push extras is sent while logged out, and the receiver must start
        // nothing.
        Intent tap = new Intent(login, PushReceiverActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity receiver = AppDriver.start(tap);
        assertTrue(startedActivities(receiver).isEmpty());
    }

    // ---- helpers

    /** Hands a data push to the app's FCM service as Google Play services does (c2dm RECEIVE intent). */
    private static void deliver(Bundle data) {
        // The "from" extra gives the push a sender id. handleIntent then runs the service
        // directly, and settle lets any posted work complete before the test reads results.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data)
                .putExtra("from", "000000000000");
        Robolectric.buildService(BroadCastReceiver.class).create().get().handleIntent(intent);
        AppDriver.settle();
    }

    /**
     * Reads the arguments as key, value pairs, e.g. ("badge", "7") gives one string extra; an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Bundle bundle(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    /**
     * Every value is read with getString, so numbers and nested objects arrive as strings,
     * matching bundle(), which also passes only strings.
     */
    private static Bundle toBundle(JSONObject data) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, data.getString(key));
        }
        return bundle;
    }

    private static long unreadCount() {
        return AppPreference.getInstance().getLong(ApplicationProvider.getApplicationContext(),
                Constants.getMyMessageUnreadCount(), -1);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fails unless exactly one notification is posted, so tests cancel earlier notifications
     * before delivering another push.
     */
    private static Notification onlyNotification() {
        List<Notification> all = Shadows.shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Intent tapIntent(Notification notification) {
        assertNotNull(notification.contentIntent);
        // Reads back the intent saved in the notification's content PendingIntent; a test can
        // start it to simulate the tap.
        return Shadows.shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static List<Intent> startedActivities(Activity from) {
        List<Intent> intents = new ArrayList<>();
        for (Intent next; (next = Shadows.shadowOf(from.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(0, next); // most recent first: kept in start order
        }
        return intents;
    }

    /**
     * Discards pending started-service intents so later checks see only new starts.
     */
    private static void drainStartedServices() {
        startedServices();
    }

    private static List<String> startedServices() {
        ShadowApplication app = Shadows.shadowOf((Application) ApplicationProvider.getApplicationContext());
        List<String> names = new ArrayList<>();
        for (Intent next; (next = app.getNextStartedService()) != null; ) {
            // Intents without a component are listed by their action, or as "null" when there is
            // none, so implicit starts still count.
            names.add(next.getComponent() == null ? String.valueOf(next.getAction()) : next.getComponent().getClassName());
        }
        return names;
    }

    /** Sends a message as the app's server API takes it (signed call), so the server pushes to the recipient. */
    private static void sendMessage(String from, String to, String subject) throws Exception {
        // The signature is the MD5 of member id then time stamp, zero-padded to 32 hex digits,
        // which gives the same text as UserProfileTest.md5; BigInteger(1, ...) reads the digest as
        // positive.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String signature = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((from + timeStamp).getBytes(StandardCharsets.UTF_8))));
        // Field names with brackets are URL-encoded, the subject and recipient values are encoded
        // too, and the body is the literal "body".
        String form = "member_id=" + from + "&time_stamp=" + timeStamp + "&signature=" + signature
                + "&" + URLEncoder.encode("message[subject]", "UTF-8") + "=" + URLEncoder.encode(subject, "UTF-8")
                + "&" + URLEncoder.encode("message[body]", "UTF-8") + "=body"
                + "&" + URLEncoder.encode("recipient_users[]", "UTF-8") + "=" + to;
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.baseUrl() + "/msg/messages").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 means the server rejected the message, and the test stops
        // before reading pushes.
        assertEquals(200, connection.getResponseCode());
    }
}
