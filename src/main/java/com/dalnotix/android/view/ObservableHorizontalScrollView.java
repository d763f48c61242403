/*
 * Subclasses HorizontalScrollView so that one registered listener is told of each overscroll and
 * scroll-position change. The view does its normal scrolling work first and then forwards the same
 * arguments; with no listener set it behaves like a plain HorizontalScrollView.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

  public interface HorizontalScrollListener {
    void onOverScrolled2(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    void onScrollChanged3(int x, int y, int oldX, int oldY);
  }

	/**
	 * Holds at most one listener; setOnScrollObserver replaces it, and null turns forwarding off.
	 */
	public HorizontalScrollListener scrollListener;

  public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

  @Override
  public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    // The super call runs first, so the scroll has already been applied when the listener hears of
    // it.
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    if (scrollListener != null) {
      scrollListener.onOverScrolled2(scrollX, scrollY, clampedX, clampedY);
    }
  }

  @Override
  public void onScrollChanged(int x, int y, int oldX, int oldY) {
    super.onScrollChanged(x, y, oldX, oldY);
    if (scrollListener != null) {
      scrollListener.onScrollChanged3(x, y, oldX, oldY);
    }
  }

	public void setOnScrollObserver(HorizontalScrollListener newListener) {
		this.scrollListener = newListener;
	}
}
