/*
 * Shows one image decoded from a file path given in the launching intent, with an optional HTML
 * caption over a dark gradient and a done button that closes the activity. Captions longer than
 * two lines are cut to about two lines with a truncation suffix. Tapping the caption or flinging
 * up expands it to half the image view's height, and a single tap or a downward fling collapses it
 * again. Both directions go through toggleCaptionExpansion and the captionExpanded flag. The image
 * view reports scale changes through the delegate, so the controls fade out when zoomed past the
 * default scale and fade back in at or below it.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.view.FullscreenImageView;

import app.library.util.BitmapUtils;
import app.library.util.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity subclass responsible for presenting an image at full screen.
 */
public class FullscreenImageActivity extends BaseExhibitActivity implements
    FullscreenImageView.FullscreenDelegate {

  public FullscreenImageView imageView;
  public TextView captionView;
  public Button doneButton;
  public RelativeLayout controlsLayout;
  /**
   * Trimmed caption HTML, kept so truncation and expansion can always re-render from the full
   * source rather than from the text currently shown.
   */
  public String caption;
  public Animation controlsAnimation;
  public Animation captionAnimation;
  /**
   * Flipped only in the caption animation's end listener, so it still holds the old state while an
   * expand or collapse is running.
   */
  public boolean captionExpanded = false;
  /**
   * Static, so the collapsed height recorded on the first expansion is shared by every instance in
   * the process; -1 means it has not been recorded yet.
   */
  public static int collapsedCaptionHeight = -1;
  public static final String TAG = FullscreenImageActivity.class.getSimpleName();

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // The orientation lock is applied only when the resource flag is set, before the layout is
    // inflated.
    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    overridePendingTransition(R.anim.activity_fadein, 0);

    setContentView(R.layout.fullscreen_image_view);
    // Must run after setContentView, because it looks up views by id in that layout.
    initViews();
  }

  /**
   * Look up the views, wire up their listeners and load the image and caption
   * passed in the intent.
   */
  public final void initViews() {
    imageView = (FullscreenImageView) findViewById(R.id.imagefigureview);
    imageView.setDelegate(this);
    doneButton = (Button) findViewById(R.id.done_button);
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    captionView = (TextView) findViewById(R.id.caption_view);
    captionView.setMovementMethod(LinkMovementMethod.getInstance());
    captionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap here only expands; collapsing is left to onSingleTap or a downward fling. Captions
        // of two lines or fewer never toggle.
        if (!captionExpanded && captionView.getLineCount() > 2) {
          toggleCaptionExpansion();
        }
      }
    });
    captionView.setVisibility(View.VISIBLE);
    controlsLayout = (RelativeLayout) findViewById(R.id.controls);

    Intent intent = getIntent();
    String filePath = intent.getExtras().getString("src");
    filePath = filePath.replaceAll("file://", ""); // remove file prefix if present
    File imageFile = new File(filePath);
    Bitmap bitmap = null;
    InputStream is = null;
    try {
      is = openExhibitFileStream(imageFile);
      // When no stream is returned, the bitmap stays null and the activity finishes below.
      if (is != null) {
        try {
          bitmap = BitmapUtils.decodeStream(is);
        }
        finally {
          // Closing in finally releases the stream even if decoding throws.
          is.close();
        }
      }
    }
    catch (IOException e1) {
      // An IOException is only logged; the bitmap stays null, so the activity closes.
      String msg = "Error opening image file: " + imageFile;
      Log.e(TAG, msg, e1);
    }

    // With no decoded image there is nothing to show, so the activity finishes instead of
    // displaying an empty view.
    if (bitmap == null) {
      finish();
    }
    else {
      imageView.setImageBitmap(bitmap);
      setCaption(intent.getExtras().getString("caption"));
    }
  }

  /**
   * Make all links in a text clickable. When clicked, the link is opened in
   * an intent and shouldn't open in this activity.
   *
   * @param stringBuilder Spannable containing one or more links
   * @return The input SpannableStringBuilder, with links made clickable
   */
  public final SpannableStringBuilder makeLinksClickable(SpannableStringBuilder stringBuilder) {
    // Each URLSpan over the whole text is replaced in place by a ClickableSpan with the same range
    // and flags. The original is then removed, so only the new handler reacts to a tap.
    URLSpan[] urls = stringBuilder.getSpans(0, stringBuilder.length(), URLSpan.class);
    for (final URLSpan link : urls) {
      int start = stringBuilder.getSpanStart(link);
      int end = stringBuilder.getSpanEnd(link);
      int flags = stringBuilder.getSpanFlags(link);
      ClickableSpan clickable = new ClickableSpan() {
        public void onClick(View view) {
          // disable the view while the click is handled
          view.setEnabled(false);
          try {
            //open URL in an intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getURL()));
            startActivity(intent);
          } catch (Exception ex) {
            //in case of any crash, log and show an error message
            FirebaseCrashlytics.getInstance().recordException(ex);
            // A URL that cannot be parsed, or that no app can open, ends up here; the view is
            // re-enabled after the dialog either way.
            DialogUtils.showDialogWithActivityResources(FullscreenImageActivity.this,
            R.string.media_error_message_unknown, R.string.link_error, true,
            "content error tag");
          }
          //re-enable the view
          view.setEnabled(true);
        }
      };
      stringBuilder.setSpan(clickable, start, end, flags);
      stringBuilder.removeSpan(link);
    }
    // The builder is changed in place, which is why callers ignore the returned value.
    return stringBuilder;
  }

  /**
   * Setter for caption view text to include links. The provided text should
   * be a Spanned containing one or more URL spans with links.
   *
   * @param text the caption text to display
   */
  public final void showCaptionText(CharSequence text) {
    // Copying into a new builder leaves the caller's Spanned untouched when its spans are swapped.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
    makeLinksClickable(stringBuilder);
    captionView.setText(stringBuilder);
  }

  /**
   * Update the caption view with the given caption html, links made clickable.
   *
   * @param html String containing html caption text
   */
  public final void setCaptionHtml(String html) {
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(Html.fromHtml(html));
    makeLinksClickable(stringBuilder);
    captionView.setText(stringBuilder);
  }

  /** Set the caption view contents and truncate to 2 lines */
  public final void truncateCaption() {
    // The full caption is rendered first, because the line count and layout are known only after
    // the view lays out the text; the check is therefore posted.
    setCaptionHtml(caption);
    captionView.post(new Runnable() {
      @Override
      public void run() {
        if (captionView.getLineCount() > 2) {
          String truncationHtml = getResources().getString(R.string.fullscreen_caption_truncation);
          CharSequence truncationString = Html.fromHtml(
              "... <font color=\"#888888\">" + truncationHtml + "</font>");

          // leave room for the truncation text before the end of the visible lines
          int truncationIndex = captionView.getLayout().getLineEnd(1) - truncationString.length() - 3;
          // The cut is taken from freshly parsed full HTML, not from the currently displayed text.
          Spanned captionSpannable = Html.fromHtml(caption);

          // A negative index on very short lines, or one past the text, leaves the full caption
          // shown untruncated.
          if (truncationIndex >= 0 && truncationIndex <= captionSpannable.length()) {
            CharSequence truncatedCaption = captionSpannable.subSequence(0, truncationIndex);
            showCaptionText(TextUtils.concat(truncatedCaption, truncationString));
          }
        }
      }
    });
  }

  /**
   * Set the image caption.
   *
   * @param caption Image caption HTML text (url links will still work)
   */
  public final void setCaption(String caption) {
    // A null or blank caption returns early, leaving the caption field null and the view with no
    // text or gradient.
    if (caption == null || caption.trim().length() == 0) {
      return;
    }

    this.caption = caption.trim();
    setCaptionHtml(this.caption);
    final ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(int width, int height) {
        // The shader is rebuilt for each size from the view's height: transparent at the top,
        // mostly opaque black 20% down, and solid black at the bottom, which keeps caption text
        // readable over the image.
        LinearGradient lg = new LinearGradient(0, 0, 0, height,
            new int[]{Color.TRANSPARENT, Color.argb(200, 0, 0, 0),
                      Color.BLACK},
            new float[]{0, .2f, 1},
            Shader.TileMode.MIRROR);
        return lg;
      }
    };

    PaintDrawable paintDrawable = new PaintDrawable();
    paintDrawable.setShape(new RectShape());
    paintDrawable.setShaderFactory(sf);
    captionView.setBackgroundDrawable(paintDrawable);

    truncateCaption();
  }

  /**
   * Animate the controls fading in.
   */
  public final void fadeInControls() {
    if (controlsAnimation != null) {
      // Any fade still running is cancelled before a new one replaces it.
      controlsAnimation.cancel();
    }

    controlsAnimation = new AlphaAnimation(0.0f, 1.0f);
    controlsAnimation.setDuration(200);
    // The layout is made visible before animating, so the fade-in can be seen.
    controlsLayout.setVisibility(View.VISIBLE);
    controlsLayout.startAnimation(controlsAnimation);
  }

  /**
   * Animate the controls fading out.
   */
  public final void fadeOutControls() {
    if (controlsAnimation != null) {
      controlsAnimation.cancel();
    }

    controlsAnimation = new AlphaAnimation(1.0f, 0.0f);
    controlsAnimation.setDuration(200);
    controlsAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }
      @Override
      public void onAnimationRepeat(Animation arg0) {
      }
      @Override
      public void onAnimationEnd(Animation arg0) {
        // The layout is hidden only when the fade finishes; onScaleChanged checks for GONE before
        // fading back in.
        controlsLayout.setVisibility(View.GONE);
      }
    });
    controlsLayout.startAnimation(controlsAnimation);
  }

  @Override
  public void onScaleChanged(FullscreenImageView view, float focusX, float toScale) {
    // The visibility checks keep repeated scale callbacks from restarting the same fade on every
    // zoom step.
    if (controlsLayout.getVisibility() == View.VISIBLE && view.getDefaultScale() < toScale) {
      fadeOutControls();
    }
    else if (controlsLayout.getVisibility() == View.GONE && view.getDefaultScale() >= toScale) {
      fadeInControls();
    }
  }

  @Override
  public void onPause() {
    // Requests the fade-out exit transition when leaving; onStop requests the same.
    overridePendingTransition(0, R.anim.activity_fadeout);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    overridePendingTransition(R.anim.activity_fadein, 0);
    // The action bar is hidden and fullscreen system UI flags are set again on every resume.
    getActionBar().hide();
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  @Override
  public void onStop() {
    overridePendingTransition(0, R.anim.activity_fadeout);
    super.onStop();
  }

  @Override
  public void onPanned(FullscreenImageView view) {
  }

  @Override
  public boolean onSingleTap(MotionEvent e) {
    // Returns true only when a collapse is started; otherwise the tap is reported as not handled.
    if (captionExpanded) {
      toggleCaptionExpansion();
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Only acts at the default scale, with a caption longer than two lines. A negative velocityY
    // (an upward fling) expands a collapsed caption, and a positive one collapses an expanded
    // caption.
    if (imageView.getCurrentScale() == imageView.getDefaultScale() &&
        captionView.getLineCount() > 2 &&
        ((velocityY < 0 && !captionExpanded) ||
        (velocityY > 0 && captionExpanded))) {
      toggleCaptionExpansion();
      return true;
    }
    return false;
  }

  /**
   * Animate the caption expanding or collapsing
   */
  public final void toggleCaptionExpansion() {
    captionView.measure(View.MeasureSpec.makeMeasureSpec(captionView.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    // Animating from the current on-screen height and pinning it stops the TextView from jumping
    // to its wrapped height before the animation starts.
    final float startHeight = captionView.getHeight();
    captionView.setHeight((int) startHeight);
    final float finalHeight;

    if (!captionExpanded) {
      // Remember the collapsed height the first time and reuse it when collapsing
      if (collapsedCaptionHeight == -1) {
        collapsedCaptionHeight = captionView.getHeight();
      }

      // Show the entire caption
      finalHeight = imageView.getHeight() * 0.5f;
      // The full caption is rendered before growing, so the hidden lines appear as the view opens.
      setCaptionHtml(caption);
    }
    else {
      // Truncate the caption to two-lines
      finalHeight = collapsedCaptionHeight;
    }

    captionAnimation = new Animation() {
      @Override
      public void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = captionView.getLayoutParams();
        // Each frame sets the height linearly between the two ends; for example, from 120 to 800
        // at an interpolated time of 0.5 gives 460.
        layoutParams.height = (int) (startHeight + (finalHeight - startHeight) * interpolatedTime);
        captionView.requestLayout();
      }
      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    captionAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }
      @Override
      public void onAnimationRepeat(Animation arg0) {
      }
      @Override
      public void onAnimationEnd(Animation arg0) {
        captionExpanded = !captionExpanded;
        captionView.setHeight((int) finalHeight);
        // Resetting the scroll makes the text start at the top after the resize.
        captionView.setScrollY(0);

        if (!captionExpanded) {
          // After collapsing, the caption is cut back to two lines with the suffix.
          truncateCaption();
        }
      }
    });

    captionAnimation.setDuration(300);
    captionAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    captionView.startAnimation(captionAnimation);
  }
}
