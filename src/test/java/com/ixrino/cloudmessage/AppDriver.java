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
    }

    /** Starts the launcher activity and follows the screens it opens until one stays. */
    public static Activity startFromLauncher() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.peltaza.community", Splash.class.getName());
        return follow(start(launch));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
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
