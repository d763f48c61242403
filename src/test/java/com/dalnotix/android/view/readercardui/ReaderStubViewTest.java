/*
 * Robolectric tests of the stub page that the reader shows for a chapter that is not on the
 * device, or that the server marks as not owned. A missing chapter is downloaded from the stub,
 * after which the stub's button opens the chapter in a new reader. The next chapter's stub must
 * follow the last page of a downloaded chapter, and a locked chapter's stub must lead to the
 * store. downloadChapter1 leaves only chapter 1 on the device, and openChapter2 opens exhibit e3
 * of chapter 2.
 */
package com.dalnotix.android.view.readercardui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.library.ContentDownloadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/** A chapter that is not downloaded, or not owned, shows the reader's stub page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderStubViewTest {
    /**
     * The id of the book whose chapters these tests download, open or lock.
     */
    static final String BOOK = "b00c0000000000000000000000000001";

    /** Opens chapter 2's exhibit in the reader, as a link to it does; its page is the stub. */
    static ReaderStubView openChapter2(WebReaderActivity[] reader) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // createContentIntent builds the intent that a link to exhibit e3 of the book produces.
        Intent intent = DalnotixApplication.getInstance(app).createContentIntent(app, "e3", null, BOOK);
        // The reader is handed back through the one-element array, because the method's return
        // value is the stub.
        reader[0] = AppHarness.start(WebReaderActivity.class, intent);
        // The cast fails the test if the current page is anything other than a stub.
        return (ReaderStubView) reader[0].scrollView.getCurrentReaderView();
    }

    /** Signs in and downloads the book's first chapter alone. */
    static void downloadChapter1() throws Exception {
        // Room on the device must be registered before the chapter download, since Robolectric's
        // StatFs reports none otherwise.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        com.dalnotix.android.MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        // Waiting for the title means the library has loaded the book before a chapter of it is
        // requested.
        ContentDownloadTest.runServicesUntil(main, "Plant Biology");
        // The chapter is requested from LibraryManager directly, so only chapter 1's bundle part
        // is fetched.
        app.login.AppContainer.getInstance().getLibraryManager().downloadChapter(main, BOOK, "c0000000000000000000000000000001");
        com.dalnotix.android.library.Library library = app.login.AppContainer.getInstance().getLibrary();
        // Waits until chapter 1's download state reaches 1000.
        ContentDownloadTest.runServicesUntil(() -> library.getDownloadState(library.getChapterObject(BOOK, "c0000000000000000000000000000001")) == 1000);
    }

    /**
     * Chapter 2's stub must name the chapter and offer "Download now". After the download, its
     * button must read "Start reading" and open the chapter's page in a reader.
     */
    @Test
    public void aChapterNotDownloadedIsDownloadedFromItsStub() throws Exception {
        // only the first chapter is on the device
        downloadChapter1();

        WebReaderActivity[] reader = new WebReaderActivity[1];
        ReaderStubView stub = openChapter2(reader);
        assertTrue(stub.messageView.getText().toString(), stub.messageView.getText().toString().contains("Chapter 2: Roots and water"));
        assertEquals("Download now", stub.actionButton.getText().toString());
        stub.actionButton.performClick();
        // contentEquals is used because getText returns a CharSequence, and the label changes only
        // once the download has completed.
        ContentDownloadTest.runServicesUntil(() -> "Start reading".contentEquals(stub.actionButton.getText()));
        assertTrue(AppHarness.server.requests().contains("GET /bundleparts/" + BOOK + ".1-c0000000000000000000000000000002"));

        // the downloaded chapter opens in a reader
        stub.actionButton.performClick();
        AppHarness.idle();
        WebReaderActivity opened = (WebReaderActivity) AppHarness.follow(reader[0]);
        String loaded = Shadows.shadowOf((ReaderWebView) opened.scrollView.getCurrentReaderView()).getLastLoadedUrl();
        // The loaded page must be e3's HTML file in chapter 2's folder.
        assertTrue(loaded, loaded.endsWith("/c0000000000000000000000000000002/e3/e3.html"));
    }

    /** Below the last page of the downloaded chapter comes the next chapter's stub. */
    @Test
    public void theNextChaptersStubFollowsTheLastDownloadedPage() throws Exception {
        downloadChapter1();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DalnotixApplication.getInstance(app).createContentIntent(app, "e2", null, BOOK);
        WebReaderActivity reader = AppHarness.start(WebReaderActivity.class, intent);
        java.util.List<String> pages = new java.util.ArrayList<>();
        // Every adapter item is cast to PageItem, so any other item type would fail the test.
        for (Object item : reader.scrollView.getAdapter().items) {
            pages.add(((WebReaderScrollView.PageItem) item).exhibit.id);
        }
        // e1 and e2 are chapter 1's pages, and e3 is the stub of chapter 2 that follows them.
        assertEquals("[e1, e2, e3]", pages.toString());
    }

    @Test
    public void aChapterNotOwnedOffersTheStore() throws Exception {
        // The server is set to treat chapter 2 as not owned before the book downloads, so its stub
        // offers the store instead of a download.
        AppHarness.server.lockChapters(BOOK, "c0000000000000000000000000000002");
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(BOOK);
        ReaderStubView stub = openChapter2(new WebReaderActivity[1]);
        assertEquals("View in store", stub.actionButton.getText().toString());
        stub.actionButton.performClick();
        AppHarness.idle();
        String dialog = AppHarness.dialogText();
        assertTrue(dialog, dialog.contains("This content is part of Plant Biology and is not included in this book."));
        // Tapping the store button must have fetched the book's store entry from the server.
        assertTrue(AppHarness.server.requests().toString(),
                AppHarness.server.requests().contains("GET /storeentries/bh-" + BOOK));
    }
}
