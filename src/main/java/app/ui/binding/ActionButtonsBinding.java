/*
 * Declares the abstract data-binding holder for a bar of three image buttons. It exposes the
 * buttons as final fields, plus a FilterOptions view state and a ResultActionListener click
 * handler that subclasses fill in through the two abstract setters.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.databinding.ViewDataBinding;

import app.login.ResultActionListener;
import app.content.download.FilterOptions;

public abstract class ActionButtonsBinding extends ViewDataBinding {
  public final ImageButton firstButton;

  public final ImageButton thirdButton;

  public final ImageButton secondButton;

  public FilterOptions mViewState;

  public ResultActionListener mClickHandler;

  /**
   * The buttons arrive already resolved from the inflated layout. The base constructor records the
   * component, the root and the number of observable slots before the buttons are stored.
   */
  public ActionButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton firstButton, ImageButton thirdButton, ImageButton secondButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.thirdButton = thirdButton;
    this.secondButton = secondButton;
  }

  public abstract void setViewState(FilterOptions viewState);

  public abstract void setClickHandler(ResultActionListener clickHandler);
}
