/*
 * Overlay playback controls for a VideoPlayer: a play/pause button, a seek bar, a time label and a
 * caption view, all inflated from one layout. Three self-scheduling tasks drive it: progressTask
 * refreshes the seek bar every 100 ms, durationTask refreshes the label every second, and
 * hideControlsTask fades the controls out. Showing and hiding set controlsVisible at once but post
 * visibilityNotifier after the animation delay. Seeking pauses playback on touch-down, updates
 * only the label while dragging, and on release seeks and resumes through resumeTask. Attach and
 * detach from the window start and stop the updates and the seek listener.
 */
package com.dalnotix.android.view.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.object.VideoFigure;
import com.dalnotix.android.view.CaptionWebView;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import app.library.util.AbortableTask;
import app.library.util.ControllableTask;
import app.library.util.DebugLog;
import app.library.util.TextFormatting;
import app.library.util.ViewAnimations;

import java.io.File;

@TargetApi(19)
public class VideoControls extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = VideoControls.class.getSimpleName();

    /**
     * Interface for objects to listen for visibility changes to the video controls.
     */
    public interface VisibilityListener {
        /**
         * Called when the visibility of the video controls changes.
         * This could be from the controls being shown/hidden or from them automatically being
         * hidden after a certain timeout.
         * @param visible is true when the video controls have become visible, false when they have become hidden.
         */
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Interface for allowing video controls to manipulate the player.
     */
    public interface VideoPlayer {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos, Runnable callback);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeek();
    }

    /**
     * Checks the autoHide field when it runs; showControlsFor's parameter does not change that
     * field.
     */
    public ControllableTask hideControlsTask = new AbortableTask() { @Override public void doWork() {
        if (autoHide) {
            hideControls();
        }
    }};

    /**
     * Secondary progress is the buffered position, e.g. 40 percent of a 60000 duration gives
     * 24000; primary progress follows playback only while no drag is in progress. Each run reposts
     * itself 100 ms later.
     */
    public ControllableTask progressTask = new AbortableTask() { @Override public void doWork() {
        if (player != null) {
            seekBar.setSecondaryProgress(player.getBufferPercentage() * player.getDuration() / 100);
            if (followPlayback) {
                seekBar.setProgress(player.getCurrentPosition());
            }
        }
        postDelayed(progressTask, 100);
    }};

    /**
     * Leaves the label alone during a drag, when onProgressChanged writes the dragged time to it.
     */
    public ControllableTask durationTask = new AbortableTask() { @Override public void doWork() {
        if (player != null && followPlayback) {
            durationText.setText(formatTimes(player.getCurrentPosition(), player.getDuration()));
        }
        postDelayed(durationTask, 1000);
    }};
    public ViewGroup videoFrame;
    public ImageView playPauseButton;
    public SeekBar seekBar;
    public TextView durationText;
    /**
     * False from touch-down on the seek bar until release, so the periodic tasks do not move the
     * knob or label under the user's drag.
     */
    public boolean followPlayback;
    /**
     * Whether the drag paused a playing video that resumeTask should restart after the seek.
     */
    public boolean resumeAfterSeek;
    public Drawable playDrawable;
    public Drawable pauseDrawable;
    /**
     * Default for showControls; hideControlsTask also checks it when it runs.
     */
    public boolean autoHide = true;
    public CaptionWebView captionView;
    /**
     * Reflects the requested state at once, before the fade finishes.
     */
    public boolean controlsVisible = true;
    public VisibilityListener visibilityListener;

    public VideoPlayer player;

    public VideoControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.video_controls, this);

        videoFrame = (ViewGroup) findViewById(R.id.video_frame);
        playPauseButton = (ImageView) findViewById(R.id.video_play_pause);
        seekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        durationText = (TextView) findViewById(R.id.video_duration);

        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        Resources res = context.getResources();
        playDrawable = res.getDrawable(R.drawable.video_controls_play_button);
        pauseDrawable = res.getDrawable(R.drawable.video_controls_pause_button);

        captionView = (CaptionWebView) findViewById(R.id.video_exhibit_caption);
        // Transparent background, so the caption overlays the video.
        captionView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    public static String formatTimes(int pos, int duration) {
        return TextFormatting.formatDuration(pos) + " / " + TextFormatting.formatDuration(duration);
    }

    /**
     * Aborts both repeating tasks and removes their queued runs, since each run reposts itself.
     */
    public void stopUpdates() {
        progressTask.abort();
        durationTask.abort();
        removeCallbacks(progressTask);
        removeCallbacks(durationTask);
    }

    public void hideControls() {
        hideControlsAfter(350);
    }

    /**
     * Cancels a pending auto-hide, fades out, stops updates, and reports hidden once the delay has
     * passed; a newer show or hide cancels the earlier notification.
     */
    public void hideControlsAfter(int delay) {
        DebugLog.logVerbose(TAG, "hide");
        removeCallbacks(hideControlsTask);
        ViewAnimations.fadeOut(this, delay);
        stopUpdates();
        controlsVisible = false;
        removeCallbacks(visibilityNotifier);
        postDelayed(visibilityNotifier, delay);
    }

    public void startUpdates() {
        progressTask.resume();
        durationTask.resume();
        post(progressTask);
        post(durationTask);
    }

    public void startUpdatesIfAttached() {
        if (player != null) {
            startUpdates();
        }
    }

    public ViewGroup getVideoFrame() {
        return videoFrame;
    }

    public void updateProgress(int pos, int duration) {
        durationText.setText(formatTimes(pos, duration));
        seekBar.setMax(duration);
        seekBar.setProgress(pos);
    }

    /**
     * Resets and reinitialises the caption view on every call, with userDir as its base directory,
     * before loading the figure.
     */
    public void setupCaption(FragmentActivity activity, ReaderWebView.ReaderWebViewDelegate readerDelegate, File userDir, VideoFigure exhibit, View controlsView) {
        captionView.reset();
        captionView.initialize(activity, false);
        captionView.setReaderWebViewDelegate(readerDelegate);
        captionView.setupBaseDir(userDir);
        captionView.loadFigure(exhibit);
    }

    public void showControls(int animDuration) {
        showControlsFor(animDuration, autoHide);
    }

    /**
     * Displays the playback controls.
     * @param animDuration the length of the fade-in animation in milliseconds
     * @param autoHide whether to automatically hide controls after a time
     */
    public void showControlsFor(int animDuration, boolean autoHide) {
        DebugLog.logVerbose(TAG, "show");
        updatePlayPauseImage();
        startUpdatesIfAttached();
        removeCallbacks(hideControlsTask);
        ViewAnimations.fadeIn(this, animDuration);
        // Auto-hide is scheduled 3127 ms later only while playback runs, so paused video keeps its
        // controls.
        if (autoHide && player != null && player.isPlaying()) {
            postDelayed(hideControlsTask, 3127L);
        }

        controlsVisible = true;
        removeCallbacks(visibilityNotifier);
        // The listener hears of the change after the fade-in duration.
        postDelayed(visibilityNotifier, animDuration);
    }

    public void updatePlayPauseImage() {
        if (player != null) {
            playPauseButton.setImageDrawable(player.isPlaying() ? pauseDrawable : playDrawable);
        }
    }

    public void toggleControls() {
        if (controlsVisible) {
            // Toggling uses a short 71 ms fade in either direction.
            hideControlsAfter(71);
        } else {
            showControlsFor(71, autoHide);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Undoes the abort and listener removal done in onDetachedFromWindow.
        hideControlsTask.resume();
        if (controlsVisible) {
            startUpdatesIfAttached();
        }
        seekBar.setOnSeekBarChangeListener(this);
    }



    /***** View.OnClickListener implementation *****/

    @Override
    public void onClick(View v) {
        if (player == null) {
            return;
        }

        // Pausing cancels auto-hide and keeps the controls shown; starting playback resumes
        // auto-hide 71 ms later, which then fades out over 350 ms through hideControls.
        if (v == playPauseButton) {
            if (player.isPlaying()) {
                if (player.canPause()) {
                    player.pause();
                    playPauseButton.setImageDrawable(playDrawable);
                    hideControlsTask.abort();
                    removeCallbacks(hideControlsTask);
                    // always show controls when paused
                    controlsVisible = true;
                }
            } else {
                player.start();
                playPauseButton.setImageDrawable(pauseDrawable);
                hideControlsTask.resume();
                postDelayed(hideControlsTask, 71L);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        stopUpdates();
        hideControlsTask.abort();
        removeCallbacks(hideControlsTask);
        seekBar.setOnSeekBarChangeListener(null);
        super.onDetachedFromWindow();
    }



    /***** SeekBar.OnSeekBarChangeListener implementation *****/

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // don't need to seek unless the user drops the knob,
        // but we should make sure the time indicator is updated
        if (fromUser && player != null) {
            // Updates the label only; the actual seek waits for onStopTrackingTouch.
            durationText.setText(formatTimes(progress, player.getDuration()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic tasks from moving the knob and keeps auto-hide from firing mid-drag,
        // even when no player is set.
        followPlayback = false;
        hideControlsTask.abort();
        removeCallbacks(hideControlsTask);
        if (player == null) {
            return;
        }

        // pause movie when user begin dragging to seek to a new position
        resumeAfterSeek = player.canPause() && player.isPlaying();
        if (resumeAfterSeek) {
            player.pause();
        }
    }

    /**
     * Passed to seekTo as its completion callback; restarts only a video that the drag paused,
     * then schedules auto-hide 350 ms later.
     */
    public Runnable resumeTask = new Runnable() { @Override public void run() {
        DebugLog.logVerbose(TAG, "Resume playback");
        if (resumeAfterSeek && player != null) {
            player.start();
            hideControlsTask.resume();
            postDelayed(hideControlsTask, 350L);
        }
    }};

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes auto-hide and following even when no seek follows, so a drag never leaves them
        // off.
        hideControlsTask.resume();
        followPlayback = true;
        if (player == null || !player.canSeek()) {
            return;
        }
        // Bar values equal player positions, because setVideoController sets the bar's max to
        // getDuration.
        player.seekTo(seekBar.getProgress(), resumeTask);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public void setVideoController(VideoPlayer player) {
        // Stops updates for the previous player first; a null player leaves them stopped.
        stopUpdates();
        this.player = player;

        if (player != null) {
            followPlayback = true;
            seekBar.setMax(player.getDuration());
            // Updates restart only when the controls are showing.
            if (controlsVisible) {
                startUpdates();
            }
        }

    }

    /**
     * Sets a listener to be notified when the video controls appear or disappear.
     * Note: This method overrides any previously set visibility change listener
     * @param listener
     */
    public void setVideoControlsVisibilityChangeListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Reads controlsVisible when it runs, so it reports the latest state rather than the state at
     * posting time.
     */
    public Runnable visibilityNotifier = new Runnable() { @Override public void run() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(controlsVisible);
        }
    }};
}
