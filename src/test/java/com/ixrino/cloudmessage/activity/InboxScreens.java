package com.ixrino.cloudmessage.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrino.cloudmessage.AppDriver;

import org.robolectric.Shadows;

/** Test steps shared by the inbox, folder and message screen tests. */
final class InboxScreens {
    private InboxScreens() {}

    /** Taps the drawer row of the given DrawerBaseActivity.DRAWER_* selection and returns the screen it opens. */
    static Activity openFromDrawer(Activity screen, long selection) {
        ListView drawer = findDrawerList(screen.getWindow().getDecorView());
        int position = (int) selection - 1 + drawer.getHeaderViewsCount();
        View row = drawer.getAdapter().getView(position, null, drawer);
        drawer.performItemClick(row, position, drawer.getAdapter().getItemId(position));
        return AppDriver.follow(screen);
    }

    /** The texts of the drawer row of the given DrawerBaseActivity.DRAWER_* selection. */
    static java.util.List<String> drawerRow(Activity screen, long selection) {
        ListView drawer = findDrawerList(screen.getWindow().getDecorView());
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(drawer.getAdapter().getView((int) selection - 1 + drawer.getHeaderViewsCount(), null, drawer), texts);
        return texts;
    }

    /** Logs in as the member and opens the Inbox from the drawer. */
    static MyMessages inbox(String memberId, String password) {
        Activity landing = AppDriver.login(memberId, password);
        return (MyMessages) openFromDrawer(landing, DrawerBaseActivity.DRAWER_INBOX);
    }

    /** Taps the list row at the position (headers counted) and returns the screen it opens. */
    static Activity tapRow(Activity screen, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        return AppDriver.follow(screen);
    }

    static Intent nextStarted(Activity screen) {
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** What the stand-in messaging server answers the member for GET path (signed as the app signs). */
    static String server(String memberId, String path) {
        return server(memberId, "GET", path, "");
    }

    /** Sends a form to the stand-in messaging server as the member (signed as the app signs) and returns the answer. */
    static String server(String memberId, String method, String path, String form) {
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest((memberId + ts).getBytes("UTF-8"));
            StringBuilder sig = new StringBuilder();
            for (byte b : d) {
                sig.append(String.format("%02x", b));
            }
            java.net.URL url = new java.net.URL(standin.server.StandInServer.baseUrl() + "/msg/" + path
                    + (path.contains("?") ? "&" : "?") + "member_id=" + memberId + "&time_stamp=" + ts + "&signature=" + sig);
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) url.openConnection();
            http.setRequestMethod(method);
            if (!form.isEmpty()) {
                http.setDoOutput(true);
                http.getOutputStream().write(form.getBytes("UTF-8"));
            }
            try (java.io.InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the screen's list rows as they are drawn now. */
    static java.util.List<String> rowTexts(ListView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(String.valueOf(((android.widget.TextView) view).getText()));
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static ListView findDrawerList(View view) {
        if (view instanceof DrawerLayout) {
            DrawerLayout layout = (DrawerLayout) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ListView) {
                    return (ListView) layout.getChildAt(i);
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findDrawerList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
