/*
 * Checks page feedback in the axis flavor. A helper sets the organization's feature flags on the
 * fake server and opens exhibit e1 in the reader. One test dismisses the first-run tip, sends a
 * message through FeedbackActivity, and checks what the server received and the confirmation
 * dialog. The other destroys the feedback screen before the reply arrives and checks that the
 * message still reached the server.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Feedback on a page of a book, where the organization and the book allow it (axis flavor). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {

    /** A page of the book in the reader, in an organization that allows feedback. */
    static WebReaderActivity openPageWithFeedback() throws Exception {
        // The org1 feature flags are set on the fake server before the reader opens, so they are
        // in place when it does.
        AppHarness.server.setOrgFeatures("org1", "enableTraining", "enableTrainingMobileBeta", "enableTeamsPhase1",
                "enableNoticesOnWebPhase1", "enableInkdocFeedback");
        AppHarness.organization("acme");
        return (WebReaderActivity) WebReaderActivityTest.openExhibit("leo", "e1");
    }

    @Test
    public void sendsFeedbackOnAPage() throws Exception {
        WebReaderActivity reader = openPageWithFeedback();
        // Both the reader's flag and the visible button show that feedback is allowed.
        assertTrue(reader.feedbackAllowed);
        assertEquals(View.VISIBLE, reader.feedbackFab.getVisibility());
        // the first time the button shows, its tip covers the page until its OK is tapped
        assertEquals("OK", AppHarness.dialogText().trim());
        ShadowDialog.getLatestDialog().findViewById(R.id.okay).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        reader.feedbackFab.performClick();
        // follow returns the activity the reader started.
        Activity feedback = AppHarness.follow(reader);
        assertTrue(String.valueOf(feedback), feedback instanceof FeedbackActivity);
        String screen = AppHarness.text(feedback);
        assertTrue(screen, screen.startsWith("Feedback\n"));
        assertTrue(String.valueOf(((EditText) feedback.findViewById(R.id.feedback_text)).getHint()),
                ((EditText) feedback.findViewById(R.id.feedback_text)).getHint().length() > 0);
        View send = feedback.findViewById(R.id.sendFeedback);
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("The second sentence has a typo.");
        send.performClick();
        // Idling after the tap lets the post reach the fake server and the screen finish.
        AppHarness.idle();

        assertTrue(feedback.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(feedback).getResultCode());
        // The fake server keeps each posted message; exactly one must arrive, tied to the book and
        // to exhibit e1.
        JsonArray sent = AppHarness.server.feedback();
        assertEquals(sent.toString(), 1, sent.size());
        JsonObject message = sent.get(0).getAsJsonObject();
        assertEquals("The second sentence has a typo.", message.get("message").getAsString());
        assertEquals(WebReaderActivityTest.BOOK, message.get("bundleHistoryId").getAsString());
        assertEquals("e1", message.get("exhibitId").getAsString());

        // back in the reader: the confirmation shows, and its button closes it with the reader staying
        Shadows.shadowOf(reader).receiveResult(feedback.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(feedback).getResultIntent());
        AppHarness.idle();
        String confirmation = AppHarness.dialogText();
        assertTrue(String.valueOf(confirmation), confirmation != null && confirmation.contains("Your feedback was sent"));
        // Done closes only the dialog; the reader must not finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void leavingBeforeTheReplyDoesNotCrash() throws Exception {
        WebReaderActivity reader = openPageWithFeedback();
        // The tip must be dismissed before the feedback button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.okay).performClick();
        reader.feedbackFab.performClick();
        FeedbackActivity feedback = (FeedbackActivity) AppHarness.follow(reader);
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("The second sentence has a typo.");
        feedback.findViewById(R.id.sendFeedback).performClick();
        // the user goes back before the server has answered
        AppHarness.controllers.get(feedback).pause().stop().destroy();
        AppHarness.idle();
        assertEquals(1, AppHarness.server.feedback().size());
    }
}
