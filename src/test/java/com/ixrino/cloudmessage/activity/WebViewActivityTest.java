/*
 * Covers WebViewActivity opened from the settings screen's license link, with the test acting as
 * the WebView by calling the page client's callbacks itself. It first checks the loaded URL
 * against the server with httpGet. It then calls onPageStarted, onPageFinished,
 * shouldOverrideUrlLoading and onReceivedError in turn, checking the view switcher, the error text
 * and started intents after each. A second test shows that an empty url extra closes the screen at
 * once.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewSwitcher;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Robolectric's WebView fetches nothing: the test fetches the page from the stand-in and reports it to the page client as a WebView would. */
    @Test
    public void eulaLinkShowsServedPageErrorsShowErrorTextAndMailtoGoesToMailApp() throws Exception {
        Activity settings = UserProfileTest.openSettings();
        settings.findViewById(R.id.tv_eula).performClick();
        Activity page = AppDriver.follow(settings);
        assertEquals(WebViewActivity.class, page.getClass());

        WebView webView = (WebView) page.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.endsWith("/web/eula.html"));
        // The base URL is stripped because httpGet adds it back; the "200 " prefix shows the
        // server really serves the page.
        assertTrue(UserProfileTest.httpGet(url.replace(standin.server.StandInServer.baseUrl(), "")).startsWith("200 "));
        WebViewClient client = shadow.getWebViewClient();
        ViewSwitcher switcher = (ViewSwitcher) page.findViewById(R.id.view_switcher);
        client.onPageStarted(webView, url, null);
        // Child 0 is shown while the page loads and child 1 once it has finished.
        assertEquals(0, switcher.getDisplayedChild());
        client.onPageFinished(webView, url);
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(View.GONE, page.findViewById(R.id.tv_error).getVisibility());

        // mailto: goes to the mail app; other links stay in this view
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        Intent mail = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        String failing = standin.server.StandInServer.baseUrl() + "/web/error.html";
        // A web link also returns true, but the client loads it into the same WebView itself, as
        // the last loaded URL shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, failing));
        assertEquals(failing, shadow.getLastLoadedUrl());

        // a page that cannot be loaded
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", failing);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_error).getVisibility());
        // After an error the switcher is hidden entirely and only the error text remains, and that
        // text must be among the visible texts.
        assertEquals(View.GONE, switcher.getVisibility());
        assertTrue(AppDriver.visibleTexts(page).contains(page.getString(R.string.txt_the_page_could_not_be_loaded)));
    }

    @Test
    public void withoutUrlTheScreenCloses() {
        Activity page = AppDriver.start(new Intent().setClassName("com.peltaza.community", WebViewActivity.class.getName())
                .putExtra("url", ""));
        // With an empty url extra the activity finishes during start, so isFinishing is already
        // true here.
        assertTrue(page.isFinishing());
    }
}
