package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Notation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.graph.GraphDatabase;
import app.graph.GraphTask;
import app.login.AppContainer;
import app.login.BaseNotebookAdapter;
import app.login.ExhibitSectionAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Notes and highlights made in the reader, synced with the server and listed in the notebook. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotebookActivityTest {
    static final String BOOK = WebReaderActivityTest.BOOK;

    /** The user's notation with this client id on the server, once its field has the value (else as it is). */
    static JsonObject waitFor(String userId, String clientId, String field, String value) {
        JsonObject found = null;
        for (int i = 0; i < 40; i++) {
            for (JsonElement n : AppHarness.server.notations(userId)) {
                if (clientId.equals(n.getAsJsonObject().get("clientId").getAsString())) {
                    found = n.getAsJsonObject();
                }
            }
            if (found != null && found.has(field) && value.equals(found.get(field).getAsString())) {
                break;
            }
            AppHarness.idle();
        }
        assertNotNull("no notation " + clientId + " on the server", found);
        return found;
    }

    /** The notebook's row view of the note with this client id. */
    static NotebookEntryView entry(View view, String clientId) {
        if (view instanceof NotebookEntryView && ((NotebookEntryView) view).getNote() != null
                && clientId.equals(((NotebookEntryView) view).getNote().clientId)) {
            return (NotebookEntryView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NotebookEntryView found = entry(((ViewGroup) view).getChildAt(i), clientId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void makesEditsAndRemovesANoteAndListsNotesInTheNotebook() throws Exception {
        String user = AppHarness.server.userId("reader@example.com");
        double now = System.currentTimeMillis() / 1000.0;
        // a note made on the web, on the second page: the reader pulls it
        JsonObject web = new JsonObject();
        web.addProperty("clientId", "web-1");
        web.addProperty("bundleHistoryId", BOOK);
        web.addProperty("exhibitId", "e2");
        web.addProperty("text", "green pigment");
        web.addProperty("contents", "Noted on the web");
        web.addProperty("displayDate", now);
        AppHarness.server.addNotation(user, web);

        WebReaderActivity reader = (WebReaderActivity) WebReaderActivityTest.openExhibit("e1");
        ReaderWebView page = (ReaderWebView) reader.scrollView.getCurrentReaderView();

        // select text: the selection bar holds the highlight menu, and its Add note asks the page's script for a note
        page.getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        ActionMode selection = page.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        }, ActionMode.TYPE_FLOATING);
        Menu bar = selection.getMenu();
        assertEquals(3, bar.size());
        assertFalse(bar.findItem(R.id.menu_feedBack).isVisible());
        assertTrue(bar.performIdentifierAction(R.id.menu_add_note, 0));
        String script = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script != null && script.contains("add_note"));

        // the page's script hands the note to the notes bridge; then it is edited
        page.notesBridge.saveNote("{\"clientId\":\"note-1\",\"startNodeId\":\"p1\",\"startIndex\":4,"
                + "\"text\":\"energy of sunlight\",\"contents\":\"Source of energy\",\"displayDate\":" + (now - 86400) + "}", 0, 0, 0);
        AppHarness.idle();
        JsonObject made = waitFor(user, "note-1", "contents", "Source of energy");
        assertEquals(String.valueOf(made), "e1", made.get("exhibitId").getAsString());
        page.notesBridge.saveNote("{\"clientId\":\"note-1\",\"startNodeId\":\"p1\",\"startIndex\":4,"
                + "\"text\":\"energy of sunlight\",\"contents\":\"The sun's energy\",\"displayDate\":" + (now - 86400) + "}", 0, 0, 0);
        AppHarness.idle();
        assertEquals("The sun's energy", waitFor(user, "note-1", "contents", "The sun's energy").get("contents").getAsString());

        // the notebook lists both notes: by exhibit (book order), then by date (newest first)
        Shadows.shadowOf(reader).clickMenuItem(R.id.notebook_button);
        Activity notebook = AppHarness.follow(reader);
        assertTrue(String.valueOf(notebook), notebook instanceof NotebookActivity);
        String byExhibit = AppHarness.text(notebook);
        assertTrue(byExhibit, byExhibit.indexOf("The sun's energy") >= 0
                && byExhibit.indexOf("The sun's energy") < byExhibit.indexOf("Noted on the web"));
        Spinner sort = notebook.findViewById(R.id.notebook_sort_spinner);
        for (int i = 0; i < sort.getCount(); i++) {
            if (notebook.getString(R.string.notebook_sort_by_date).equals(sort.getItemAtPosition(i).toString())) {
                sort.setSelection(i);
            }
        }
        AppHarness.idle();
        String byDate = AppHarness.text(notebook);
        assertTrue(byDate, byDate.indexOf("Noted on the web") >= 0
                && byDate.indexOf("Noted on the web") < byDate.indexOf("The sun's energy"));

        // opening the web note opens its page in the reader
        assertTrue(entry(notebook.findViewById(R.id.notebook_listview), "web-1").performClick());
        Intent opened;
        do {
            opened = Shadows.shadowOf(notebook).getNextStartedActivity();
        } while (opened != null && !WebReaderActivity.class.getName().equals(opened.getComponent().getClassName()));
        assertNotNull(opened);
        assertEquals("e2", opened.getStringExtra("exhibitId"));
        assertEquals("web-1", opened.getStringExtra("notationId"));

        // remove the note in the reader: it is gone from the server too
        page.notesBridge.removeNote("note-1");
        AppHarness.idle();
        assertEquals("false", waitFor(user, "note-1", "active", "false").get("active").getAsString());
    }

    /** The notebook list's data changes only on the UI thread: on its load, and when a note is saved on the store's thread. */
    @Test
    public void notebookListChangesOnTheUiThread() throws Exception {
        WebReaderActivity reader = (WebReaderActivity) WebReaderActivityTest.openExhibit("e1");
        ReaderWebView page = (ReaderWebView) reader.scrollView.getCurrentReaderView();
        page.notesBridge.saveNote("{\"clientId\":\"note-1\",\"startNodeId\":\"p1\",\"startIndex\":4,"
                + "\"text\":\"energy of sunlight\",\"contents\":\"Source of energy\"}", 0, 0, 0);
        AppHarness.idle();
        Shadows.shadowOf(reader).clickMenuItem(R.id.notebook_button);
        NotebookActivity notebook = (NotebookActivity) AppHarness.follow(reader);
        BaseNotebookAdapter shown = (BaseNotebookAdapter) ((ListView) notebook.findViewById(R.id.notebook_listview)).getAdapter();
        assertNotNull(shown.findNotation("note-1"));

        // a load, as the notebook starts one: its background work done, the list's items change once the UI thread runs
        BaseNotebookAdapter loading = new ExhibitSectionAdapter(notebook, new ArrayList<>(shown.notations),
                notebook.getLibrary().getContentAccessor());
        loading.loadTask.get(20, TimeUnit.SECONDS);
        assertEquals(0, loading.getCount());
        AppHarness.idle();
        assertEquals(shown.getCount(), loading.getCount());

        // a note saved while the notebook shows: the store tells it on the store's thread
        NotationStore store = AppContainer.getInstance().getNotationStore();
        Notation note = new Notation();
        note.clientId = "note-2";
        note.bundleHistoryId = BOOK;
        note.exhibitId = "e1";
        note.contents = "Made meanwhile";
        store.saveNotation(note);
        store.database.submitTransaction(new GraphTask() {
            public void perform(GraphDatabase graph, GraphDatabase.Editor editor) { }
        }).get(20, TimeUnit.SECONDS);
        assertNull(shown.findNotation("note-2"));
        AppHarness.idle();
        assertNotNull(shown.findNotation("note-2"));
    }
}
