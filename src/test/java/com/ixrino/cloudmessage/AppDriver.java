package com.ixrino.cloudmessage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrino.cloudmessage.activity.Splash;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Drives the app as Android would under Robolectric: starts activities from intents and follows the screens they open. */
public final class AppDriver {
    private AppDriver() {}

    static {
        StandInServer.start();
        useAndroidRetrofitPlatform();
    }

    /**
     * Retrofit picks its platform once, from java.vm.name: on a device ("Dalvik") callbacks are delivered on the main
     * thread, on a plain JVM on OkHttp's threads. This loads Retrofit's platform as on a device.
     */
    private static void useAndroidRetrofitPlatform() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppDriver.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the launcher activity and follows the screens it opens until one stays. */
    public static Activity startFromLauncher() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.peltaza.community", Splash.class.getName());
        return follow(start(launch));
    }

    /** Starts from the launcher, fills the login form with these credentials, taps log in and returns the landing screen. */
    public static Activity login(String memberId, String password) {
        Activity screen = startFromLauncher();
        ((android.widget.EditText) screen.findViewById(R.id.ui_activity_login_username)).setText(memberId);
        ((android.widget.EditText) screen.findViewById(R.id.ui_activity_login_password)).setText(password);
        screen.findViewById(R.id.ui_activity_login_btn).performClick();
        awaitNextScreen(screen, 20000);
        return follow(screen);
    }

    /** Settles until the activity starts another one, finishes or shows a toast, at most timeoutMillis of real time. */
    public static void awaitNextScreen(Activity activity, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        do {
            settle();
        } while (System.currentTimeMillis() < end && !activity.isFinishing()
                && Shadows.shadowOf(activity).peekNextStartedActivity() == null
                && Shadows.shadowOf(activity.getApplication()).peekNextStartedActivity() == null
                && org.robolectric.shadows.ShadowToast.shownToastCount() == toasts);
    }

    public static Activity start(Intent intent) {
        installProviders();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static android.app.Application providersInstalledFor;

    /** Creates the content providers the manifest declares (e.g. Picasso's, which gives Picasso.get() its context), as Android does at process start. */
    private static void installProviders() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        if (app == providersInstalledFor) {
            return;
        }
        providersInstalledFor = app;
        // A new test is a new process: the app's preferences singletons must not keep the previous test's session or history.
        com.ixrino.cloudmessage.base.AppPreference.getInstance().setUserPreference(null);
        com.ixrino.cloudmessage.base.HistoryPreference.getInstance().setUserPreference(null);
        // Nor QuickChat's upload queue keep an earlier test's media (nothing at start writes to it).
        org.robolectric.util.ReflectionHelpers.setStaticField(com.tallenia.utils.QueuePreferenceQC.class, "instance", null);
        // A device with free storage (Robolectric reports 0 available blocks until told otherwise).
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS);
            for (android.content.pm.ProviderInfo provider : info.providers) {
                android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
                if (client != null) {
                    client.close();
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the looper until the current screen opens no other, then returns the screen in front. */
    public static Activity follow(Activity current) {
        for (int i = 0; i < 20; i++) {
            settle();
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(current.getApplication()).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = start(next);
        }
        return current;
    }

    /** Lets the main looper and background work run, with the clock moved on by a few seconds. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            waitBackground();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    private static void waitBackground() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
