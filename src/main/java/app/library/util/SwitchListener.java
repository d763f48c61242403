/*
 * Animation listener that, once the animation ends, waits two seconds, starts the given intent if
 * there is one, and finishes the activity; start and repeat events do nothing.
 */
package app.library.util;

import android.content.Intent;
import android.view.animation.Animation;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;

class SwitchListener implements Animation.AnimationListener {

    private final ViewSwitcher switcher;
    private final Intent intent;
    private final FragmentActivity activity;

    public SwitchListener(ViewSwitcher switcher,
                   Intent intent,
                   FragmentActivity activity) {
        this.switcher = switcher;
        this.intent = intent;
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted on the switcher, so it runs on the UI thread 2000 ms after the animation ends;
        // finish() runs even when the intent is null.
        switcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    activity.startActivity(intent);
                }
                activity.finish();
            }
        }, 2000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // noop
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // noop
    }
}
