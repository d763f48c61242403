package com.dalnotix.android.axis.learning.ui;

import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A fluent builder interface for {@link SwitchTeamHeaderViewModel_}.
 */
public interface SwitchTeamHeaderViewModelBuilder {
  /**
   * Sets the id Epoxy uses to match this model across updates. It should stay stable for the same
   * item, and the builder is returned for chaining.
   */
  SwitchTeamHeaderViewModelBuilder id(long id);

  /**
   * Derives one id from the two values together, so a pair that differs in either value gives a
   * different id.
   */
  SwitchTeamHeaderViewModelBuilder id(long id1, long id2);

  /**
   * A text key for models that have no numeric id. The same key always gives the same id.
   */
  SwitchTeamHeaderViewModelBuilder id(CharSequence key);

  /**
   * All keys together form the id, so the order and every key count.
   */
  SwitchTeamHeaderViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  /**
   * Pairs a text key with a number, for example a key naming the kind of row and a number naming
   * the row.
   */
  SwitchTeamHeaderViewModelBuilder id(CharSequence key, long id);

  /**
   * Each number feeds into the single id derived for this model.
   */
  SwitchTeamHeaderViewModelBuilder id(Number... ids);

  /**
   * Register a listener that will be called when this model is bound to a view.
   * <p>
   * Note that this may be called multiple times for a single bind, as onBind will be called for each
   * bound Model within a call to the Controller's setModels method.
   * <p>
   * Also note that this will be called <em>before</em> {@link
   * ViewDataBinding#executePendingBindings()}.
   * 
   * @param listener A new listener, replacing any previously set listener (if any).
   */
  SwitchTeamHeaderViewModelBuilder onBind(
      OnModelBoundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> listener);

  /**
   * Register a listener that will be called when this model is unbound from a view.
   * 
   * @param listener A new listener, replacing any previously set listener (if any). Pass null to
   * clear the listener.
   */
  SwitchTeamHeaderViewModelBuilder onUnbind(
      OnModelUnboundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> listener);

  /**
   * Register a listener that will be called when this model's view visibility changes due to a
   * scroll occuring.
   * <p>
   * Note that when the view is detached from the window it will also be marked as invisible.
   * <p> Note that like other View events, this callback will be delivered before {@link
   * ViewDataBinding#executePendingBindings()} is called.
   * <p> Also note that this callback is not called for changes to the view's visibility that are
   * not caused by scrolling. If you need to listen for that you can use {@link
   * #onVisibilityStateChanged(com.airbnb.epoxy.OnModelVisibilityStateChangedListener)} instead.
   * 
   * @param listener A new listener, replacing any previously set listener (if any).
   */
  SwitchTeamHeaderViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> listener);

  /**
   * Register a listener that will be called when this model's view visibility changes in any way.
   * This includes scroll visibility changes as defined by {@link
   * #onVisibilityChanged(com.airbnb.epoxy.OnModelVisibilityChangedListener)} as well as being
   * attached/detached from the window.
   * <p> This will be called before
   * {@link #onVisibilityChanged(com.airbnb.epoxy.OnModelVisibilityChangedListener)}
   * <p>
   * Note that when the view is detached from the window it will be marked as invisible.
   * <p> Note that like other View events, this callback will be delivered before {@link
   * ViewDataBinding#executePendingBindings()} is called.
   * 
   * @param listener A new listener, replacing any previously set listener (if any).
   */
  SwitchTeamHeaderViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> listener);

  /**
   * Override how many spans this model will take when using a GridLayoutManager. By default this is
   * 1 but can be overridden to take up multiple spans, or can return {@link
   * com.airbnb.epoxy.EpoxyAdapter#BIND_FULL_SPAN_SIZE} which will force the model to take all spans
   * available in its row.
   * 
   * @param spanSizeCallback A callback taking the total span count and providing a result for how
   * many spans this model will take up.
   */
  SwitchTeamHeaderViewModelBuilder spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
