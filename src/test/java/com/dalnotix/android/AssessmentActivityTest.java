/*
 * Signs in, downloads the sample book and opens exhibit e9, which must come up as an
 * AssessmentActivity, then walks its pager question by question: a true/false with a hint and a
 * retry, a wrong multiple choice, a short answer marked right by the reader, and a fourth question
 * the app refuses to show. It then reads the scoreboard, polls the server until the answers appear
 * as the user's CSOs, and starts over. The helpers locate question views by type and drive their
 * choice rows and feedback text.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.assessment.ui.AssessmentView;
import app.assessment.ui.MultiChoiceView;
import app.assessment.ui.ShortAnswerView;
import app.assessment.ui.TrueFalseView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An assessment's questions are checked, hinted, retried, scored and started over; answers are kept as CSOs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssessmentActivityTest {

    /** The first view of the given type among the pages the pager holds. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in child index order, with the root tested before its children, so
        // the result is the first match in that order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers do not check for null, so a missing view fails the test with a
        // NullPointerException on first use.
        return null;
    }

    /** Taps the choice row with the given text. */
    static void choose(AssessmentView<?> question, String text) {
        // Every child of the choice container is cast to TextView, and the match is on the whole
        // label, case included.
        ViewGroup choices = question.findViewById(R.id.assessment_choice_container);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (text.equals(((TextView) choices.getChildAt(i)).getText().toString())) {
                choices.getChildAt(i).performClick();
                return;
            }
        }
        // Thrown as an AssertionError so a missing label fails the test like any assertion.
        throw new AssertionError("no choice " + text);
    }

    static String feedback(AssessmentView<?> question) {
        return question.getFeedbackView().feedbackText.getText().toString();
    }

    @Test
    public void answersQuestionsAndScores() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(WebReaderActivityTest.BOOK);
        AssessmentActivity quiz = (AssessmentActivity) FiguresTest.open("e9");
        AssessmentFragment fragment = quiz.assessmentFragment;
        ViewPager pager = fragment.pager;

        // true/false: a hint, a wrong answer, then the right one on "Try again"
        TrueFalseView trueFalse = find(pager, TrueFalseView.class);
        // Asking for a hint before any answer puts the hint text into the same feedback view that
        // later holds the verdict.
        trueFalse.getGetHintView().performClick();
        assertTrue(feedback(trueFalse), feedback(trueFalse).contains("Think of photosynthesis."));
        choose(trueFalse, "False");
        // The one action button does three jobs by state: it checks the answer, turns into "Try
        // again" after a wrong one, and moves on after a right one.
        trueFalse.getActionButton().performClick();
        assertEquals(AssessmentView.ViewState.INCORRECT, trueFalse.getState());
        assertTrue(feedback(trueFalse), feedback(trueFalse).contains("Not quite."));
        assertEquals("Try again", trueFalse.getActionButton().getText().toString());
        choose(trueFalse, "True");
        trueFalse.getActionButton().performClick();
        assertEquals(AssessmentView.ViewState.CORRECT, trueFalse.getState());
        assertTrue(feedback(trueFalse), feedback(trueFalse).contains("That's correct!"));
        trueFalse.getActionButton().performClick();
        // The page change is posted, so the pager only reports item 1 after the looper runs.
        AppHarness.idle();
        assertEquals(1, pager.getCurrentItem());

        // multiple choice, answered wrong
        MultiChoiceView multiChoice = find(pager, MultiChoiceView.class);
        // Only one answer is given here, so this question stays INCORRECT and counts as the one
        // wrong answer in the score.
        choose(multiChoice, "Carotene");
        multiChoice.getActionButton().performClick();
        assertEquals(AssessmentView.ViewState.INCORRECT, multiChoice.getState());
        assertTrue(feedback(multiChoice), feedback(multiChoice).contains("Carotene is orange."));

        // short answer: the model answer, then the reader's own verdict
        pager.setCurrentItem(2);
        AppHarness.idle();
        ShortAnswerView shortAnswer = find(pager, ShortAnswerView.class);
        shortAnswer.answerEditText.setText("water and minerals");
        shortAnswer.checkAnswerButton.performClick();
        assertTrue(feedback(shortAnswer), feedback(shortAnswer).contains("Water and minerals."));
        // A short answer is not graded by the app: checking only shows the model answer, and the
        // state turns CORRECT once the reader taps the correct button.
        shortAnswer.correctButton.performClick();
        assertEquals(AssessmentView.ViewState.CORRECT, shortAnswer.getState());

        // a kind the app cannot show says so
        pager.setCurrentItem(3);
        AppHarness.idle();
        assertTrue(AppHarness.text(quiz), AppHarness.text(quiz).contains("Question 4 can't be answered in this app."));

        // the score: 2 right, 1 wrong, 1 left
        fragment.menuAnchorView.performClick();
        AppHarness.idle();
        View board = fragment.scoreboardPopup.getContentView();
        // Two right, one wrong and one unanswered out of four questions gives 2 / 4 = 50%, so the
        // unanswered fourth question still counts toward the total.
        assertEquals("50%", ((TextView) board.findViewById(R.id.doughnut_percent_label)).getText().toString());
        assertEquals("2", ((TextView) board.findViewById(R.id.scoreboard_correct_num)).getText().toString());
        assertEquals("1", ((TextView) board.findViewById(R.id.scoreboard_incorrect_num)).getText().toString());

        // the answers are kept as the user's CSOs on the server
        String user = AppHarness.server.userId("reader@example.com");
        String kept = "";
        // Saving to the server is asynchronous, so the loop idles up to 40 times until q3 shows
        // up. If it never does, the assertion below still runs on the last snapshot.
        for (int i = 0; i < 40 && !kept.contains("q3"); i++) {
            AppHarness.idle();
            kept = AppHarness.server.csos(user).toString();
        }
        assertTrue(kept, kept.contains("\"objectId\":\"e9\"") && kept.contains("q1") && kept.contains("q2"));

        // start over clears every answer and the score
        board.findViewById(R.id.scoreboard_start_over).performClick();
        AppHarness.idle();
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().contains("Start over?"));
        // The positive button confirms the "Start over?" dialog. Afterwards the correct count is
        // zero, the pager is back on the first page and the true/false question reads UNANSWERED
        // again.
        AppHarness.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, fragment.scoreboard.correctCount);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(AssessmentView.ViewState.UNANSWERED, find(pager, TrueFalseView.class).getState());
    }
}
