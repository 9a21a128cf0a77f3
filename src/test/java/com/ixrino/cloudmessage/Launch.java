package com.ixrino.cloudmessage;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: opens the launcher screen as Android would and shows where the app ends up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Activity shown = AppDriver.startFromLauncher();
        System.out.println("Screen shown: " + shown.getClass().getName());
        for (String text : AppDriver.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        String png = System.getProperty("screenshot", "target/screenshot.png");
        AppDriver.screenshot(shown, png);
        System.out.println("Screenshot: " + png);
    }
}
