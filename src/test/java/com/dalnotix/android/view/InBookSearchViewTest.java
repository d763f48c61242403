package com.dalnotix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.FiguresTest;
import com.dalnotix.android.R;
import com.dalnotix.android.WebReaderActivity;

import app.library.util.SearchIndexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Searching a downloaded book from its reader: suggestions, results, sorting, glossary and pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InBookSearchViewTest {

    /** The rows of the search list as the user reads them (the Lucene index marks matches in HTML). */
    static List<String> rows(InBookSearchView search) {
        List<String> rows = new ArrayList<>();
        for (Object item : ((InBookSearchView.BaseSearchAdapter) search.listView.getAdapter()).items) {
            rows.add(android.text.Html.fromHtml(item instanceof InBookSearchView.SearchResultItem
                    ? ((InBookSearchView.SearchResultItem) item).getTitleText(search.getResources())
                    : item instanceof InBookSearchView.GlossaryItem
                    ? ((InBookSearchView.GlossaryItem) item).getText() + ": " + ((InBookSearchView.GlossaryItem) item).glossaryEntry.definition
                    : item instanceof com.dalnotix.android.content.SearchIndex.PageLocation
                    ? "page " + ((com.dalnotix.android.content.SearchIndex.PageLocation) item).bpId
                    : item.toString()).toString());
        }
        return rows;
    }

    /** Taps the first row whose text contains the given text. */
    static void tapRow(InBookSearchView search, String text) {
        // Suggestions and results come from a background executor: wait a little for the row.
        for (int tries = 0; tries < 40; tries++) {
            List<String> rows = rows(search);
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).contains(text)) {
                    search.listView.performItemClick(null, i, i);
                    AppHarness.idle();
                    return;
                }
            }
            AppHarness.idle();
        }
        throw new AssertionError("no row " + text + " in " + rows(search));
    }

    /** The exhibit that the reader opened last. */
    static String opened(WebReaderActivity reader) {
        Intent next = Shadows.shadowOf(reader).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("exhibitId");
    }

    @Test
    public void searchesTheBook() throws Throwable {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook("b00c0000000000000000000000000001");
        File book = new File(app.login.AppContainer.getInstance().getUserProfile().getBundlesDir(), "b00c0000000000000000000000000001");
        assertTrue(SearchIndexUtils.hasManifest(book)); // the book's Lucene index came with it
        WebReaderActivity reader = (WebReaderActivity) FiguresTest.open("e1");
        Shadows.shadowOf(reader).clickMenuItem(R.id.in_book_search_button);
        AppHarness.idle();
        InBookSearchView search = reader.inBookSearchView;
        assertTrue(reader.inBookSearchPopup.isShowing());
        assertTrue(SearchIndexUtils.hasManifest(book) && search.useFullSearch); // kept by the reader, and searched

        // typing suggests phrases of the book's index; a suggestion searches
        search.searchEditText.setText("chlo");
        AppHarness.idle();
        tapRow(search, "keyword:chlorophyll");
        List<String> rows = rows(search);
        assertTrue(rows.toString(), rows.contains("chlorophyll: The green pigment of plants.") && rows.contains("Section 1.2: Chlorophyll"));

        // a word of three chapters, sorted by book order (chapter headings) and by type
        search.setQueryAndSearch("water");
        AppHarness.idle();
        search.sortIcon.performClick();
        search.contentOrderButton.performClick();
        AppHarness.idle();
        rows = rows(search);
        assertTrue(rows.toString(), rows.indexOf("title:Living plants - Leaves and light") < rows.indexOf("title:Living plants - Roots and water")
                && rows.indexOf("title:Living plants - Roots and water") < rows.indexOf("title:Living plants - Figures and media")
                && rows.indexOf("title:Living plants - Leaves and light") >= 0);
        search.typeButton.performClick();
        AppHarness.idle();
        rows = rows(search);
        assertTrue(rows.toString(), rows.indexOf("Figure 3.2: Layers of a leaf") < rows.indexOf("Section 2.1: How roots drink")
                && rows.contains("title:Reading"));

        // a result opens its exhibit
        tapRow(search, "Section 2.1: How roots drink");
        assertEquals("e3", opened(reader));

        // the glossary of the book's index: its terms, and a term's definition
        search.clearSearch();
        AppHarness.idle();
        tapRow(search, "viewGlossary:");
        tapRow(search, "stoma");
        assertTrue(rows(search).toString(), rows(search).contains("stoma: A pore in the surface of a leaf that lets gases in and out."));

        // a page number offers to jump to that page's exhibit
        search.clearSearch();
        search.searchEditText.setText("2");
        AppHarness.idle();
        tapRow(search, "page e2");
        assertEquals("e2", opened(reader));
    }
}
