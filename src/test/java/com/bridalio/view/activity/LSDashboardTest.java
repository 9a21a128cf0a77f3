package com.bridalio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridalio.LiveStreamFlow;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    private static List<String> tabs(Activity dashboard) {
        TabLayout layout = dashboard.findViewById(com.example.livestream.R.id.ls_dashboard_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getTabCount(); i++) {
            titles.add(String.valueOf(layout.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void memberWhoMayGoLiveGetsFourTabsAndHisEndpointOnTheLiveTopics() {
        Activity dashboard = LiveStreamFlow.openDashboard(LiveStreamFlow.login("1001", "secret1"));
        assertEquals(LSDashboardActivity.class, dashboard.getClass());
        assertEquals(Arrays.asList("My Streams", "Followers", "Following", "Live Groups"), tabs(dashboard));
        // the login action subscribed the member's push endpoint to the topic of the member he follows
        assertTrue(server.endpointsJson(), server.endpointsJson().contains("standin-live-1002"));
    }

    @Test
    public void memberWhoMayNotGoLiveGetsTwoTabs() {
        Activity dashboard = LiveStreamFlow.openDashboard(LiveStreamFlow.login("1003", "secret3"));
        assertEquals(Arrays.asList("Following", "Live Groups"), tabs(dashboard));
    }
}
