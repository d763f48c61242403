package app.library.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.login.CollectionsAdapter.CollectionViewHolder;

public class AnimationHelper {
	
	// Animation timing and angle constants
	public static int FADE_DURATION = 250;
	/**
	 * Durations are in milliseconds. These are mutable statics, so a change affects every later
	 * animation.
	 */
	public static int SLOW_DURATION = 350;
	public static int QUICK_DURATION = 200;
	public static int MEDIUM_DURATION = 300;
	public static int SHORT_DURATION = 100;
	public static int SMALL_ANGLE = 2;		// in degrees
	public static int LARGE_ANGLE = 8;		// in degrees
	public static int MEDIUM_ANGLE = 6;		// in degrees
		
	
	/**
	 * Fade other collection stack items
	 * 
	 * @param collectionIndex Index of target collection to highlight
	 * @param alpha Alpha value of 0.0 to 1.0
	 */
	public static void fadeOtherItems(int collectionIndex, float alpha, RecyclerView recycler, LinearLayoutManager layoutManager) {
		
		// When nothing is laid out, both positions are NO_POSITION (-1), and the loop runs once
		// for -1.
		int firstIndex = layoutManager.findFirstVisibleItemPosition();
		int lastIndex = layoutManager.findLastVisibleItemPosition();
		
		// Fade all views in the range of visible items except for the target item
		for (int i = firstIndex; i <= lastIndex; i++) {
			if(i != collectionIndex) {
				CollectionViewHolder holder = (CollectionViewHolder) recycler.findViewHolderForAdapterPosition(i);
				// Positions without a bound holder are skipped. The cast assumes every visible
				// holder is a CollectionViewHolder.
				if(holder != null)
					holder.itemView.animate().alpha(alpha).setDuration(FADE_DURATION).start();
			}
		}
	}
	
	/**
	 * Rotate two views in opposite directions
	 * 
	 * @param viewOnTop The 'top' view of the stack, rotated from -MEDIUM_ANGLE to -SMALL_ANGLE
	 * @param viewBelow The 'bottom' view of the stack, rotated from LARGE_ANGLE to SMALL_ANGLE
	 */
	public static void rotateViewsForward(View viewOnTop, View viewBelow) {
		ObjectAnimator rotateTop = ObjectAnimator.ofFloat(viewOnTop, "rotation", -MEDIUM_ANGLE, -SMALL_ANGLE);
		ObjectAnimator rotateBelow = ObjectAnimator.ofFloat(viewBelow, "rotation", LARGE_ANGLE, SMALL_ANGLE);
		AnimatorSet s = new AnimatorSet();
		// Both run together over SHORT_DURATION: the top view goes from -6 to -2 degrees and the
		// view below from 8 to 2.
		s.playTogether(rotateBelow, rotateTop);
		s.setDuration(SHORT_DURATION).start();
	}
	
	/**
	 * Rotate two views in opposite directions
	 * 
	 * @see AnimationHelper#rotateViewsForward(View, View), which performs the inverse of this method
	 * 
	 * @param viewOnTop The 'top' view of the stack, rotated from -SMALL_ANGLE to -MEDIUM_ANGLE
	 * @param viewBelow The 'bottom' view of the stack, rotated from SMALL_ANGLE to LARGE_ANGLE
	 */
	public static void rotateViewsBackward(View viewOnTop, View viewBelow) {
		// rotateTop animates viewBelow and rotateBelow animates viewOnTop. Together they undo
		// rotateViewsForward: below 2 to 8, top -2 to -6.
		ObjectAnimator rotateTop = ObjectAnimator.ofFloat(viewBelow, "rotation", SMALL_ANGLE, LARGE_ANGLE);
		ObjectAnimator rotateBelow = ObjectAnimator.ofFloat(viewOnTop, "rotation", -SMALL_ANGLE, -MEDIUM_ANGLE);
		AnimatorSet s = new AnimatorSet();
		s.playTogether(rotateTop, rotateBelow);
		s.setDuration(SHORT_DURATION).start();
	}

	/**
	 * Create a reversing interpolator
	 * 
	 * @return Interpolator that runs from 1 to 0
	 */
	public static Interpolator createReverseInterpolator() {
		return new ReverseInterpolator();
	}
	
	/**
	 * Interpolator returning the reverse of its input.
	 */
	public static class ReverseInterpolator 
	implements Interpolator {
		@Override
		public float getInterpolation(float input) {
			// For input in 0..1 this equals 1 - input, e.g. 0.25 gives 0.75. An input above 1
			// reflects upward, e.g. 1.5 gives 0.5.
			return Math.abs(input - 1.0f);
		}
	}

}
