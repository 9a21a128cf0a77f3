/*
 * Opens the live-stream dashboard from the logged-in home screen through LiveStreamFlow and checks
 * the tabs shown to members who may and may not go live, what each tab lists, that followers stay
 * listed when the server is down on a later visit, and that under another application class the
 * row only shows a toast. setUp resets the flow and keeps the returned StandInServer, which tests
 * use to inspect push endpoints and to switch availability.
 */
package com.bridalio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridalio.LiveStreamFlow;
import com.example.livestream.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** The live-stream dashboard from the drawer row "Live Streaming", with the tabs the member's go-live rights give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.bridalio.LiveStreamApp.class)
public class LSDashboardTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = LiveStreamFlow.reset();
    }

    /**
     * Titles are read in tab order; String.valueOf turns a null tab text into "null" instead of
     * throwing, so a missing title shows in the assertion message.
     */
    private static List<String> tabs(Activity dashboard) {
        TabLayout layout = dashboard.findViewById(R.id.ls_dashboard_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getTabCount(); i++) {
            titles.add(String.valueOf(layout.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void memberWhoMayGoLiveGetsFourTabsWithTheirData() {
        Activity dashboard = LiveStreamFlow.openDashboard(LiveStreamFlow.login("1001", "secret1"));
        assertEquals(LSDashboardActivity.class, dashboard.getClass());
        assertEquals(Arrays.asList("My Streams", "Followers", "Following", "Live Groups"), tabs(dashboard));
        // the login action subscribed the member's push endpoint to the topic of the member he follows
        assertTrue(server.endpointsJson(), server.endpointsJson().contains("standin-live-1002"));

        // Lets pending loading finish before the first tab's empty-state text is read.
        LiveStreamFlow.pause();
        assertTrue(LiveStreamFlow.texts(dashboard.findViewById(R.id.tv_no_streams)).contains("You have no streams yet."));
        LiveStreamFlow.tab(dashboard, 1);
        assertEquals(Arrays.asList("Carol Diaz", "Bob Smith"), LiveStreamFlow.texts(dashboard.findViewById(R.id.followers_rv)));
        LiveStreamFlow.tab(dashboard, 2);
        assertEquals(Arrays.asList("Bob Smith", "Mute", "Unfollow"), LiveStreamFlow.texts(dashboard.findViewById(R.id.followings_rv)));
        assertEquals(Arrays.asList("Grace Kim", "Follow"), LiveStreamFlow.texts(dashboard.findViewById(R.id.suggestions_rv)));
        // 1002 is live to a custom group 1001 may watch
        LiveStreamFlow.write("LiveUsers/1002", Map.of("username", "Bob Smith", "stream_id", "-s1", "stream_type", "custom",
                "group_name", "Bob's Leads", "is_live", 1L, "updated_at", System.currentTimeMillis()));
        // The live-user node and the allowed-viewer entry are both written before the Live Groups
        // tab opens, so the expected row pairs the broadcaster's name with the custom group's
        // name.
        LiveStreamFlow.write("StreamAllowedViewers/-s1/members/1001", true);

        LiveStreamFlow.tab(dashboard, 3);
        assertEquals(Arrays.asList("Bob Smith", "Bob's Leads"), LiveStreamFlow.texts(dashboard.findViewById(R.id.live_groups_list)));
    }

    @Test
    public void followersStayListedWhenTheServerIsDownOnTheNextVisit() {
        Activity home = LiveStreamFlow.login("1001", "secret1");
        // The first visit, with the server up, loads the Followers tab; that earlier load is what
        // the second visit can still show once the server is unavailable.
        LiveStreamFlow.tab(LiveStreamFlow.openDashboard(home), 1);
        server.setUnavailable(true);
        Activity dashboard;
        // The finally block makes the server available again even if opening fails, so it is not
        // left down after this test.
        try {
            dashboard = LiveStreamFlow.openDashboard(home);
            LiveStreamFlow.tab(dashboard, 1);
        } finally {
            server.setUnavailable(false);
        }
        assertEquals(Arrays.asList("Carol Diaz", "Bob Smith"), LiveStreamFlow.texts(dashboard.findViewById(R.id.followers_rv)));
    }

    @Test
    @Config(application = com.ixrino.cloudmessage.MessageApplication.class)
    public void rowNeedsTheModuleOnBesidesTheCloudConfig() {
        Activity home = LiveStreamFlow.login("1001", "secret1");
        // assertSame shows openDashboard returned the home screen itself, meaning no dashboard was
        // started under this application class.
        assertSame(home, LiveStreamFlow.openDashboard(home));
        assertEquals(home.getString(com.ixrino.cloudmessage.R.string.label_feature_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberWhoMayNotGoLiveGetsTwoTabs() {
        // Member 1003 logs in without go-live rights, so only the two viewing tabs are expected.
        Activity dashboard = LiveStreamFlow.openDashboard(LiveStreamFlow.login("1003", "secret3"));
        assertEquals(Arrays.asList("Following", "Live Groups"), tabs(dashboard));
    }
}
