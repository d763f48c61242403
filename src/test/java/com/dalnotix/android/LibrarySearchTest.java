/*
 * Exercises library-wide search, opened from the library's toolbar action, against the fake
 * server. It covers suggestions while typing, results on submit, recent searches for an empty
 * query and their clearing, offline messages with a retry, and opening a book result or a page
 * result. openSearch signs in, waits for the library and follows into
 * MyLibrarySearchResultActivity. Each test then drives the search view with setQuery and idles the
 * main looper so the requests finish.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Library-wide search: suggestions, results, recent searches, offline, opening a result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibrarySearchTest {

    @Test
    public void searchSuggestsFindsRemembersAndClears() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        // The library must have loaded before its search action is used.
        LibraryTest.waitForText(main, "Plant Biology");
        ((android.widget.Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        Activity next = AppHarness.follow(main);
        assertEquals(MyLibrarySearchResultActivity.class, next.getClass());
        MyLibrarySearchResultActivity search = (MyLibrarySearchResultActivity) next;

        // typing: suggestions from the server after the typing pause
        search.searchView.setQuery("pla", false);
        // Suggestions wait for a typing pause; advancing the looper's clock 200 ms lets that pause
        // elapse before idling.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppHarness.idle();
        String typed = AppHarness.text(search);
        assertTrue(typed, typed.contains("plant"));

        // submitting: the matching title
        search.searchView.setQuery("plant", true);
        AppHarness.idle();
        String results = AppHarness.text(search);
        assertTrue(results, results.contains("Plant Biology: A Sample Book"));
        // The request log shows the results came from the server's search endpoint.
        assertTrue(AppHarness.server.requests().toString(), AppHarness.server.requests().contains("GET /librarysearchresults"));

        // an empty query shows the recent searches; the last row clears them
        search.searchView.setQuery("", false);
        AppHarness.idle();
        String recent = AppHarness.text(search);
        assertTrue(recent, recent.contains("plant"));
        // The last adapter row is the clear row; after tapping it the list is empty and the term
        // is gone.
        int last = search.resultsView.getAdapter().getItemCount() - 1;
        search.resultsView.findViewHolderForAdapterPosition(last).itemView.performClick();
        AppHarness.idle();
        assertEquals(0, search.resultsView.getAdapter().getItemCount());
        assertFalse(AppHarness.text(search).contains("plant"));
    }

    /** Signs in and opens the library-wide search from the library's search action. */
    static MyLibrarySearchResultActivity openSearch() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        LibraryTest.waitForText(main, "Plant Biology");
        ((android.widget.Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        return (MyLibrarySearchResultActivity) AppHarness.follow(main);
    }

    @Test
    public void offlineSearchShowsTheOfflineMessageAndTriesAgain() throws Exception {
        MyLibrarySearchResultActivity search = openSearch();
        // typing: no suggestions from the server, the offline toast
        AppHarness.server.failRequests("GET /librarysearchsuggestions", -1);
        search.searchView.setQuery("pla", false);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppHarness.idle();
        assertEquals("You are offline. Connect to the internet to see suggestions.", ShadowToast.getTextOfLatestToast());

        AppHarness.server.failRequests("GET /librarysearchresults", -1);
        search.searchView.setQuery("plant", true);
        AppHarness.idle();
        String offline = AppHarness.text(search);
        assertTrue(offline, offline.contains("You are offline. Connect to the internet to search."));
        assertFalse(offline, offline.contains("Plant Biology: A Sample Book"));

        AppHarness.server.failRequests("GET /librarysearchresults", 0);
        // The retry button runs the search again, which now reaches the server.
        search.findViewById(R.id.try_again_on_new_request).performClick();
        AppHarness.idle();
        String results = AppHarness.text(search);
        assertTrue(results, results.contains("Plant Biology: A Sample Book") && !results.contains("You are offline"));
    }

    @Test
    public void aResultOpensItsBookHome() throws Exception {
        MyLibrarySearchResultActivity search = openSearch();
        search.searchView.setQuery("plant", true);
        AppHarness.idle();
        // Clicks the first row of view type 0, which the test takes as a book row, and stops
        // there.
        for (int i = 0; i < search.resultsView.getAdapter().getItemCount(); i++) {
            if (search.resultsView.getAdapter().getItemViewType(i) == 0) {
                search.resultsView.findViewHolderForAdapterPosition(i).itemView.performClick();
                break;
            }
        }
        AppHarness.idle();
        // not downloaded: the app asks first
        String asked = AppHarness.dialogText();
        assertTrue(asked, asked.contains("Download required"));
        AppHarness.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Activity home = AppHarness.follow(search);
        assertEquals(BookHomeActivity.class, home.getClass());
        // The book home receives the result's bundle history id as an intent extra.
        assertEquals("b00c0000000000000000000000000001", home.getIntent().getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY"));
        String text = LibraryTest.waitForText(home, "Plant Biology");
        assertTrue(text, text.contains("Plant Biology"));
    }

    /** A page result of a downloaded book opens the reader with the searched word in the bold search mark. */
    @Test
    public void aPageResultOpensTheReaderWithTheWordInBold() throws Exception {
        MyLibrarySearchResultActivity search = openSearch();
        // The book is downloaded after the search screen opens but before the query is submitted.
        AppHarness.downloadBook(WebReaderActivityTest.BOOK);
        search.searchView.setQuery("sunlight", true);
        AppHarness.idle();
        int row = 0;
        // Walks the adapter's results to the row for exhibit e1; with no such row, get would throw
        // IndexOutOfBoundsException and fail the test.
        while (!"e1".equals(search.resultsAdapter.results.get(row).exhibitId)) {
            row++;
        }
        search.resultsView.findViewHolderForAdapterPosition(row).itemView.performClick();
        WebReaderActivity reader = (WebReaderActivity) AppHarness.follow(search);
        com.dalnotix.android.view.readercardui.ReaderWebView page =
                (com.dalnotix.android.view.readercardui.ReaderWebView) reader.scrollView.getCurrentReaderView();
        String loaded = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl();
        // The page HTML is fetched through interceptRequest with the URL the view loaded, and it
        // must carry the searched word wrapped in the search mark.
        String html = new String(page.interceptRequest(android.net.Uri.parse(loaded)).getData().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("<mark class=\"s9-searchterm s9-visible s9-boldtext\">sunlight</mark>"));
    }
}
