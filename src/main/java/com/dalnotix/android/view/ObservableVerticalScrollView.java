/*
 * Extends ScrollView to forward layout, overscroll and scroll changes to at most one listener of
 * each kind, passing itself so a single listener can serve several scroll views. It also tracks
 * from its own touch events whether a finger is down, which lets callers use isTouching to tell
 * user drags apart from other scrolling.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableVerticalScrollView extends ScrollView {

  public interface VerticalScrollListener {
    void onOverScrolled(ScrollView self, int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    void onScrollChanged2(ScrollView self, int x, int y, int oldX, int oldY);
  }

  public interface VerticalLayoutListener {
    void onLayout2 (ScrollView self);
  }

	public VerticalScrollListener scrollListener;
	public VerticalLayoutListener layoutListener;
	/**
	 * Set true by ACTION_DOWN or ACTION_MOVE and false by ACTION_UP or ACTION_CANCEL; any other
	 * action leaves it unchanged.
	 */
	public boolean touching;

	public ObservableVerticalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setLayoutListener(VerticalLayoutListener newListener) {
		layoutListener = newListener;
	}

	public boolean isTouching() {
		return touching;
	}

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Runs after super.onLayout, so the child's size and the scroll range are final when the
    // listener is called.
    if (layoutListener != null) {
      layoutListener.onLayout2(this);
    }
  }

  @Override
  public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    if (scrollListener != null) {
      scrollListener.onOverScrolled(this, scrollX, scrollY, clampedX, clampedY);
    }
  }

  @Override
  public void onScrollChanged(int x, int y, int oldX, int oldY) {
    super.onScrollChanged(x, y, oldX, oldY);
    if (scrollListener != null) {
      scrollListener.onScrollChanged2(this, x, y, oldX, oldY);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
      touching = false;
    }else if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
      touching = true;
    }

    // Only the flag is recorded here; the event still goes to ScrollView, so scrolling works as
    // usual.
    return super.onTouchEvent(event);
  }

	public void setOnScrollObserver(VerticalScrollListener newListener) {
		scrollListener = newListener;
	}
}
