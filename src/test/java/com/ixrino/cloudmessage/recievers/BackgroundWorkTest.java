/*
 * Checks the app's background triggers: a connectivity broadcast, the job scheduled at login and
 * the package-replaced broadcast. It does this by counting the services each trigger starts or
 * stops. The started helper drains Robolectric's queue of started services. Each test therefore
 * calls it once before the trigger to discard earlier starts and once after to see only the
 * trigger's starts. setUp resets the server and clears three process-wide singletons so each test
 * builds them against its own application.
 */
package com.ixrino.cloudmessage.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.core.app.ApplicationProvider;

import cloud.fenvomex.client.prefs.ClientPreference;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.services.JobSchedulerService;
import com.ixrino.cloudmessage.services.SyncCloudConfig;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.cloudMobileClient.MobileClientWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Network changes, the scheduled job and the package-replaced broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    @Before
    public void setUp() {
        StandInServer.start().reset();
        // Static instances would otherwise keep the previous test's application context and stored
        // values.
        ReflectionHelpers.setStaticField(MobileClientWrapper.class, "cloudClient", null);
        ReflectionHelpers.setStaticField(ClientPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreference.class, "instance", null);
    }

    @Test
    public void networkChangeStartsOfflineWorkWhenOnlineAndStopsItWhenOffline() {
        AppDriver.login("1001", "secret1");
        Context app = ApplicationProvider.getApplicationContext();
        started();
        // The broadcast is sent while the shadow's default network is active, so the receiver
        // takes its online path.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle();
        // outbox, drafts and offline operations; the app retargets one Intent object for the three, so only the
        // count can be seen here
        assertEquals(3, started().size());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Making a disconnected Wi-Fi network the active one sends the next broadcast down the
        // offline path.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle();
        assertTrue(started().isEmpty());
        // outbox and drafts are stopped
        assertTrue(shadowApp().getNextStoppedService() != null && shadowApp().getNextStoppedService() != null);
        assertEquals(null, shadowApp().getNextStoppedService());
    }

    @Test
    public void jobScheduledAtLoginRunsTheNetworkWork() {
        AppDriver.login("1001", "secret1");
        Context app = ApplicationProvider.getApplicationContext();
        // Job id 1 must exist after login and target JobSchedulerService with any network type.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        started();
        // onStartJob is called directly with null parameters, and once settled it must start the
        // same three services as an online broadcast.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        AppDriver.settle();
        assertEquals(3, started().size());
    }

    @Test
    public void packageReplacedRefreshesConfigOnlyForLoggedInUser() {
        Context app = ApplicationProvider.getApplicationContext();
        AppDriver.startFromLauncher();
        started();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        AppDriver.settle();
        // With nobody logged in, the broadcast neither marks the app as updated nor starts
        // SyncCloudConfig.
        assertFalse(Utility.hasAppUpdated(app));
        assertFalse(started().contains(SyncCloudConfig.class.getName()));

        AppDriver.login("1001", "secret1");
        // A non-empty value is planted so that the broadcast's reset of it can be seen.
        AppPreference.getInstance().putString(app, "last_push_subscription_check", "1");
        started();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        AppDriver.settle();
        assertTrue(Utility.hasAppUpdated(app));
        assertTrue(started().contains(SyncCloudConfig.class.getName()));
        // The default is also "", so this passes whether the key was emptied or removed.
        assertEquals("", AppPreference.getInstance().getString(app, "last_push_subscription_check", ""));
    }

    private static ShadowApplication shadowApp() {
        return Shadows.shadowOf((Application) ApplicationProvider.getApplicationContext());
    }

    /**
     * Returns class names of started services, draining the queue. Intents without a component are
     * dropped, so implicit starts are neither listed nor left behind for a later call.
     */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowApp().getNextStartedService()) != null; ) {
            if (next.getComponent() != null) {
                names.add(next.getComponent().getClassName());
            }
        }
        return names;
    }
}
