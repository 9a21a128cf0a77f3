/*
 * Checks that the cloud config sync takes values set on the StandInServer and makes them readable
 * through FunctionalityReader and QuickChat's settings. Each test starts from a reset server,
 * seeds config entries, drives the app through AppDriver, then calls runStartedSync. That helper
 * drains the services the app asked for and runs the last SyncCloudConfig intent by hand. Stored
 * values are only checked after that call, because the sync runs nowhere else in these tests.
 */
package com.ixrino.cloudmessage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.tallenia.utils.QuickChatConfigurations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import standin.server.StandInServer;

/** Dynamic cloud config: fetched from the server at start and after login, stored, and used. */
@RunWith(RobolectricTestRunner.class)
public class SyncCloudConfigTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Resetting right after start drops entries that earlier tests seeded, so only the values
        // set in each test are served.
        server.reset();
    }

    @Test
    public void configFetchedAtStartAndAfterLoginIsStoredAndUsed() {
        server.setCloudConfig("GROUP_MEMBERS_MAX_LIMIT", 40);
        server.setCloudConfig("ENABLE_MEDIA_LINKS", false);
        AppDriver.login("1001", "secret1");
        // one sync at application start, one after login
        assertTrue(runStartedSync() >= 2);

        FunctionalityReader reader = FunctionalityReader.getInstance();
        assertEquals(40, reader.getConstantIntValue("GROUP_MEMBERS_MAX_LIMIT"));
        assertFalse(reader.getConstantBooleanValue("ENABLE_MEDIA_LINKS"));
        // DYNAMIC_CLOUD_CONFIG is never seeded by this test, so its true value is not one of the
        // two entries set above.
        assertTrue(reader.getConstantBooleanValue("DYNAMIC_CLOUD_CONFIG"));
        // QuickChat takes its group limit from the stored config when it is set up
        ((MessageApplication) ApplicationProvider.getApplicationContext()).initQuickChat();
        assertEquals(40, QuickChatConfigurations.getGroupMembersMaxLimitKey(ApplicationProvider.getApplicationContext()));
    }

    @Test
    public void aNumberMissingFromTheConfigKeepsTheValueInForce() {
        AppDriver.startFromLauncher();
        // Read after start-up but before the seeds below, so builtIn is whatever value was in
        // force before this test changed anything.
        int builtIn = FunctionalityReader.getInstance().getConstantIntValue("MEMBERS_PAGE_SIZE_LIMIT");
        // A 0 counts as missing: the test expects the old value to survive.
        server.setCloudConfig("MEMBERS_PAGE_SIZE_LIMIT", 0);
        // Sent in the same sync as the 0, this value shows the sync did run and apply the entries
        // it got.
        server.setCloudConfig("GROUP_MEMBERS_MAX_LIMIT", 60);
        runStartedSync();
        assertEquals(builtIn, FunctionalityReader.getInstance().getConstantIntValue("MEMBERS_PAGE_SIZE_LIMIT"));
        assertEquals(60, FunctionalityReader.getInstance().getConstantIntValue("GROUP_MEMBERS_MAX_LIMIT"));
    }

    /** Runs the SyncCloudConfig service the app asked for (Robolectric only records started services). */
    private static int runStartedSync() {
        // Counts every SyncCloudConfig start, while only the last one is kept to run.
        int count = 0;
        ShadowApplication app = Shadows.shadowOf((Application) ApplicationProvider.getApplicationContext());
        Intent sync = null;
        // Draining the queue also throws away every other started service, so a later call sees
        // only starts made after this one.
        for (Intent next; (next = app.getNextStartedService()) != null; ) {
            if (next.getComponent() != null && SyncCloudConfig.class.getName().equals(next.getComponent().getClassName())) {
                sync = next;
                count++;
            }
        }
        assertNotNull("SyncCloudConfig was not started", sync);
        // Only one handleIntent runs, however many starts were counted. With a start at launch and
        // one after login, count is 2 but a single sync runs, using the latest intent.
        Robolectric.buildIntentService(SyncCloudConfig.class, sync).create().handleIntent();
        return count;
    }
}
