package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: the library lists the titles synced from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    /** Lets the app work until the screen shows the given text (or gives up), and returns the screen's text. */
    static String waitForText(Activity activity, String wanted) {
        for (int i = 0; i < 10 && !AppHarness.text(activity).contains(wanted); i++) {
            AppHarness.idle();
        }
        return AppHarness.text(activity);
    }

    @Test
    public void libraryShowsTheServersTitles() throws Exception {
        Activity main = AppHarness.signIn("reader@example.com", "secret1");
        assertEquals(MainActivity.class, main.getClass());
        String text = waitForText(main, "Plant Biology");
        assertTrue(text, text.contains("Plant Biology: A Sample Book"));
        assertTrue(text, text.contains("Tap to download"));
        // its cover is fetched from the server's files
        assertTrue(AppHarness.server.requests().toString(),
                AppHarness.server.requests().contains("GET /files/9780000000001-cover"));
    }
}
