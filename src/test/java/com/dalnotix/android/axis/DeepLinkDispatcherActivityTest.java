/*
 * Starts DeepLinkDispatcherActivity with the site-style "read/b/<book>/p/<exhibit>" links a
 * browser would hand over, then follows whichever screen it opens. For a book already on the
 * device, that is the reader at the linked exhibit. For a book not yet downloaded, it is a
 * download screen, whose download runs through the content services before the reader opens. For a
 * link with no page into a book whose first unit has no chapters, it is an error dialog. openLink
 * and page are reused by NoticesTest to check where the reader landed.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.library.ContentDownloadTest;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** A link to a book's page opens it, downloading it first where needed (axis flavor, with a site). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkDispatcherActivityTest {
    /**
     * Id of the stub server's sample book, used as given in links and request paths.
     */
    static final String BOOK = "b00c0000000000000000000000000001";

    /** Opens the site's link to the book's exhibit, as the browser hands it to the app. */
    static Activity openLink(String exhibitId) throws ClassNotFoundException {
        // The link names the book and the exhibit. setClass sends it straight to the dispatcher
        // instead of resolving it through intent filters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.read.reader.example/read/b/" + BOOK + "/p/" + exhibitId))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkDispatcherActivity.class);
        DeepLinkDispatcherActivity dispatcher = AppHarness.start(DeepLinkDispatcherActivity.class, link);
        return AppHarness.follow(dispatcher);
    }

    static String page(Activity reader) {
        // The reader's current page view is a ReaderWebView, and the URL last loaded into it shows
        // which chapter and exhibit file is displayed.
        return Shadows.shadowOf((ReaderWebView) ((WebReaderActivity) reader).scrollView.getCurrentReaderView()).getLastLoadedUrl();
    }

    @Test
    public void aLinkOpensTheDownloadedBookAtItsPage() throws Exception {
        AppHarness.organization("acme");
        AppHarness.signIn("leo", "secret1");
        AppHarness.downloadBook(BOOK);
        Activity reader = openLink("e3");
        assertEquals(WebReaderActivity.class, reader.getClass());
        // Exhibit e3 must open as its own HTML file inside its chapter folder of the downloaded
        // content.
        assertTrue(page(reader), page(reader).endsWith("/c0000000000000000000000000000002/e3/e3.html"));
    }

    @Test
    public void aLinkToABookNotDownloadedDownloadsItFirst() throws Exception {
        // Registers 1,000,000 total, free and available blocks for the root path, so the
        // download's free-space check finds room.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        AppHarness.organization("acme");
        AppHarness.signIn("leo", "secret1");
        Activity download = openLink("e3");
        assertEquals(DeepLinkDownloadActivity.class, download.getClass());
        assertTrue(AppHarness.text(download), AppHarness.text(download).contains("Download now"));
        download.findViewById(R.id.stub_exhibit_download_button).performClick();
        // Each round advances the main looper by the screen's open-reader delay and then checks
        // whether the download screen is finishing, which it does once it has handed over to the
        // reader.
        ContentDownloadTest.runServicesUntil(() -> {
            ShadowLooper.idleMainLooper(DeepLinkDownloadActivity.OPEN_READER_DELAY_MILLIS, TimeUnit.MILLISECONDS);
            return download.isFinishing();
        });
        Intent opened;
        // The download screen may start other activities before the reader. This loop discards
        // them until it reaches the WebReaderActivity intent.
        do {
            opened = Shadows.shadowOf(download).getNextStartedActivity();
        } while (opened != null && !WebReaderActivity.class.getName().equals(opened.getComponent().getClassName()));
        Activity reader = AppHarness.start(WebReaderActivity.class, opened);
        assertTrue(page(reader), page(reader).endsWith("/c0000000000000000000000000000002/e3/e3.html"));
        // The download must have fetched the bundle part holding the linked chapter from the stub
        // server.
        assertTrue(AppHarness.server.requests().toString(), AppHarness.server.requests().contains("GET /bundleparts/" + BOOK + ".1-c0000000000000000000000000000002"));
    }

    @Test
    public void aLinkWithoutAPageToABookWhoseFirstUnitHasNoChaptersShowsAnError() throws Exception {
        // a book whose first unit (front matter) holds no chapters; its one chapter is in the next unit
        Path dir = Files.createTempDirectory("content").resolve("b00c0000000000000000000000000002");
        Files.createDirectories(dir.resolve("book/assets"));
        Files.write(dir.resolve("book/assets/toc.s9ml"), ("<toc><metadata><language>en</language></metadata><spine>"
                + "<unit id=\"u0\"><title>Front matter</title></unit>"
                + "<unit id=\"u1\"><title>Living plants</title><chapter id=\"c1\"><title>Leaves</title>"
                + "<exhibit id=\"e1\"><title>Photosynthesis</title></exhibit></chapter></unit></spine></toc>").getBytes(StandardCharsets.UTF_8));
        // The stub server publishes the folder as a new title and returns the book id the link
        // uses.
        String book = AppHarness.server.addTitle(dir.toFile());
        AppHarness.organization("acme");
        AppHarness.signIn("leo", "secret1");
        AppHarness.downloadBook(book);
        // This link ends after the book id with no "/p/<exhibit>" part, so the dispatcher has to
        // pick the page itself.
        AppHarness.start(DeepLinkDispatcherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.read.reader.example/read/b/" + book))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkDispatcherActivity.class));
        // String.valueOf turns a missing dialog into "null", so the assertion fails instead of
        // throwing.
        assertTrue(String.valueOf(AppHarness.dialogText()), String.valueOf(AppHarness.dialogText()).contains("Cannot find exhibit"));
    }
}
