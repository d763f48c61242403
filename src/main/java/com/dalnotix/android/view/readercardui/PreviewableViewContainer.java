package com.dalnotix.android.view.readercardui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalnotix.android.R;
import app.bounce.PreviewLayout;

/**
 * A ViewGroup to contain a reader view, or a {@link ReaderStubView}, plus two
 * previews on the top and bottom.
 */
public class PreviewableViewContainer extends LinearLayout
{
   /**
    * Chooses which previews setPreviewState shows. PREVIEWS_HIDDEN hides both.
    */
   public enum PreviewState
   {
      UPPER_PREVIEW_SHOWN,
      LOWER_PREVIEW_SHOWN,
      PREVIEWS_SHOWN,
      PREVIEWS_HIDDEN,
   }

   public PreviewLayout upperPreview;
   public PreviewLayout lowerPreview;

   public View contentsView;
   public ViewGroup contentsContainer;
   public View spacerView;

   public LoadingOverlay loadingOverlay;
   public Runnable showLoadingRunnable;
   public long loadStartTime;
   public boolean loadingShown = false;

   public PreviewableViewContainer(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public boolean isStubShowing()
   {
      //the contents are a stub when they are a ReaderStubView
      return contentsView instanceof ReaderStubView;
   }

   /**
    * This is an annoying hack that forces the next layout pass.  We're changing the
    * spacerView's height from 0 to 1 px so it definitely forces a layout pass.  The spacer is
    * always immediately above the upper preview layout.
    */
   public void forceLayoutPass()
   {
      // grow the spacer...
      ViewGroup.LayoutParams params = spacerView.getLayoutParams();
      // Each call grows the spacer by one pixel and registers one listener that shrinks it back.
      // Calls made before the next layout therefore still return the height to zero.
      params.height++;
      spacerView.setLayoutParams(params);

      // and then set it back after the next layout
      spacerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

         @Override
         public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
         {
            ViewGroup.LayoutParams params = spacerView.getLayoutParams();
            // Runs on the first layout change after the growth. The listener removes itself, so
            // each call shrinks the spacer only once.
            params.height--;
            spacerView.setLayoutParams(params);
            spacerView.removeOnLayoutChangeListener(this);
         }
      });
   }

   public void setPreviewProgress(int value, boolean isUpperPreview)
   {
      // Only the preview named by the flag gets the value. A preview that was never set ignores
      // it.
      if (isUpperPreview && upperPreview != null)
      {
         upperPreview.setContentHeight(value);
      }
      else if (! isUpperPreview && lowerPreview != null)
      {
         lowerPreview.setContentHeight(value);
      }

   }

   public ViewGroup getContentsContainer()
   {
      return contentsContainer;
   }

   public View getContentsView()
   {
      return contentsView;
   }

   public PreviewLayout getLowerPreview()
   {
      return lowerPreview;
   }

   public boolean getLowerPreviewEnabled()
   {
      // False when no lower preview has been set.
      return lowerPreview != null && lowerPreview.isExpanded();
   }

   public PreviewLayout getUpperPreview()
   {
      return upperPreview;
   }

   public boolean getUpperPreviewEnabled()
   {
      return upperPreview != null && upperPreview.isExpanded();
   }

   /**
    * Fades out the loading overlay after a short delay, at most once.
    */
   public void showLoadingDelayed()
   {
      // setContents also sets this flag when it creates no overlay. That keeps the runnable from
      // calling fadeOut on a missing overlay.
      if (loadingShown)
      {
         return;
      }

      if (showLoadingRunnable == null)
      {
         // The start time is taken on the first post. Later calls repost only within one second of
         // it.
         loadStartTime = System.currentTimeMillis();
         showLoadingRunnable = new Runnable()
         {
            @Override
            public void run()
            {
               loadingShown = true;
               loadingOverlay.fadeOut(200);
            }
         };
      }
      else
      {
         if (System.currentTimeMillis() - loadStartTime > 1000)
         {
            // more than a second since the first call, don't post again
            return;
         }

         //remove the old callbacks
         removeCallbacks(showLoadingRunnable);
      }

      // Reposting restarts the 200 ms wait, so the fade begins 200 ms after the latest accepted
      // call.
      postDelayed(showLoadingRunnable, 200);
   }

   public void setContents(View view, boolean showLoading)
   {
      if (contentsView != null)
      {
         contentsContainer.removeView(contentsView);
      }

      contentsView = view;
      // The overlay is added after the view, so it draws on top of the contents.
      contentsContainer.addView(contentsView);

      if (showLoading)
      {
         // A new overlay covers the contents until showLoadingDelayed fades it out.
         removeCallbacks(showLoadingRunnable);
         showLoadingRunnable = null;
         loadingShown = false;
         loadingOverlay = new LoadingOverlay(getContext());
         loadingOverlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         contentsContainer.addView(loadingOverlay);
      }
      else
      {
         //won't be showing the loading indicator...
         loadingShown = true;
      }
   }

   @Override
   public void onFinishInflate()
   {
      super.onFinishInflate();

      contentsContainer= (ViewGroup) findViewById(R.id.previewable_contents_container);

      /*
      HACK ALERT - a zero height spacer at the top of the layout; forceLayoutPass() changes its
      height to force a layout pass.
       */
      spacerView = new View(getContext());
      // Zero height keeps the spacer invisible until forceLayoutPass grows it.
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
      spacerView.setLayoutParams(params);
      // Index 0 keeps the spacer first. setUpperPreview relies on this by inserting at index 1.
      addView(spacerView, 0);
   }

   /** Passes {@code true} for {@code showLoading}. */
   public void setContentsView(View view)
   {
      setContents(view, true);
   }

   public void setLowerPreview(PreviewLayout lowerPreview)
   {
      this.lowerPreview = lowerPreview;
      // Added last, so it sits below the contents and below every child added earlier.
      addView(this.lowerPreview);
   }

   /**
    * Shows the previews that {@code state} includes and hides the others.
    * @param state
    */
   public void setPreviewState(PreviewState state)
   {
      if (upperPreview != null)
      {
         if (state == PreviewState.UPPER_PREVIEW_SHOWN || state == PreviewState.PREVIEWS_SHOWN)
         {
            upperPreview.show();
         }
         else
         {
            upperPreview.hide();
         }
      }

      if (lowerPreview != null)
      {
         if (state == PreviewState.LOWER_PREVIEW_SHOWN || state == PreviewState.PREVIEWS_SHOWN)
         {
            lowerPreview.show();
         }
         else
         {
            lowerPreview.hide();
         }
      }
   }

   public void setUpperPreview(PreviewLayout upperPreview)
   {
      this.upperPreview = upperPreview;
      // Index 1 puts the upper preview directly under the spacer and above the contents.
      addView(this.upperPreview, 1);
   }

   public class LoadingOverlay extends RelativeLayout
   {
      public LoadingOverlay(Context context)
      {
         super(context);

         setBackgroundColor(Color.WHITE);

         //the container stacks its children vertically
         setOrientation(LinearLayout.VERTICAL);

         Display display = ((WindowManager) getContext()
               .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

         Point size = new Point();
         display.getSize(size);

         // compute the current screen height and the y coordinate of this layout, so the
         // progress bar can be position vertically relative to the whole screen height
         int screenHeight = size.y;
         // getLocationInWindow fills index 0 with x and index 1 with y. Only y is used.
         int thisYLocation[] = new int[2];
         getLocationInWindow(thisYLocation);

         ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
         spinner.setIndeterminate(true);
         addView(spinner);
         //make the spinner position 40% down the screen
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
         params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
         // The top margin puts the spinner at 40% of the screen height, minus this view's y in the
         // window. Example: a 2000 px screen with the overlay at y 300 gives 800 - 300 = 500.
         params.setMargins(0, (int) (screenHeight * 0.4) - thisYLocation[1], 0, 0);
         spinner.setLayoutParams(params);
      }

      public void fadeOut(int duration)
      {
         /*
         Fill the loading overlay with white rectangular views that sit above the hidden
         contents, then fade them out together.
          */
         setBackgroundColor(Color.TRANSPARENT);

         // Example: a 1200 px overlay gets rectangles at offsets 0, 500 and 1000. At height 0 no
         // rectangles are added.
         int offset = 0;
         int kRectangleHieght = 500;
         while (offset < getHeight())
         {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  kRectangleHieght
            );
            params.setMargins(0, offset, 0, 0);

            //cap the last rectangle to the size of the remaining height
            kRectangleHieght = Math.min(kRectangleHieght, getHeight() - offset);
            offset += kRectangleHieght;

            View rectangle = new View(getContext());
            rectangle.setBackgroundColor(Color.WHITE);
            rectangle.setLayoutParams(params);
            // Index 0 puts each rectangle before the spinner, so the spinner draws on top of them.
            addView(rectangle, 0);
         }


         // Every child, the spinner included, fades from alpha 1 to 0 over the given duration.
         ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0);
         alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
         {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
               final float currentAlpha = (Float) animation.getAnimatedValue();
               for (int i = 0; i < getChildCount(); i++)
               {
                  getChildAt(i).setAlpha(currentAlpha);
               }

               // The last update delivers 0, so all children are removed when the fade ends. The
               // transparent overlay itself stays in the container.
               if (currentAlpha <= 0)
               {
                  removeAllViews();
               }
            }
         });

         alphaAnimator.setDuration(duration);
         alphaAnimator.start();
      }
   }
}
