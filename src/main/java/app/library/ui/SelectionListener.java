/*
 * Single callback invoked with no arguments when a selection happens.
 */
package app.library.ui;

public interface SelectionListener {
  void onSelected();
}
