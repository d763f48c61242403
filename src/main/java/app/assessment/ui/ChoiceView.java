/*
 * Lets a multiple-choice container mark, reset or select each choice row.
 */
package app.assessment.ui;

public interface ChoiceView {
  void setAnswer(boolean correct);
  void setBaseState(boolean active);
  void select();
}
