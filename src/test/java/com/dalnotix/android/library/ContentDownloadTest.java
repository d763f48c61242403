package com.dalnotix.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.BookHomeActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.view.LibraryItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 13 and 12: download a book from the library, then open its book home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentDownloadTest {

    /** The library cell of the first title. */
    static LibraryItemView firstCell(Activity main) {
        RecyclerView grid = main.findViewById(R.id.bundleTitleGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof LibraryItemView) {
                return (LibraryItemView) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no title in the library: " + AppHarness.text(main));
    }

    /** Runs the services the app started, as the platform would, until the screen shows the text. */
    static String runServicesUntil(Activity screen, String wanted) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 40 && !AppHarness.text(screen).contains(wanted); i++) {
            Intent started;
            while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && ContentDownloadService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(ContentDownloadService.class, started).create().startCommand(0, i + 1);
                }
            }
            AppHarness.idle();
        }
        return AppHarness.text(screen);
    }

    @Test
    public void downloadedBookOpensItsHome() throws Exception {
        // the device's storage has room (Robolectric's StatFs reports none unless told)
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        runServicesUntil(main, "Tap to download");
        firstCell(main).performClick();
        String text = runServicesUntil(main, "Downloaded");
        assertTrue(text + AppHarness.server.requests(), text.contains("Downloaded"));
        assertTrue(AppHarness.server.requests().toString(),
                AppHarness.server.requests().contains("GET /bundleparts/9780000000001.1-ga"));

        // job 12: the downloaded book opens its home with title and table of contents
        firstCell(main).performClick();
        AppHarness.idle();
        Activity home = AppHarness.follow(main);
        assertNotNull(home);
        assertEquals(BookHomeActivity.class, home.getClass());
        String homeText = AppHarness.text(home);
        assertTrue(homeText, homeText.contains("Plant Biology"));
        assertTrue(homeText, homeText.contains("Leaves and light"));
    }
}
