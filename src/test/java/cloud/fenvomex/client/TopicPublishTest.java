/*
 * Robolectric test of the push client's topic operations against a local server. After logging in,
 * it reads the device endpoint ARN saved to client preferences, subscribes that endpoint to a
 * topic, publishes, unsubscribes and publishes again, then publishes to a list containing an
 * endpoint the service refuses. Each async task reports through its listener into one shared
 * result slot, and AppDriver.settle runs the queued work before every assertion. It checks both
 * the callbacks and what the server recorded: subscriptions on the endpoint and pushes per member.
 */
package cloud.fenvomex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import cloud.fenvomex.client.async.PublishMessage;
import cloud.fenvomex.client.async.SubscribeToTopic;
import cloud.fenvomex.client.async.UnSubscribeFromTopic;
import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.listener.PublishMessageListener;
import cloud.fenvomex.client.listener.TopicSubscriptionListener;
import cloud.fenvomex.client.listener.TopicUnSubscriptionListener;
import cloud.fenvomex.client.prefs.ClientPreference;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.base.AppPreference;
import com.renleTro.cloudMobileClient.MobileClientWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import standin.server.StandInServer;

/** SNS topics through the push client: subscribe the device endpoint, publish to it, unsubscribe; errors reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class TopicPublishTest {

    /**
     * The subscribe step asserts that the returned subscription ARN begins with this value
     * followed by a colon.
     */
    private static final String TOPIC = "arn:aws:sns:us-east-1:000000000000:standin-team-news";

    private StandInServer server;
    /**
     * A one-element array lets the anonymous listeners write the latest outcome. Each step
     * overwrites it, and publish resets it to null first, so an earlier "sent" cannot satisfy a
     * later check.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() {
        server = StandInServer.start();
        server.reset();
        // These static singletons are cleared by reflection. Otherwise the push client and the
        // preference objects built for an earlier test's application would be reused.
        ReflectionHelpers.setStaticField(MobileClientWrapper.class, "cloudClient", null);
        ReflectionHelpers.setStaticField(ClientPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreference.class, "instance", null);
    }

    @Test
    public void deviceEndpointSubscribesReceivesTopicPublishAndUnsubscribes() throws Exception {
        AppDriver.login("1002", "secret2");
        Context context = ApplicationProvider.getApplicationContext();
        // The login stores the endpoint ARN. If it is null, nothing was registered and none of the
        // later steps has a target.
        String endpointArn = ClientPreference.getInstance().getString(context, Keys.ENDPOINT_ARN.getKey());
        assertNotNull(endpointArn);

        new SubscribeToTopic(context, TOPIC, endpointArn, new TopicSubscriptionListener() {
            @Override public void onTopicSubscribed(String subscriptionArn) { result[0] = subscriptionArn; }
            @Override public void onError(String message) { result[0] = "error " + message; }
        }).execute();
        AppDriver.settle();
        assertTrue(result[0], result[0].startsWith(TOPIC + ":"));
        // The server reports endpoints as JSON. The first endpoint's first subscription must name
        // the topic with protocol "application".
        JSONObject subscription = new JSONArray(server.endpointsJson()).getJSONObject(0)
                .getJSONArray("subscriptions").getJSONObject(0);
        assertEquals(TOPIC, subscription.getString("topic"));
        assertEquals("application", subscription.getString("protocol"));

        // false: the list holds a topic ARN, not direct targets. The single push recorded for
        // member 1002 names the topic in "via".
        publish(Collections.singletonList(TOPIC), false);
        assertEquals("sent", result[0]);
        JSONArray pushes = new JSONArray(server.pushesJson("1002"));
        assertEquals(1, pushes.length());
        assertEquals(TOPIC, pushes.getJSONObject(0).getString("via"));

        new UnSubscribeFromTopic(context, new TopicUnSubscriptionListener() {
            @Override public void onTopicUnSubscribed() { result[0] = "unsubscribed"; }
            @Override public void onError(String message) { result[0] = "error " + message; }
        }).execute();
        AppDriver.settle();
        assertEquals("unsubscribed", result[0]);
        // Unsubscribing also removes the stored subscription ARN. The publish that follows
        // delivers nothing, so the count stays at 1.
        assertNull(ClientPreference.getInstance().getString(context, Keys.SUBSCRIPTION_ARN.getKey()));
        publish(Collections.singletonList(TOPIC), false);
        assertEquals(1, new JSONArray(server.pushesJson("1002")).length());

        // a publish the service refuses is reported to the listener, and stops at the failing target
        publish(Arrays.asList(endpointArn, endpointArn + "-gone", endpointArn), true);
        // Targets are endpoint, missing endpoint, endpoint. Only the first is delivered before the
        // failure, so the count goes from 1 to 2 and the third is never sent.
        assertTrue(result[0], result[0].startsWith("error"));
        assertEquals(2, new JSONArray(server.pushesJson("1002")).length());
    }

    /**
     * arns are topics when targets is false and endpoints when it is true. The body is a JSON
     * object with only a default key. settle lets the task finish before the caller reads result.
     */
    private void publish(java.util.List<String> arns, boolean targets) {
        result[0] = null;
        new PublishMessage(ApplicationProvider.getApplicationContext(), new PublishMessageListener() {
            @Override public void onPushSuccessfullySent() { result[0] = "sent"; }
            @Override public void onError(InternalError error) { result[0] = "error " + error.getMessage(); }
        }, arns, "{\"default\":\"News\"}", targets).execute();
        AppDriver.settle();
    }
}
