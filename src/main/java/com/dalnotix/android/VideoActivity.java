/*
 * Full-screen video screen that keeps the system bars, the action bar and the video controls in
 * step. When the controls go away, the hide flags are applied and the action bar is hidden. When
 * the system reports the bars visible again, the controls and the action bar come back. An open
 * menu turns off auto-hide of the controls. Setup and teardown happen only when a chapter is
 * present.
 */
package com.dalnotix.android;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.dalnotix.android.view.video.VideoControls;

import app.library.util.DebugLog;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class VideoActivity extends BaseExhibitActivity
        implements ActionBar.OnMenuVisibilityListener,
        View.OnSystemUiVisibilityChangeListener, VideoControls.VisibilityListener {

    public static final String TAG = VideoActivity.class.getSimpleName();
    public VideoFragment videoFragment;
    public VideoControls videoControls;
    public ActionBar actionBar;
    public View contentView;

    public boolean menusVisible;
    /**
     * Layout flags only: content still lays out full screen, but the bars stay visible.
     */
    public int visibleUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    public int hiddenUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    /**
     * A flag set counts as hidden when any of these three bits is set. For example, hiddenUiFlags
     * masked gives non-zero, while visibleUiFlags masked gives zero.
     */
    public int hideUiMask = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE;

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            DebugLog.logVerbose(TAG, "video controls: gone");
            contentView.setSystemUiVisibility(hiddenUiFlags);
            // Showing the action bar again is left to onSystemUiVisibilityChange.
            actionBar.hide();
        } else {
            DebugLog.logVerbose(TAG, "video controls: visible");
            contentView.setSystemUiVisibility(visibleUiFlags);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a chapter nothing is set up and contentView stays null; onResume and onDestroy
        // both check for that.
        if (!hasChapter()) {
            return;
        }

        setContentView(R.layout.activity_video);

        contentView = this.findViewById(android.R.id.content);
        videoFragment = (VideoFragment)this.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        videoControls = videoFragment.getControls();

        contentView.setOnSystemUiVisibilityChangeListener(this);
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Control visibility changes arrive in onVisibilityChanged.
        videoControls.setVideoControlsVisibilityChangeListener(this);

        actionBar = getActionBar();

        if (actionBar != null ) {
            actionBar.addOnMenuVisibilityListener(this);
        } else {
            // The activity needs a framework action bar; without one, onCreate throws instead of
            // continuing.
            throw new IllegalStateException("Actionbar is null in onCreate");
        }

        // Called only after the views and listeners are wired up.
        onExhibitLoaded();
    }

    @Override
    public void onDestroy() {
        // Matches the early return in onCreate, so listeners are removed only when they were
        // added.
        if (hasChapter()) {
            // Remove listeners
            contentView.setOnSystemUiVisibilityChangeListener(null);
            videoControls.setVideoControlsVisibilityChangeListener(null);
            getActionBar().removeOnMenuVisibilityListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {
        DebugLog.logVerbose(TAG, "menus are visible: " + String.valueOf(isVisible));
        menusVisible = isVisible;
        // Controls stay on screen while a menu is open.
        videoControls.setAutoHide(!isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();

        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            accessibilityManager.isTouchExplorationEnabled();
        }
        if (contentView == null) {
            return;
        }
        // Posted to the view's message queue so it runs after onResume returns. It calls the
        // handler directly with the flag set matching the controls' current state: visible
        // controls pass visibleUiFlags, which shows the controls and the action bar.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                onSystemUiVisibilityChange(videoControls.getVisibility() == View.VISIBLE ?
                        visibleUiFlags : hiddenUiFlags);
            }
        });
    }

    @Override
    public void onSystemUiVisibilityChange(int uiFlags) {
        // Flags carrying only layout bits mask to 0 and bring the controls back; any hide bit only
        // logs.
        if ((uiFlags & hideUiMask) == 0) {
            DebugLog.logVerbose(TAG, "systemUiChange: visible");
            videoFragment.showControls();
            actionBar.show();
        } else {
            DebugLog.logVerbose(TAG, "systemUiChange: gone");
        }
    }

}
