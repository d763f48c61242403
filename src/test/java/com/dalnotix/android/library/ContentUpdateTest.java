/*
 * Tests of content updates for a book that is already downloaded. The fake server publishes
 * revision 2, and the update check is then run as the system would run it. The test follows the
 * offer through the book's home, the library cell or the home's button, to the update being
 * downloaded and applied. Downloads are driven through ContentDownloadTest.runServicesUntil, and
 * checkFindsANewerRevision is the check step that the shorter tests share.
 */
package com.dalnotix.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.BookHomeActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import app.content.download.ContentUpdateAlarm;
import app.library.util.IndexVersion;
import app.library.util.JobIds;

/** The periodic check finds a newer revision, the book's home offers it, it downloads and is applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentUpdateTest {
    /**
     * The id of the book that every test here downloads and updates; the server names revisions by
     * adding a suffix, such as ".2".
     */
    public static final String BOOK = "b00c0000000000000000000000000001";

    /**
     * Covers the full path: the alarm's receiver, the scheduled check, the notification, the
     * home's offer dialog, the download, and the update applied back in the library.
     */
    @Test
    public void aNewerRevisionIsFoundOfferedDownloadedAndApplied() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(BOOK);
        BookHomeActivity home = AppHarness.start(BookHomeActivity.class, new Intent(application, BookHomeActivity.class)
                .putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", BOOK));
        // Publishing returns the new revision's id, which must be the book id with ".2".
        assertEquals(BOOK + ".2", AppHarness.server.publishRevision(BOOK));

        // the alarm's receiver enqueues the check; the system runs the service's work. (A device's process
        // starts with no work enqueuers; Robolectric keeps JobIntentService's from earlier tests.)
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // setAccessible lifts the language access check, so the static map can be read with
        // get(null) and cleared before the receiver enqueues work.
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        // The receiver is called directly with an intent whose action is the alarm's action, as
        // the alarm would deliver it.
        new ContentUpdateCheckReceiver().onReceive(application, new Intent(ContentUpdateAlarm.getAlarmAction(application)));
        // Enqueuing must have scheduled job 1906 for ContentUpdateCheckService with JobScheduler.
        // The job is then run by hand below.
        assertEquals(ContentUpdateCheckService.class.getName(),
                application.getSystemService(JobScheduler.class).getPendingJob(1906).getService().getClassName());
        // The service's work is run directly on this thread with the check intent, as the
        // scheduled job would run it.
        Robolectric.buildService(ContentUpdateCheckService.class).create().get()
                .onHandleWork(ContentUpdateCheckService.createCheckIntent(application, false));
        AppHarness.idle();
        // The update notification's id comes from JobIds.jobIdFor with the book id.
        assertNotNull(Shadows.shadowOf(application.getSystemService(NotificationManager.class)).getNotification(JobIds.jobIdFor(BOOK)));

        // the book's home offers the update; it downloads
        String offer = AppHarness.dialogText();
        assertTrue(offer, offer != null && offer.contains("An update for this book is available."));
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // String.valueOf turns a missing dialog into "null" instead of throwing, and only the
        // first line of the dialog is compared.
        ContentDownloadTest.runServicesUntil(() -> "Update ready".equals(String.valueOf(AppHarness.dialogText()).split("\n")[0]));
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting "Update ready" must close the home.
        assertTrue(home.isFinishing());

        // back in the library, the update is applied: the new revision is the book's, with its newer search index
        main.recreate();
        Library library = app.login.AppContainer.getInstance().getLibrary();
        // The update is complete when the stored bundle is at revision 2 and its global asset has
        // reached state 1000 again.
        ContentDownloadTest.runServicesUntil(() -> library.getCurrentBundleSynced(BOOK).revision == 2
                && library.getDownloadState(library.getGlobalAsset(BOOK)) == 1000);
        assertEquals(BOOK + ".2", library.getCurrentBundleSynced(BOOK).s9id);
        assertTrue(AppHarness.server.requests().toString(), AppHarness.server.requests().contains("GET /bundleparts/" + BOOK + ".2-ga"));
        // The search index is fetched exactly twice, once for the first download and once for the
        // update.
        assertEquals(2, Collections.frequency(AppHarness.server.requests(), "GET /content/index/" + BOOK));
        File book = new File(app.login.AppContainer.getInstance().getUserProfile().getBundlesDir(), BOOK);
        // The manifest on disk must record the search index of revision 2.
        assertEquals(Integer.valueOf(2), IndexVersion.readManifest(book).searchIndexInfo.revision);
    }

    /** Runs the update check as the system would, after the server published a newer revision of the book. */
    public static void checkFindsANewerRevision() throws java.io.IOException {
        // Unlike the full test, this skips the receiver and job scheduling, runs the check's work
        // directly and idles so the offer reaches the screens.
        Application application = RuntimeEnvironment.getApplication();
        AppHarness.server.publishRevision(BOOK);
        Robolectric.buildService(ContentUpdateCheckService.class).create().get()
                .onHandleWork(ContentUpdateCheckService.createCheckIntent(application, false));
        AppHarness.idle();
    }

    @Test
    public void theHomesDownloadUpdateButtonEndsOnTheUpdateReadyToApply() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(BOOK);
        // main is paused and stopped before the home starts, as when a new screen covers it.
        AppHarness.controllers.get(main).pause().stop();
        BookHomeActivity home = AppHarness.start(BookHomeActivity.class, new Intent(main, BookHomeActivity.class)
                .putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", BOOK));
        checkFindsANewerRevision();
        // not now; then the home's button
        AppHarness.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // After "not now" the home's button offers the update instead.
        TextView button = home.findViewById(R.id.book_title_download_button);
        assertEquals("Download update", button.getText().toString());
        button.performClick();
        // The button's label turns to "Apply update" once the update's download has finished.
        ContentDownloadTest.runServicesUntil(() -> "Apply update".equals(button.getText().toString()));
        assertEquals("Apply update", button.getText().toString());
        assertTrue(String.valueOf(AppHarness.dialogText()).startsWith("Update ready"));
    }

    /**
     * The library cell shows "Update available" after the check, and its menu's update item must
     * bring the book to revision 2.
     */
    @Test
    public void aCellsUpdateBringsTheBookToTheNewRevision() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(BOOK);
        checkFindsANewerRevision();
        ContentDownloadTest.runServicesUntil(main, "Update available");
        ContentDownloadTest.cellMenu(ContentDownloadTest.firstCell(main), R.id.library_item_update);
        Library library = app.login.AppContainer.getInstance().getLibrary();
        ContentDownloadTest.runServicesUntil(() -> library.getCurrentBundleSynced(BOOK).revision == 2
                && library.getDownloadState(library.getGlobalAsset(BOOK)) == 1000);
        assertEquals(BOOK + ".2", library.getCurrentBundleSynced(BOOK).s9id);
        assertTrue(AppHarness.server.requests().toString(), AppHarness.server.requests().contains("GET /bundleparts/" + BOOK + ".2-ga"));
    }
}
