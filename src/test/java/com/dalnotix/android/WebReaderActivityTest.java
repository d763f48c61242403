package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalnotix.android.view.readercardui.ReaderWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Job 15: reading a chapter of a downloaded book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebReaderActivityTest {
    static final String BOOK = "9780000000001";

    /** Signs in, downloads the sample book and opens the exhibit as the book's home screen does. */
    static BaseExhibitActivity openExhibit(String exhibitId) throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(BOOK);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DalnotixApplication.getInstance(app).createContentIntent(app, exhibitId, null, BOOK);
        Class<? extends BaseExhibitActivity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(BaseExhibitActivity.class);
        return AppHarness.start(type, intent);
    }

    @Test
    public void readsAChapter() throws Exception {
        WebReaderActivity reader = (WebReaderActivity) openExhibit("e1");
        String text = AppHarness.text(reader);
        // the exhibit's page, its chapter's table of contents and the previews of the chapters around it
        assertTrue(text, text.contains("Section 1.1: Photosynthesis"));
        assertTrue(text, text.contains("Next chapter\nChapter 2: Roots and water"));
        ReaderWebView page = (ReaderWebView) reader.scrollView.getCurrentReaderView();
        assertNotNull(page);
        String loaded = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/9780000000001/c1/e1/e1.html"));
        // the reader's script bridges are attached to the page
        assertEquals(page.jsBridge, Shadows.shadowOf(page).getJavascriptInterface("s9android"));
        assertEquals(page.notesBridge, Shadows.shadowOf(page).getJavascriptInterface("s9notes"));
    }
}
