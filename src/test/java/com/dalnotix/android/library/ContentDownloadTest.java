/*
 * Robolectric tests that drive the app from sign-in through downloading a whole book, single
 * chapters, a resumed partial file, and a cancel and remove. Each test checks the screen text, the
 * fake server's request log, the library's download states, the posted notifications and the files
 * on disk. Services that the app starts are not run by Robolectric itself, so runServicesUntil
 * passes every started ContentDownloadService intent to one shared ServiceController and idles
 * between rounds until a condition holds. The view helpers firstCell, inRowWith and cellMenu, and
 * the static runServicesUntil, are also called by the other test classes here.
 */
package com.dalnotix.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Download a book from the library, then open its book home; download one chapter
 * from the book's home (with its notification); cancel a download and remove a book.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentDownloadTest {

    /** The library cell of the first title. */
    static LibraryItemView firstCell(Activity main) {
        // Only cells that the RecyclerView has laid out are its children, so this finds the first
        // attached LibraryItemView in child order and skips children of any other type.
        RecyclerView grid = main.findViewById(R.id.bundleTitleGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof LibraryItemView) {
                return (LibraryItemView) grid.getChildAt(i);
            }
        }
        // The screen's whole text goes into the message so a failed lookup shows what the library
        // displayed instead.
        throw new AssertionError("no title in the library: " + AppHarness.text(main));
    }

    /** The running download service: the platform keeps one while it has downloads pending. */
    static ServiceController<ContentDownloadService> service;

    /** Runs the services the app started, as the platform would, until the screen shows the text. */
    public static String runServicesUntil(Activity screen, String wanted) {
        // The loop can end after its round limit without the text appearing, so this returns the
        // current text either way and leaves the assertion to the caller.
        runServicesUntil(() -> AppHarness.text(screen).contains(wanted));
        return AppHarness.text(screen);
    }

    /** Runs the services the app started, as the platform would, until done. */
    public static void runServicesUntil(BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        // i caps the rounds, and id numbers each onStartCommand call, starting again at 1 on every
        // call of this method.
        int i = 0, id = 0;
        do {
            Intent started;
            // Drains every queued startService intent before idling, so commands issued in one
            // round are all delivered together; intents for other services are taken off the queue
            // and ignored.
            while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
                // A null component means an implicit intent, which this harness does not route to
                // any service.
                if (started.getComponent() != null
                        && ContentDownloadService.class.getName().equals(started.getComponent().getClassName())) {
                    // A new service is built when none exists, when the stored one belongs to an
                    // earlier test's Application (the static field outlives it), or when it has no
                    // pending downloads left. This models the platform starting a fresh service
                    // once the old one has gone idle.
                    if (service == null || service.get().getApplication() != app || service.get().pendingDownloads.isEmpty()) {
                        // Only a service of the current Application is destroyed; one left over
                        // from an earlier test is simply replaced.
                        if (service != null && service.get().getApplication() == app) {
                            service.destroy();
                        }
                        // create() runs onCreate, and the same intent is then delivered below as
                        // the first command.
                        service = Robolectric.buildService(ContentDownloadService.class, started).create();
                    }
                    // Each intent reaches onStartCommand with flags 0 and a start id one higher
                    // than the last, so the service sees distinct start ids within the call.
                    service.withIntent(started).startCommand(0, ++id);
                }
            }
            // Idling lets the work posted by the commands run before the condition is checked, and
            // it may cause more services to be started for the next round.
            AppHarness.idle();
        } while (++i < 80 && !done.getAsBoolean());
    }

    /**
     * Signs in, then clicks the first library cell twice. The first click downloads the book and
     * the second opens BookHomeActivity, which must show the book's title and a chapter heading.
     */
    @Test
    public void downloadedBookOpensItsHome() throws Exception {
        // the device's storage has room (Robolectric's StatFs reports none unless told)
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        // The "Tap to download" label means the library has listed the title and it is not on the
        // device yet.
        runServicesUntil(main, "Tap to download");
        firstCell(main).performClick();
        String text = runServicesUntil(main, "Downloaded");
        // The server's request log is added to the message so a failed download shows what was
        // fetched.
        assertTrue(text + AppHarness.server.requests(), text.contains("Downloaded"));
        // The download must have requested this bundle part of revision 1 of the book.
        assertTrue(AppHarness.server.requests().toString(),
                AppHarness.server.requests().contains("GET /bundleparts/b00c0000000000000000000000000001.1-ga"));

        // the downloaded book opens its home with title and table of contents
        firstCell(main).performClick();
        // Idling lets the click's activity start happen before follow looks for the screen that
        // main opened.
        AppHarness.idle();
        Activity home = AppHarness.follow(main);
        assertNotNull(home);
        assertEquals(BookHomeActivity.class, home.getClass());
        String homeText = AppHarness.text(home);
        assertTrue(homeText, homeText.contains("Plant Biology"));
        assertTrue(homeText, homeText.contains("Leaves and light"));
    }

    /** The view with this id in the row (a parent of it) that shows the text. */
    static View inRowWith(View view, String text, int id) {
        // Searches depth first for a TextView whose whole text equals the given text, not one that
        // merely contains it. For example, the text "Leaves and light" finds that chapter's title
        // view. From its parent upward, the first ancestor whose subtree holds a view with the id
        // returns that view, which is the button of that row.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // The climb stops at the first parent that is not a View, which is the top of the
            // hierarchy.
            for (ViewParent row = view.getParent(); row instanceof View; row = row.getParent()) {
                View found = ((View) row).findViewById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Children are searched in order, so the first match in pre-order wins when several rows
        // show the same text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = inRowWith(((ViewGroup) view).getChildAt(i), text, id);
            if (found != null) {
                return found;
            }
        }
        // Returns null when nothing matches; callers click the result directly, so a missing row
        // fails the test with a NullPointerException.
        return null;
    }

    /**
     * Starts from the home with only "Roots and water" downloaded, then downloads "Leaves and
     * light" from its row and checks the notification posted for the book.
     */
    @Test
    public void oneChapterDownloadsFromTheBookHomeWithItsNotification() throws Exception {
        BookHomeActivity home = homeWithRootsAndWaterDownloaded();
        Library library = app.login.AppContainer.getInstance().getLibrary();

        // Chapter c...02 is the one the helper downloaded, so only it must have reached state
        // 1000, and chapter c...01 must not.
        assertEquals(1000, library.getDownloadState(library.getChapterObject("b00c0000000000000000000000000001", "c0000000000000000000000000000002")));
        assertTrue(1000 != library.getDownloadState(library.getChapterObject("b00c0000000000000000000000000001", "c0000000000000000000000000000001")));
        List<String> requests = AppHarness.server.requests();
        // Only the downloaded chapter's bundle part may have been fetched so far.
        assertTrue(requests.toString(), requests.contains("GET /bundleparts/b00c0000000000000000000000000001.1-c0000000000000000000000000000002")
                && !requests.contains("GET /bundleparts/b00c0000000000000000000000000001.1-c0000000000000000000000000000001"));
        // the book's home now shows its table of contents, where the other chapter downloads from its row
        assertTrue(AppHarness.text(home), AppHarness.text(home).contains("How roots drink"));
        inRowWith(home.getWindow().getDecorView(), "Leaves and light", R.id.omni_view).performClick();
        // Waits on the library state rather than on screen text, because the row does not need to
        // change visibly.
        runServicesUntil(() -> library.getDownloadState(library.getChapterObject("b00c0000000000000000000000000001", "c0000000000000000000000000000001")) == 1000);
        assertTrue(AppHarness.server.requests().toString(),
                AppHarness.server.requests().contains("GET /bundleparts/b00c0000000000000000000000000001.1-c0000000000000000000000000000001"));
        // the book's notification
        ShadowNotificationManager notifications = Shadows.shadowOf(home.getSystemService(NotificationManager.class));
        Notification shown = null;
        // The notification can be posted a few idles after the download ends, so this polls for up
        // to 40 idles. Its id is the String.hashCode of the book id.
        for (int i = 0; i < 40 && shown == null; i++) {
            AppHarness.idle();
            shown = notifications.getNotification("b00c0000000000000000000000000001".hashCode());
        }
        assertNotNull(shown);
        // The extras are compared as a string so the book's title can be found in any of the
        // notification's fields.
        assertTrue(String.valueOf(shown.extras), String.valueOf(shown.extras).contains("Plant Biology"));
    }

    /**
     * Writes the first 40 bytes of the cover to a file, then downloads the cover with append on.
     * The result must equal the whole cover byte for byte.
     */
    @Test
    public void aPartialFileWithoutChecksumResumesWhereItStopped() throws Exception {
        // a download without a checksum (as the search index's) that stopped after 40 bytes
        File cover = new File(System.getProperty("user.dir"), "stubs/content/b00c0000000000000000000000000001/cover.png");
        byte[] whole = Files.readAllBytes(cover.toPath());
        File partial = new File(RuntimeEnvironment.getApplication().getCacheDir(), "partial");
        // Arrays.copyOf keeps just the first 40 bytes, which is the state a download cut off at
        // that point leaves behind.
        Files.write(partial.toPath(), Arrays.copyOf(whole, 40));
        com.dalnotix.commons.FileDownloadRequest request = new com.dalnotix.commons.FileDownloadRequest(
                new URL(AppHarness.server.url() + "/files/b00c0000000000000000000000000001-cover"), partial,
                new com.dalnotix.commons.FileDownloadRequest.DownloadListener() {
                    // An HTTP error or failure reported to the listener is raised as an
                    // AssertionError from inside the callback, so a failed request fails the test.
                    public void onHttpError(int httpStatusCode) { throw new AssertionError(httpStatusCode); }
                    public void onSuccess() { }
                    public void onProgress(long bytesSoFar, long totalBytes) { }
                    public void onFailure(Exception exception) { throw new AssertionError(exception); }
                });
        // Append mode makes the request continue the partial file instead of rewriting it.
        request.setAppend(true);
        request.call();
        // The comparison right after call() relies on the download having finished when call()
        // returns.
        assertTrue(Arrays.equals(whole, Files.readAllBytes(partial.toPath())));
    }

    /**
     * With the network gone, the download of "Leaves and light" must wait, and it must get its own
     * notification that names the chapter.
     */
    @Test
    public void aWaitingChapterDownloadShowsItsOwnNotification() throws Exception {
        BookHomeActivity home = homeWithRootsAndWaterDownloaded();

        // offline, the other chapter's download waits, and its notification says so
        Shadows.shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        inRowWith(home.getWindow().getDecorView(), "Leaves and light", R.id.omni_view).performClick();
        ShadowNotificationManager notifications = Shadows.shadowOf(home.getSystemService(NotificationManager.class));
        // The id is the String.hashCode of the book id and chapter id joined by a hyphen, so it
        // differs from the book-level id used in the notification test above.
        int id = "b00c0000000000000000000000000001-c0000000000000000000000000000001".hashCode();
        // The round limit can end the loop with no notification, which assertNotNull then catches.
        runServicesUntil(() -> notifications.getNotification(id) != null);
        Notification shown = notifications.getNotification(id);
        assertNotNull(shown);
        assertTrue(String.valueOf(shown.extras), String.valueOf(shown.extras).contains("Leaves and light"));
    }

    /** Signs in and, from Plant Biology's home, downloads its chapter "Roots and water". */
    static BookHomeActivity homeWithRootsAndWaterDownloaded() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        runServicesUntil(main, "Plant Biology");
        // Room on the device is registered before the chapter's download starts, since the home's
        // download goes through the storage check.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        // The extra under this key names the book whose home is opened.
        Intent open = new Intent(main, BookHomeActivity.class)
                .putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", "b00c0000000000000000000000000001");
        BookHomeActivity home = AppHarness.start(BookHomeActivity.class, open);
        // Clicking the omni_view of the "Roots and water" row starts that chapter's download.
        inRowWith(home.getWindow().getDecorView(), "Roots and water", R.id.omni_view).performClick();
        // "How roots drink" appears on the home once the chapter has been downloaded.
        runServicesUntil(home, "How roots drink");
        return home;
    }

    /** Chooses an item of a library cell's long-tap menu. */
    static void cellMenu(LibraryItemView cell, int item) {
        // The long click opens the cell's popup menu, and ShadowPopupMenu records it as the latest
        // one.
        cell.handleLongClick();
        // Fails if the item is missing (findItem returns null) or hidden, so a test never triggers
        // an item the user could not see.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item).isVisible());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // The menu action's effects run during this idle, before the caller checks the screen.
        AppHarness.idle();
    }

    /**
     * First removes a book whose download is still queued offline, then removes a book after its
     * download has finished.
     */
    @Test
    public void aDownloadIsCancelledAndABookRemoved() throws Exception {
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        runServicesUntil(main, "Tap to download");
        Library library = app.login.AppContainer.getInstance().getLibrary();

        // started while offline (queued, waiting for the network), then removed: the download is cancelled
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = Shadows.shadowOf(connectivity);
        // With no active network the download is queued rather than started, which the
        // "Downloading" label shows.
        network.setActiveNetworkInfo(null);
        firstCell(main).performClick();
        runServicesUntil(main, "Downloading");
        cellMenu(firstCell(main), R.id.library_item_remove);
        String text = runServicesUntil(main, "Tap to download");
        network.setActiveNetworkInfo(online);
        assertTrue(text, text.contains("Tap to download"));
        // Removing the book must also have dropped its queued download from the library.
        assertTrue(!library.hasQueuedDownloads());

        // downloaded, then removed: the book's files go and the cell offers the download again
        firstCell(main).performClick();
        runServicesUntil(main, "Downloaded");
        // The book's files live in a folder named by its id under the user profile's bundles
        // directory.
        File book = new File(app.login.AppContainer.getInstance().getUserProfile().getBundlesDir(), "b00c0000000000000000000000000001");
        assertTrue(book.isDirectory());
        cellMenu(firstCell(main), R.id.library_item_remove);
        text = runServicesUntil(main, "Tap to download");
        assertTrue(text, text.contains("Tap to download"));
        // Removal must delete that folder, not just reset the cell's label.
        assertTrue(!book.exists());
    }
}
