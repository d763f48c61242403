/*
 * Signs in, downloads the shared sample book and opens its home screen, checking the title,
 * author, table of contents and cover, and that the cover was fetched from the server. It then
 * follows the reading button and a contents row into the reader, comparing the page URL that
 * reader loaded. A second visit to the home screen must offer "Continue reading" at the exhibit
 * opened last.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.android.view.readercardui.ReaderWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import app.book.navigation.BookNavigator;

/** A downloaded book's home: title, author, cover, table of contents, start and continue reading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookHomeActivityTest {
    static final String BOOK = WebReaderActivityTest.BOOK;

    /** Opens the book's home as the library's cell does. */
    static BookHomeActivity openHome() {
        // The book is identified only by the history id extra. FLAG_ACTIVITY_CLEAR_TOP lets a
        // second call reuse the launch path the library uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookHomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", BOOK);
        return AppHarness.start(BookHomeActivity.class, intent);
    }

    /** The exhibit's page that a reader opened from the given screen loaded. */
    static String readerPage(android.app.Activity from) throws ClassNotFoundException {
        WebReaderActivity reader = (WebReaderActivity) AppHarness.follow(from);
        assertNotNull(reader);
        // The URL ends in a chapter id and an exhibit id, e.g. /c…1/e1/e1.html for the book's
        // first exhibit.
        return Shadows.shadowOf((ReaderWebView) reader.scrollView.getCurrentReaderView()).getLastLoadedUrl();
    }

    @Test
    public void showsTheBookAndContinuesWhereReadingStopped() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(BOOK);
        BookHomeActivity home = openHome();
        String text = AppHarness.text(home);
        assertTrue(text, text.contains("Plant Biology: A Sample Book"));
        assertTrue(text, text.contains("A. Gardener. Published by Sample Press"));
        assertTrue(text, text.contains("Leaves and light") && text.contains("Photosynthesis") && text.contains("Roots and water"));
        assertNotNull(((ImageView) home.findViewById(R.id.book_home_title_thumb)).getDrawable());
        assertTrue(AppHarness.server.requests().toString(),
                AppHarness.server.requests().contains("GET /files/" + BOOK + "-cover"));

        // nothing read yet: the button starts at the book's first exhibit
        TextView button = home.findViewById(R.id.book_title_download_button);
        // Nothing has been read yet, so the label is "Start reading" and the first exhibit, e1 in
        // chapter 1, opens.
        assertEquals("Start reading", button.getText().toString());
        button.performClick();
        assertTrue(readerPage(home).endsWith("/c0000000000000000000000000000001/e1/e1.html"));

        // the table of contents opens chapter 2
        TocOutlineFragment toc = (TocOutlineFragment) home.outlineFragment;
        int row = 0;
        // Scans the outline rows until it finds the exhibit item with id e3. No bound is checked,
        // so an absent row ends in an index exception.
        while (!(toc.rows.get(row) instanceof BookNavigator.ExhibitItem && "e3".equals(((BookNavigator.ExhibitItem) toc.rows.get(row)).id))) {
            row++;
        }
        // ListView positions count header views but the rows list does not, so the header count is
        // added to get e3's position.
        toc.listView.performItemClick(null, toc.listView.getHeaderViewsCount() + row, row);
        assertTrue(readerPage(home).endsWith("/c0000000000000000000000000000002/e3/e3.html"));

        // back on the book's home later: continue opens the reader at chapter 2
        home = openHome();
        button = home.findViewById(R.id.book_title_download_button);
        // The reader last opened e3, so the label becomes "Continue reading" and the button
        // reopens e3 rather than e1.
        assertEquals("Continue reading", button.getText().toString());
        button.performClick();
        assertTrue(readerPage(home).endsWith("/c0000000000000000000000000000002/e3/e3.html"));
    }
}
