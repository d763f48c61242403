/*
 * Checks notices from the main screen's alert menu item through to the reader. Opening a notice
 * shows its detail, tells the server it was read and, after the main screen is recreated, clears
 * the unread badge. exitPlanNotice adds a notice that points at exhibit e3 of the sample book,
 * signs leo in, optionally downloads the book and opens the notice's detail. The remaining tests
 * then open, download or update the book from that detail. Each path ends with
 * assertReaderAtTheNoticesPage following the notice screen to DeepLinkDispatcherActivity and then
 * to the reader at e3.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.notices.ui.NoticesActivity;
import com.dalnotix.android.library.ContentDownloadTest;
import com.dalnotix.android.library.ContentUpdateTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Notices in the axis flavor: list, detail, marked read on the server, the unread badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticesTest {

    @Test
    public void openingANoticeMarksItReadAndClearsTheBadge() throws Exception {
        AppHarness.organization("acme");
        MainActivity main = AppHarness.signIn("leo", "secret1");
        // A badge alpha of 255 is the badge fully shown while leo has an unread notice; 0 below is
        // the badge hidden.
        assertEquals(255, main.getNoticesBadgeAlpha());

        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.action_alert));
        AppHarness.idle();
        // The menu item starts NoticesActivity, which hosts both the list and the detail.
        Activity notices = AppHarness.follow(main);
        assertEquals(NoticesActivity.class, notices.getClass());
        assertTrue(AppHarness.text(notices), AppHarness.text(notices).contains("Welcome"));

        assertTrue(LearningTest.click(notices.getWindow().getDecorView(), "Welcome"));
        AppHarness.idle();
        assertTrue(AppHarness.text(notices), AppHarness.text(notices).contains("Read chapter one first."));
        // Opening the notice must send a PUT to that notice's readStatus path.
        assertTrue(String.valueOf(AppHarness.server.requests()),
                AppHarness.server.requests().stream().anyMatch(r -> r.matches("PUT .*/notices/[^/]+/readStatus")));

        // back to the list, which reloads the notices (now read), then back to the main screen
        notices.onBackPressed();
        AppHarness.idle();
        assertTrue(AppHarness.text(notices), AppHarness.text(notices).contains("Welcome"));
        notices.onBackPressed();
        AppHarness.idle();
        assertTrue(notices.isFinishing());
        // The main screen is recreated so it reads the notice state again and redraws the badge.
        main.recreate();
        AppHarness.idle();
        assertEquals(0, main.getNoticesBadgeAlpha());
    }

    /** Signs in, downloads the sample book if asked, and opens the detail of a notice that points into its given revision. */
    private static Activity exitPlanNotice(boolean downloaded, int version) throws Exception {
        // bundleVersion is the book revision the notice points into. The tests pass 1, or 2 to
        // point past the revision first downloaded.
        AppHarness.server.addNotice(com.google.gson.JsonParser.parseString("{\"title\": \"Read the exit plan\","
                + " \"message\": \"It is in the guide.\", \"organizationId\": \"org1\", \"bundleHistoryId\": \"b00c0000000000000000000000000001\","
                + " \"bundleTitle\": \"Sample book\", \"bundleVersion\": " + version + ", \"exhibitId\": \"e3\", \"exhibitTitle\": \"Exits\"}").getAsJsonObject());
        AppHarness.organization("acme");
        MainActivity main = AppHarness.signIn("leo", "secret1");
        if (downloaded) {
            AppHarness.downloadBook("b00c0000000000000000000000000001");
        }
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.action_alert));
        AppHarness.idle();
        Activity notices = AppHarness.follow(main);
        // Runs only after the book's optional download, so the detail is built with the book's
        // state on the device at that point.
        assertTrue(LearningTest.click(notices.getWindow().getDecorView(), "Read the exit plan"));
        AppHarness.idle();
        String detail = AppHarness.text(notices);
        // The detail must show the exhibit's title, Exits.
        assertTrue(detail, detail.contains("Exits"));
        return notices;
    }

    @Test
    public void aNoticesBookOpensInTheReader() throws Exception {
        Activity notices = exitPlanNotice(true, 1);
        assertTrue(AppHarness.text(notices), LearningTest.click(notices.getWindow().getDecorView(), "Open"));
        AppHarness.idle();
        assertReaderAtTheNoticesPage(notices);
    }

    @Test
    public void aNoticesBookNotOnTheDeviceDownloadsThenOpens() throws Exception {
        Activity notices = exitPlanNotice(false, 1);
        // tapDownload clears the intents already recorded, so the first intent seen afterwards
        // comes from the download finishing.
        tapDownload(notices);
        // the downloads run in ContentDownloadService, which Robolectric does not start itself
        ContentDownloadTest.runServicesUntil(() -> Shadows.shadowOf(notices).peekNextStartedActivity() != null);
        assertReaderAtTheNoticesPage(notices);
    }

    @Test
    public void aNoticeOfANewerRevisionUpdatesTheBookThenOpens() throws Exception {
        // With revision 1 on the device and the notice pointing into revision 2, the tap has to
        // update the book before opening it.
        Activity notices = exitPlanNotice(true, 2);
        tapDownload(notices);
        // the server publishes revision 2 and the system runs the update check the tap enqueued, then the download
        ContentUpdateTest.checkFindsANewerRevision();
        ContentDownloadTest.runServicesUntil(() -> Shadows.shadowOf(notices).peekNextStartedActivity() != null);
        // After the update, the library's synced copy of the book must be at revision 2.
        assertEquals(2, app.login.AppContainer.getInstance().getLibrary().getCurrentBundleSynced(ContentUpdateTest.BOOK).revision);
        assertReaderAtTheNoticesPage(notices);
    }

    @Test
    public void aNoticeIntoAChapterNotOnTheDeviceOffersItsDownload() throws Exception {
        Activity notices = exitPlanNotice(false, 1);
        // Goes back from the detail to the list, so that reopening the notice afterwards rebuilds
        // the detail with the book's new state.
        notices.onBackPressed();
        AppHarness.idle();
        // only the book's table of contents, as the outline's download of it fetches
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        com.dalnotix.android.library.Library library = app.login.AppContainer.getInstance().getLibrary();
        // Only the table of contents is downloaded, and the loop waits until the library reports
        // download state 1000 for the book's asset. The chapter holding e3 is still not on the
        // device.
        app.login.AppContainer.getInstance().getLibraryManager().downloadToc(notices, ContentUpdateTest.BOOK);
        ContentDownloadTest.runServicesUntil(() -> library.getDownloadState(library.getGlobalAsset(ContentUpdateTest.BOOK)) == 1000);
        assertTrue(LearningTest.click(notices.getWindow().getDecorView(), "Read the exit plan"));
        AppHarness.idle();
        String detail = AppHarness.text(notices);
        // With the book known but the chapter missing, the detail must offer Download and must not
        // offer Open.
        assertTrue(detail, detail.contains("Download") && !detail.contains("Open"));
    }

    /** Taps the notice's Download, on a device with free space, once the sign-in's screens are out of the way. */
    private static void tapDownload(Activity notices) {
        // Pulling each recorded start intent until none is left discards the ones queued during
        // sign-in.
        while (Shadows.shadowOf(notices).getNextStartedActivity() != null) { } // the sign-in's screens
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // a device's free space
        assertTrue(AppHarness.text(notices), LearningTest.click(notices.getWindow().getDecorView(), "Download"));
    }

    private static void assertReaderAtTheNoticesPage(Activity notices) throws Exception {
        // From the notice, the app goes through DeepLinkDispatcherActivity, which then opens the
        // reader. Both hops must happen in that order.
        Activity dispatcher = AppHarness.follow(notices);
        assertEquals(DeepLinkDispatcherActivity.class, dispatcher.getClass());
        Activity reader = AppHarness.follow(dispatcher);
        assertEquals(com.dalnotix.android.WebReaderActivity.class, reader.getClass());
        assertTrue(DeepLinkDispatcherActivityTest.page(reader), DeepLinkDispatcherActivityTest.page(reader).endsWith("/c0000000000000000000000000000002/e3/e3.html"));
    }
}
