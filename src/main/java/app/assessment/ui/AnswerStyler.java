/*
 * Swaps a view's background resource but keeps the padding it had before.
 */
package app.assessment.ui;

import android.view.View;

/**
 * Background styling shared by the assessment choice rows.
 */
public final class AnswerStyler {

  private AnswerStyler() {
  }

  public static void applyBackground(View view, int resourceId) {
    int paddingBottom = view.getPaddingBottom();
    int paddingTop = view.getPaddingTop();
    int paddingRight = view.getPaddingRight();
    int paddingLeft = view.getPaddingLeft();

    // A background drawable with its own padding can reset the view's padding, so the saved values
    // are put back afterwards.
    view.setBackgroundResource(resourceId);
    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
  }
}
