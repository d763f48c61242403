package app.assessment.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Abstract base class for views that support HTML content */
public abstract class HtmlFrameLayout extends FrameLayout {

  /** Handles when any link in the view is clicked */
  public interface LinkClickListener {
    /**
     * Receives a url that was clicked.
     *
     * @return whether the implementer handled the URL. If the implementer doesn't, then the
     *     framework tries to open the URL.
     */
    boolean handleUrl(String url);
  }

  public LinkClickListener linkClickListener;
  public Html.ImageGetter imageGetter;

  /**
   * Returns a copy in which every URLSpan is replaced by a ClickableSpan over the same range with
   * the same flags. The spans of the input are left untouched.
   */
  public static Spanned wrapLinks(Spanned spanned, final LinkClickListener listener) {
    SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
    // The builder is a copy of spanned, so spanned.length() covers its whole text.
    for (final URLSpan span :
        builder.getSpans(0, spanned.length(), URLSpan.class)) {
      int start = builder.getSpanStart(span);
      int end = builder.getSpanEnd(span);
      int flags = builder.getSpanFlags(span);

      ClickableSpan clickable =
          new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              final String url = span.getURL();
              // Only opened when a listener is set and does not handle the URL itself
              if (listener != null && !listener.handleUrl(url)) {
                try {
                  // URLSpan.onClick opens the URL with a view intent. When no app can handle it,
                  // the ActivityNotFoundException is recorded rather than thrown.
                  span.onClick(widget);
                } catch (ActivityNotFoundException e) {
                  FirebaseCrashlytics.getInstance().recordException(e);
                }
              }
            }
          };

      builder.setSpan(clickable, start, end, flags);
      // The removed URLSpan is still held by the click handler, which reads its URL and delegates
      // opening to it.
      builder.removeSpan(span);
    }
    return builder;
  }

  public Drawable loadImage(String path) {
    // Don't crash if we're given bad data.
    if (path == null) {
      return null;
    }
    return imageGetter != null ? imageGetter.getDrawable(path) : null;
  }

  /**
   * The listener is captured when this is called, so a listener set afterwards does not reach text
   * that was already wrapped.
   */
  public Spanned applyLinkHandling(Spanned input) {
    return wrapLinks(input, linkClickListener);
  }

  public Html.ImageGetter getImageGetter() {
    return imageGetter;
  }

  public void setImageGetter(Html.ImageGetter getter) {
    imageGetter = getter;
  }

  public void setLinkClickedListener(LinkClickListener listener) {
    this.linkClickListener = listener;
  }

  public HtmlFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HtmlFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
