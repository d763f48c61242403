package app.login;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Simple Animation class to flip between two views. It uses a {@link Camera} to rotate the current view out
 * and adjusts the visibility of each view as it rotates. When the first half ends,
 * {@link #continueFlip(FlipListener, View, View)} is called to rotate the other view in.
 */
public class ViewFlipAnimation extends Animation {
    public float startDegrees;
    public float endDegrees;
    public Camera camera;
    public Point pivot;
    public float depth;

    public long duration;

    /**
     * Creates a new ViewFlipAnimation that will rotate the two views
     * @param front The starting view to flip
     * @param toSwap The view that will be swapped in via the flip
     * @param duration The total duration in milliseconds of the flip. Each view will be flipped for half of the
     * duration so the total is the entire duration.
     * @param depth factor for the camera's z location, which is -50 times this value
     */
    public ViewFlipAnimation(final View front, final View toSwap, final long duration, final float depth, final FlipListener listener){
        // The first half turns from 0 to -90 degrees about the view's centre. The centre is read
        // from the current size, so the view must already be laid out.
        this(0.0f, -90.0f, new Point(front.getWidth()/2, front.getHeight()/2), duration, depth);
        front.setVisibility(View.VISIBLE);

        toSwap.setVisibility(View.INVISIBLE);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                continueFlip(listener, front, toSwap);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                // Do nothing
            }
        });
    }

    /**
     *
     * @param sourceDegree The degree to begin the rotation on.
     * @param destDegree The degree to end at.
     * @param pivot The center of the transform, in this case the pivot point for the rotation.
     * @param duration The total duration in milliseconds of the rotation. This is broken down into two flips, so is just
     * <code>duration/2</code>
     * @param depth factor for the camera's z location, which is -50 times this value
     */
    public ViewFlipAnimation(final float sourceDegree, final float destDegree, final Point pivot, final long duration, final float depth){
        startDegrees = sourceDegree;
        endDegrees = destDegree;
        this.pivot = pivot;
        camera = new Camera();

        this.duration = duration;
        this.depth = depth;
        // Each half runs for duration/2 with integer division, so 301 ms gives two halves of 150
        // ms.
        setDuration(duration/2);
    }

    @Override
    public void applyTransformation(final float interpolatedTime, final Transformation transformation){
        // Linear between the endpoints, so the first half is at -45 degrees when interpolatedTime
        // is 0.5.
        final float degrees = startDegrees + ((endDegrees - startDegrees) * interpolatedTime);

        final Matrix matrix = transformation.getMatrix();
        // save and restore keep each frame's rotation from building up in the camera.
        camera.save();
        // The camera z is -50 times depth, so a depth of 8 places it at -400.
        camera.setLocation(0, 0, -50.0f * depth);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting to the pivot before and back after makes the rotation turn about the pivot
        // instead of the top-left corner.
        matrix.preTranslate(-(float)pivot.x, -(float)pivot.y);
        matrix.postTranslate((float)pivot.x, (float)pivot.y);
    }

    /**
     * Notifies of transition between flip animations.
     */
    public void continueFlip(final FlipListener listener, final View front, final View toSwap) {
        // At the midpoint the front view is edge-on, so swapping visibility here is not visible.
        front.setVisibility(View.INVISIBLE);
        toSwap.setVisibility(View.VISIBLE);

        if (listener!=null)
            listener.onFlipMidpoint();

        // Replacing the listener means the second run ends with onFlipEnd instead of starting
        // continueFlip again.
        setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationStart(final Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                if (listener!=null)
                    listener.onFlipEnd();
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                // Do nothing
            }
        });

        // rotate the swapped-in view from 90 degrees back to 0
        startDegrees = 90.0f;
        // The second half turns the swapped-in view from edge-on back to facing the viewer.
        endDegrees = 0.0f;
        pivot = new Point(toSwap.getWidth()/2, toSwap.getHeight()/2);

        front.clearAnimation();
        // This same instance is restarted, so the second half also lasts duration/2.
        toSwap.startAnimation(this);
    }

    /**
     * Listener class for a flip reaching its halfway point and completely finishing.
     */
    public static class FlipListener {
        /**
         * No-op defaults. Override only the events needed.
         */
        public void onFlipMidpoint() {}
        public void onFlipEnd() {}
    }
}
