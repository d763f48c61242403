package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Cso;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.cso.store.CsoType;
import app.login.AppContainer;

/** Custom sync objects (bookmarks, forms) synced with /csos, and the form conflict dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CsoSyncTest {
    static final String BOOK = WebReaderActivityTest.BOOK;

    /** The user's CSO of this type and sub-object on the server, once its field has the value (else as it is). */
    static JsonObject onServer(String userId, String type, String objectId, String field, String value) {
        JsonObject found = null;
        for (int i = 0; i < 40; i++) {
            for (JsonElement e : AppHarness.server.csos(userId)) {
                JsonObject c = e.getAsJsonObject();
                if (type.equals(c.get("csoType").getAsString()) && objectId.equals(c.get("objectId").getAsString())) {
                    found = c;
                }
            }
            if (found != null && String.valueOf(found.get(field)).contains(value)) {
                break;
            }
            AppHarness.idle();
        }
        return found;
    }

    /** The form "form1" of page e1 with this answer, as the page or another device saves it. */
    static JsonObject form(String answer, double clientUpdateDate) {
        JsonObject form = new JsonObject();
        form.addProperty("csoType", CsoType.FORM.getName());
        form.addProperty("env", CsoType.FORM.getScope().getEnvironment());
        form.addProperty("rootId", BOOK);
        form.addProperty("objectId", "e1");
        form.addProperty("subObjectId", "form1");
        JsonObject data = new JsonObject();
        data.addProperty("answer", answer);
        form.add("data", data);
        form.addProperty("clientUpdateDate", clientUpdateDate);
        return form;
    }

    static String localAnswer() {
        for (Cso c : AppContainer.getInstance().getCsoStoreManager().getCso(CsoType.FORM).retrieveAll(BOOK, "e1")) {
            if ("form1".equals(c.subObjectId)) {
                return String.valueOf(c.data.get("answer"));
            }
        }
        return null;
    }

    /** The label of a button of the dialog shown last. */
    static String button(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return String.valueOf(dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).getText()
                : ((android.app.AlertDialog) dialog).getButton(which).getText());
    }

    /** Another device changed the form; coming back to the reader syncs and shows the conflict dialog. */
    static void conflict(ActivityController<WebReaderActivity> controller, String user, String answer, double at) {
        AppHarness.server.saveCso(user, form(answer, at));
        controller.pause().resume();
        String dialog = null;
        for (int i = 0; i < 20 && dialog == null; i++) {
            AppHarness.idle();
            dialog = AppHarness.dialogText();
        }
        assertNotNull(dialog);
        assertTrue(dialog, dialog.contains("Form changed elsewhere"));
    }

    @Test
    public void syncsBookmarksAndFormsAndResolvesAFormConflict() throws Exception {
        String user = AppHarness.server.userId("reader@example.com");
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(BOOK);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DalnotixApplication.getInstance(app).createContentIntent(app, "e1", null, BOOK);
        ActivityController<WebReaderActivity> controller = Robolectric.buildActivity(WebReaderActivity.class, intent).setup();
        AppHarness.idle();
        WebReaderActivity reader = controller.get();

        // a bookmark on the page is stored and pushed
        Shadows.shadowOf(reader).clickMenuItem(R.id.menu_dev_add_bookmark);
        AppHarness.idle();
        assertTrue(reader.hasBookmark());
        JsonObject bookmark = onServer(user, CsoType.BOOKMARK.getName(), "e1", "active", "true");
        assertNotNull(bookmark);
        assertEquals(BOOK, bookmark.get("rootId").getAsString());

        // the page's changed form is stored and pushed (sent as reader.js sends it: without book and page ids)
        double now = System.currentTimeMillis() / 1000.0;
        JsonObject mine = form("mine", now);
        mine.remove("rootId");
        mine.remove("objectId");
        mine.addProperty("active", true);
        ReaderWebView page = (ReaderWebView) reader.scrollView.getCurrentReaderView();
        page.jsBridge.performNativeMethod("{\"method\":\"save_csos\",\"arguments\":[" + new Gson().toJson("[" + mine + "]") + "]}");
        AppHarness.idle();
        assertNotNull(onServer(user, CsoType.FORM.getName(), "e1", "data", "mine"));
        assertEquals("mine", localAnswer());

        // the user is filling in the form (the page locks it) when another device changes it
        page.jsBridge.performNativeMethod("{\"method\":\"lock_form\",\"arguments\":[\"form1\"]}");
        AppHarness.idle();
        assertEquals("form1", reader.getHtmlFormLockingSubObjectId());

        // "Keep mine": this device's answer stays and goes back to the server
        conflict(controller, user, "theirs", now + 60);
        assertEquals("Keep mine", button(DialogInterface.BUTTON_POSITIVE));
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("mine", localAnswer());
        controller.pause().resume();
        assertNotNull(onServer(user, CsoType.FORM.getName(), "e1", "data", "mine"));

        // "Load other version": the other device's answer replaces this one
        conflict(controller, user, "theirs again", now + 3600);
        assertEquals("Load other version", button(DialogInterface.BUTTON_NEGATIVE));
        AppHarness.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppHarness.idle();
        assertEquals("theirs again", localAnswer());
    }
}
