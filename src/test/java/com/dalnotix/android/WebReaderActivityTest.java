package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.dalnotix.android.view.DisplaySettingsView;
import com.dalnotix.android.view.NoteEditorView;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Reading a chapter of a downloaded book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebReaderActivityTest {
    static final String BOOK = "b00c0000000000000000000000000001";

    /** Signs in, downloads the sample book and opens the exhibit as the book's home screen does. */
    static BaseExhibitActivity openExhibit(String exhibitId) throws Exception {
        return openExhibit("reader@example.com", exhibitId);
    }

    /** The same as the given user (in the axis flavor, after choosing the user's organization). */
    static BaseExhibitActivity openExhibit(String user, String exhibitId) throws Exception {
        AppHarness.signIn(user, "secret1");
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
        assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/b00c0000000000000000000000000001/c0000000000000000000000000000001/e1/e1.html"));
        // the reader's script bridges are attached to the page
        assertEquals(page.jsBridge, Shadows.shadowOf(page).getJavascriptInterface("s9android"));
        assertEquals(page.notesBridge, Shadows.shadowOf(page).getJavascriptInterface("s9notes"));
        // read links name the user's site: a public user, with none, is offered no Share
        android.view.Menu menu = new android.widget.PopupMenu(reader, page).getMenu(); // as the window builds it
        reader.onCreateOptionsMenu(menu);
        reader.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.in_book_share_button).isVisible());
    }

    /** Opened at a note from the notebook, the reader's note editor for a new note holds that note's text, not the opened note's id. */
    @Test
    public void noteEditorOfAReaderOpenedAtANoteHoldsTheNewNote() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(BOOK);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DalnotixApplication.getInstance(app).createContentIntent(app, "e1", null, BOOK);
        intent.putExtra("notationId", "web-1"); // as the notebook opens a note
        WebReaderActivity reader = AppHarness.start(WebReaderActivity.class, intent);
        ReaderWebView page = (ReaderWebView) reader.scrollView.getCurrentReaderView();
        page.getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());

        // Add note on a selection: the page's script saves the note, and the highlight menu's note button opens the editor
        page.setCreatingNote(true);
        page.notesBridge.saveNote("{\"clientId\":\"note-1\",\"startNodeId\":\"p1\",\"startIndex\":4,"
                + "\"text\":\"energy of sunlight\",\"contents\":\"Source of energy\"}", 10, 20, 40);
        AppHarness.idle();
        assertTrue(reader.getActionPopup().isShowing());
        reader.getActionPopup().getContentView().findViewById(R.id.add_tablet_note).performClick();
        AppHarness.idle();
        NoteEditorView editor = (NoteEditorView) reader.getNotePopup().getContentView();
        assertEquals("Source of energy", editor.getEditorContents());
        assertEquals("web-1", reader.getNotationId());
    }

    /**
     * The reader's tools, for a user of site "acme" (read links name the site) on a tablet (where the
     * page number setting shows): share, display settings, the TOC spinner.
     */
    @Test
    @Config(application = AxisTestApplication.class, qualifiers = "large")
    public void sharesJumpsAndChangesDisplaySettings() throws Exception {
        AppHarness.organization("acme");
        WebReaderActivity reader = (WebReaderActivity) openExhibit("leo", "e1");
        ReaderWebView page = (ReaderWebView) reader.scrollView.getCurrentReaderView();

        // display settings: the largest font size (scale 1.3) and page numbers off reach the loaded page's script
        page.getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        Shadows.shadowOf(reader).clickMenuItem(R.id.display_settings_button);
        DisplaySettingsView settings = (DisplaySettingsView) reader.displaySettingsPopup.getContentView();
        assertTrue(reader.displaySettingsPopup.isShowing());
        settings.fontSizeButtons[3].performClick();
        String script = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"font_size\",1.3"));
        assertEquals(4, reader.getSharedPreferences("DisplaySettingsPref", 0).getInt("FontSizeSettingKey", 0));
        settings.pageNumberToggle.performClick();
        script = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"page_numbers\",false"));

        // the chapter's TOC spinner: picking its second exhibit opens that exhibit's page, at the chosen size
        reader.navSpinner.setSelection(2);
        AppHarness.idle();
        assertEquals("e2", reader.currentExhibit.id);
        ReaderWebView second = (ReaderWebView) reader.scrollView.getCurrentReaderView();
        String loaded = Shadows.shadowOf(second).getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("/c0000000000000000000000000000001/e2/e2.html"));
        String html = new String(second.interceptRequest(android.net.Uri.parse(loaded)).getData().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("fontSizeMultiplier:\"1.3\""));

        // share: the chooser carries the link of the page being read (a device has an app that takes shared text)
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.mail";
        target.activityInfo.name = "com.example.mail.Compose";
        Shadows.shadowOf(reader.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        Shadows.shadowOf(reader).clickMenuItem(R.id.in_book_share_button);
        Intent chooser = Shadows.shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.matches("https?://acme\\.[^/]+/a/b/" + BOOK + "/p/e2"));
    }
}
