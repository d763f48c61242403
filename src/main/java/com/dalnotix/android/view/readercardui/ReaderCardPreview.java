/*
 * Preview strip shown above or below the reader; its title and image react to how far it is pulled
 * open, and it can shrink to a 32dp sliver. setContentHeight maps the pulled height to an image
 * rotation and a fade of title and image. collapse animates the layout height down, fades both
 * children and sets the collapsed flag. show and hide clear that flag and the fade.
 */
package com.dalnotix.android.view.readercardui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.android.R;
import app.bounce.PreviewLayout;
import app.library.util.DisplayUtils;

public class ReaderCardPreview extends PreviewLayout
{
   public TextView previewTitle;
   public ImageView previewImage;
   /**
    * Set by collapse and cleared by show and hide; while set, isExpanded and getFullyShown report
    * false.
    */
   public boolean collapsed;

   public ReaderCardPreview(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   @Override
   public void hide()
   {
      super.hide();
      collapsed = false;
      // Clearing the animations drops the fill-after fade left by collapse, so the title and image
      // return to their own alpha.
      previewTitle.clearAnimation();
      previewImage.clearAnimation();
   }

   @Override
   public void setContentHeight(int contentHeight)
   {
      float height = DisplayUtils.pxToDp(contentHeight, getResources().getDisplayMetrics());
      // The image turns only in the last 24dp before the pull reaches the view's own height,
      // reaching 180 degrees there; with a 106dp view, a 94dp pull gives (94 - 82) / 24 * 180 = 90
      // degrees.
      int rotation = (int) (Math.max(0, height - (DisplayUtils.pxToDp(getHeight(), getResources().getDisplayMetrics()) - 24)) / 24f * 180f);
      if (! getIsUpperPreview())
      {
         // The lower preview starts half a turn further on, so its image points the other way.
         rotation += 180;
      }

      Rect r = previewImage.getDrawable().getBounds();

      Matrix matrix = new Matrix();
      matrix.postRotate(rotation, r.width() / 2.0f, r.height() / 2.0f);

      previewImage.setImageMatrix(matrix);

      int range = 35;
      // Fades in between 35dp and 70dp of pull: 52dp gives about 0.49, and anything up to 35dp
      // gives 0.
      float alpha = Math.max(Math.min((height  - range)/ range, 1.0f), 0.0f);

      previewImage.setAlpha(alpha);
      previewTitle.setAlpha(alpha);
   }

   @Override
   public void onFinishInflate()
   {
      super.onFinishInflate();

      previewImage = (ImageView) findViewById(R.id.preview_image);
      previewTitle = (TextView) findViewById(R.id.preview_title);
   }

   @Override
   public void setTitle(CharSequence title)
   {
      previewTitle.setText(title == null ? "" : title);
   }

   @Override
   public int getFullHeight()
   {
      return 106;
   }

   @Override
   public boolean isExpanded()
   {
      return ! getHidden() && ! collapsed;
   }

   @Override
   public boolean getFullyShown()
   {
      return super.getFullyShown() && ! collapsed;
   }

   @Override
   public void refresh()
   {
      if (getDelegate() != null)
      {
         getDelegate().onStateChanged(this);
      }

      collapse();
   }

   @Override
   public void show()
   {
      super.show();
      collapsed = false;
      previewTitle.clearAnimation();
      previewImage.clearAnimation();
   }

   /**
    * Shrinks the view to 32dp and fades out its title and image.
    */
   public final void collapse()
   {
      // Returns when not fully shown, which includes already collapsed, so repeat calls do
      // nothing.
      if (! getFullyShown())
      {
         return;
      }

      collapsed = true;
      final int offscreenHeight = (int) DisplayUtils.dpToPx(32, getResources().getDisplayMetrics());

      ValueAnimator valueAnimator = ValueAnimator.ofInt(getHeight(), offscreenHeight);
      valueAnimator.setInterpolator(new DecelerateInterpolator());
      valueAnimator.setDuration(250);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
      {
         @Override
         public void onAnimationUpdate(ValueAnimator animation)
         {
            int finalHeight = (Integer) animation.getAnimatedValue();

            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = finalHeight;
            setLayoutParams(params);
         }
      });

      valueAnimator.start();

      //Fade out the title and the image
      Animation alpha = new AlphaAnimation(0.8f, 0f);
      // Fill-after keeps the title and image invisible after the 100ms fade until show or hide
      // clears the animation.
      alpha.setFillAfter(true);
      alpha.setDuration(100);
      alpha.setInterpolator(new AccelerateInterpolator());

      previewTitle.startAnimation(alpha);
      previewImage.startAnimation(alpha);
   }
}
