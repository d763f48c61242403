/*
 * Plays one video figure from the bundle. VideoSource turns the figure's src into a stream URI,
 * either straight away or through an API request. Playback starts once three conditions hold: the
 * fragment is resumed, the TextureView surface is ready and the source is resolved. Whichever of
 * those arrives last calls startPlayback, which builds a MediaPlayer and wraps it in PlayerBridge
 * so VideoControls can play, pause and seek it. The offset field carries the position across
 * pauses and saved state, and the player is released on pause except during a configuration
 * change. The reader web view delegate methods are mostly no-ops; page-number taps and exhibit
 * links open other exhibits.
 */
package com.dalnotix.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.SearchIndex;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.s9ml.object.VideoFigure;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.android.view.video.VideoControls;
import com.dalnotix.api.Response;
import com.dalnotix.api.VideoUriHelper;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.EncodedVideo;

import app.login.BlueprintFragment;
import app.api.v1.ApiClient;
import app.bundle.sync.BundleFile;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;
import app.library.util.ViewAnimations;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * onDestroyView clears only textureView and controls, so the player, bridge, source and surface
 * texture stay with this fragment instance while its view is rebuilt, and new views can be
 * attached to the same running player.
 */
public class VideoFragment extends BlueprintFragment<VideoFigure> implements TextureView.SurfaceTextureListener,
        ReaderWebView.ReaderWebViewDelegate {

    public static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * Holds the playback position in milliseconds, as MediaPlayer reports it, so a recreated
     * fragment can seek back to it.
     */
    private static final String VIDEO_OFFSET_KEY = "com.dalnotix.android.VIDEO_OFFSET_KEY";
    private static final String VIDEO_DURATION_KEY = "com.dalnotix.android.VIDEO_DURATION_KEY";
    /**
     * Wait between seeking to the start offset and the first automatic start, giving the controls
     * time to hide.
     */
    private static final long HIDE_DELAY_MS = 650;
    private static final int FADE_DURATION_MS = 400;

    public VideoFigure figure;
    public ImageView posterView;
    public TextureView textureView;
    /**
     * Gates the automatic start in playbackStartRunnable; onCreate clears it on restore, so a
     * restored fragment seeks to its offset but waits for the user to press play.
     */
    public boolean firstPlayback = true;
    /**
     * Last known position in ms; it is the seek target when the player becomes ready, is refreshed
     * from the bridge in onPause and is reset to 0 on completion.
     */
    public int offset;
    /**
     * Only read from restored state and used to draw the initial progress before the player
     * reports its own duration.
     */
    public int duration;

    public SurfaceTexture surfaceTexture;
    public MediaPlayer mediaPlayer;
    private Surface surface;
    public VideoSource videoSource;
    public PlayerBridge bridge;
    /**
     * resumed, surfaceReady and sourceReady are the three start conditions; prepared means the
     * current player finished prepareAsync and is cleared by releasePlayer.
     */
    public boolean resumed;
    public boolean prepared;
    public boolean surfaceReady;
    public boolean sourceReady;
    /**
     * Main-looper handler, so MediaPlayer callbacks can post their work to the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Captured in onPause and applied in onActivityCreated and onCreateView, so the controls come
     * back as the user left them.
     */
    public boolean controlsVisible = true;
    public VideoControls controls;
    public boolean touchExplorationEnabled;
    public View loadingView;
    public Drawable posterDrawable;

    public View.OnClickListener controlsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            controls.toggleControls();
        }
    };
    /**
     * onResolved can arrive synchronously from VideoSource.setListener when the URI is already
     * known, or later from the network callback.
     */
    public VideoSource.Listener sourceListener = new VideoSource.Listener() {

        public final String tag = getClass().getSimpleName();

        @Override
        public void onResolved(VideoSource src) {
            // If the surface is not ready yet, onSurfaceTextureAvailable starts playback later
            // because sourceReady is now set.
            sourceReady = true;
            if (surfaceReady) {
                startPlayback(src.remoteUri.toString());
            }
        }

        @Override
        public void onError(String message) {
            // The network callback may arrive after the fragment is detached, in which case no
            // dialog can be shown.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            DialogUtils.showDialogWithActivityResources(activity, R.string.video_exhibit_dialog_network_error_title,
                    R.string.video_exhibit_dialog_network_error_summary, true, tag);
        }
    };
    /**
     * Posted on completion: rewinds to 0 and refreshes the progress bar once the seek completes;
     * it does not start playback again.
     */
    public Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            offset = 0;
            bridge.seekTo(offset, new Runnable() {
                @Override
                public void run() {
                    controls.updateProgress(offset, bridge.getDuration());
                }
            });
        }
    };
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            handler.post(restartRunnable);
        }
    };
    /**
     * Maps the error codes to readable strings; for example what=MEDIA_ERROR_SERVER_DIED with
     * extra=MEDIA_ERROR_TIMED_OUT gives the server-died title with the timed-out reason, and any
     * other extra keeps the unspecified reason.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Resources resources = getResources();
            if (resources == null) {
                return false;
            }

            String title = resources.getString(R.string.media_error_message_unknown);
            String message = title;
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                title = resources.getString(R.string.media_error_message_server_died);
                message = title;
            }
            String extraMessage = resources.getString(R.string.media_error_reason_unspecified);
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    extraMessage =  resources.getString(R.string.media_error_reason_io_failure);
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    extraMessage = resources.getString(R.string.media_error_reason_malformed_stream);
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    extraMessage = resources.getString(R.string.media_error_reason_unsupported_format);
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    extraMessage = resources.getString(R.string.media_error_reason_timed_out);
                    break;
            }

            DebugLog.logError(getLogTag(), "MediaPlayer error message: '" + message +
                    "' has extra info: `" + extraMessage + "'");

            FragmentActivity activity = getActivity();
            if (activity != null) {
                DialogUtils.showDialog(activity, getChildFragmentManager(), message,
                        String.format(resources.getString(R.string.video_fragment_dialog_media_error_summary), extraMessage),
                        resources.getString(R.string.alert_dismiss_button_title), null, false, false, getLogTag());
            }
            // Freezing makes getCurrentPosition return the cached position instead of querying a
            // player that is in the error state.
            bridge.freezePosition();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // If the fragment is not resumed, onResume's prepared branch seeks instead, because
            // onReadyRunnable is not posted.
            prepared = true;
            // markPrepared reads the real duration and enables seeking, which is only valid after
            // preparation.
            bridge.markPrepared();
            if (resumed) {
                handler.post(onReadyRunnable);
            }
        }
    };
    /**
     * First hook-up after prepare: attaches the current views to the bridge, seeks to the saved
     * offset with playbackStartRunnable as the seek-done action, and fades the poster out to
     * reveal the video.
     */
    public Runnable onReadyRunnable = new Runnable() {
        @Override
        public void run() {
            bridge.setLoadingView(loadingView);
            bridge.setControls(controls);
            bridge.seekTo(offset, playbackStartRunnable);
            ViewAnimations.fadeOut(posterView, FADE_DURATION_MS);
        }
    };
    /**
     * Runs after each seek issued with it; only the first one schedules the delayed start, so
     * later seeks, such as after a resume, leave the player paused.
     */
    public Runnable playbackStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (firstPlayback) {
                handler.postDelayed(bridge.startRunnable, HIDE_DELAY_MS);
                controls.hideControls();
                firstPlayback = false;
            }
        }
    };
    public MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            resizeVideo(width, height);
        }
    };

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Applies the visibility remembered in onPause; controls is already set because onCreateView
     * runs before this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (controlsVisible) {
            controls.showControls(0);
        } else {
            controls.hideControlsAfter(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore instance
        if (savedInstanceState != null) {
            // A restored fragment must not auto-start; only the saved position and duration are
            // brought back.
            firstPlayback = false;
            offset = savedInstanceState.getInt(VIDEO_OFFSET_KEY, 0);
            duration = savedInstanceState.getInt(VIDEO_DURATION_KEY, 0);
        }

        figure = getBlueprint();

        // A fragment instance that already resolved its source keeps it; calling resolve again on
        // it would raise an AssertionError.
        if (videoSource == null) {
            try {
                videoSource = new VideoSource(figure.video);
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                DialogUtils.showDialogWithActivityResources(getActivity(),
                        R.string.video_fragment_dialog_content_error_title,
                        R.string.video_fragment_dialog_content_error_summary_1,
                        true, "content error tag");
                // Leaves videoSource null: onCreateView skips the initial resize and onResume
                // never starts, because sourceReady stays false.
                return;
            }
        }
        // setListener reports an already-known URI at once, which covers direct URIs and sources
        // resolved before a view rebuild.
        videoSource.setListener(sourceListener);
        if (!videoSource.isResolved()) {
            try {
                videoSource.resolve(mDalnotixContext.getApiClient());
            } catch (VideoSource.NoRemoteUriException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                DialogUtils.showDialogWithActivityResources(getActivity(),
                        R.string.video_fragment_dialog_content_error_title,
                        R.string.video_fragment_dialog_content_error_summary_2,
                        true, "content error tag");
            }
        }

        // Resources are fetched here on the main thread for use inside the background task.
        final Resources resources = getResources();
        // The poster bitmap is decoded off the UI thread; only setImageDrawable is posted back to
        // the view.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (VideoFragment.this.figure.img != null) {
                    final InputStream stream = getBundleStreamOpener().openStream(new BundleFile(
                            new File(getBundleDirectory(), figure.img.src)));
                    try {
                        posterDrawable = new BitmapDrawable(resources, stream);
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                DebugLog.logError(getLogTag(), "Unable to close poster stream.");
                            }
                        }
                    }
                    // The decode may finish before or after the view exists; if posterView is
                    // still null, onCreateView applies posterDrawable instead.
                    if (posterView != null) {
                        posterView.post(new Runnable() {
                            @Override
                            public void run() {
                                posterView.setImageDrawable(posterDrawable);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        if (view == null) {
            throw new AssertionError("Error inflating view.  Result is null");
        }

        posterView = (ImageView)view.findViewById(R.id.video_poster);
        if (posterDrawable != null) {
            posterView.setImageDrawable(posterDrawable);
        }
        // When the player is already prepared, as after a view rebuild, the poster and loading
        // view start hidden so they do not cover the running video.
        posterView.setVisibility(prepared ? View.INVISIBLE : View.VISIBLE);
        textureView = (TextureView)view.findViewById(R.id.video_texture_view);
        // Reuses the texture kept alive by onSurfaceTextureDestroyed returning false during a
        // configuration change, so the existing player's Surface keeps rendering into the new
        // view.
        if (surfaceTexture != null) {
            textureView.setSurfaceTexture(surfaceTexture);
        }
        textureView.setSurfaceTextureListener(this);

        textureView.setOnClickListener(controlsClickListener);

        controls = (VideoControls)view.findViewById(R.id.video_controls);
        // Draws progress from the saved values before any player exists.
        controls.updateProgress(offset, duration);
        controls.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
        controls.setupCaption(getActivity(), this, getBundleDirectory(), getBlueprint(), textureView);
        loadingView = view.findViewById(R.id.video_loading);
        loadingView.setVisibility(prepared ? View.INVISIBLE : View.VISIBLE);
        // Sizes the views from the figure's declared dimensions until the player reports the real
        // size through videoSizeListener.
        if (videoSource != null) {
            resizeVideo(videoSource.width, videoSource.height);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The bridge is detached from the old views so it does not update views that are being
        // destroyed; onViewCreated attaches the new ones if the player is prepared.
        textureView = null;
        controls = null;
        if (bridge != null) {
            bridge.setLoadingView(null);
            bridge.setControls(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // read attrs
        TypedArray array = activity.obtainStyledAttributes(attrs, R.styleable.VideoFragment);

        array.getBoolean(0, false);

        array.recycle();
    }

    @Override
    public void onPause() {
        resumed = false;
        // During a configuration change the player keeps running and is not released; otherwise
        // the position is stored in offset (only when prepared) and the player is torn down.
        if (!getActivity().isChangingConfigurations() && bridge != null) {
            if (prepared) {
                bridge.pause();
                offset = bridge.getCurrentPosition();
            }
            // releasePlayer also clears prepared, so the next onResume takes the unprepared branch
            // and builds a fresh player.
            releasePlayer();
        }
        controlsVisible = controls.getVisibility() == View.VISIBLE;
        controls.hideControlsAfter(0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        AccessibilityManager am = (AccessibilityManager) getActivity()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // With touch exploration on, auto-hide is turned off so the controls stay reachable by
        // screen-reader users.
        touchExplorationEnabled = am.isEnabled() && am.isTouchExplorationEnabled();
        controls.setAutoHide(!touchExplorationEnabled);

        resumed = true;
        // Prepared here means the player survived, for example across a configuration change, so
        // only the button state and possibly the position need refreshing.
        if (prepared) {
            controls.updatePlayPauseImage();
            // If the player was prepared while not resumed and never started, it is seeked to
            // offset now; playbackStartRunnable then starts it only on first playback.
            if (!getActivity().isChangingConfigurations() && !bridge.started) {
                bridge.seekTo(offset, playbackStartRunnable);
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            posterView.setVisibility(View.VISIBLE);
            // The player was released in onPause, so it is rebuilt once the source and surface are
            // both ready; otherwise their callbacks start it.
            if (sourceReady && surfaceReady && mediaPlayer == null) {
                startPlayback(videoSource.remoteUri.toString());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveToBundle) {
        saveToBundle.putInt(VIDEO_OFFSET_KEY, offset);

        super.onSaveInstanceState(saveToBundle);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Last of the three triggers: starts playback if the fragment is resumed and the source is
        // already resolved.
        this.surfaceTexture = surfaceTexture;
        surfaceReady = true;
        if (resumed && sourceReady && mediaPlayer == null) {
            startPlayback(videoSource.remoteUri.toString());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        Activity activity = getActivity();
        // Returning false keeps the SurfaceTexture alive, leaving its release to the code; during
        // a configuration change onCreateView hands it to the new TextureView.
        if (activity == null || activity.isChangingConfigurations()) {
            return false;
        }
        this.surfaceTexture = null;
        surfaceReady = false;
        if (mediaPlayer != null) {
            // Outside a configuration change the player is detached from the surface before the
            // view releases it; returning true lets the TextureView release it.
            mediaPlayer.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Both update callbacks just keep the reference current for reuse in onCreateView.
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reattaches the bridge to the views of a rebuilt layout; for the first preparation,
        // onReadyRunnable does this instead.
        if (prepared) {
            bridge.setLoadingView(loadingView);
            bridge.setControls(controls);
        }
    }

    @Override
    public Class<VideoFigure> getBlueprintClass() {
        return VideoFigure.class;
    }

    /**
     * Builds the player on a Surface created from the current texture, registers all listeners,
     * sets the URL and prepares asynchronously; preparedListener continues the flow.
     */
    public void startPlayback(String url) {
        mediaPlayer = new MediaPlayer();
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            DebugLog.logError(getLogTag(), "Unable to set video data source: " + e.getMessage());
            mediaPlayer.release();
            mediaPlayer = null;
            surface.release();
            surface = null;
            sourceListener.onError(e.getMessage());
            return;
        }
        // The bridge is created before prepareAsync so preparedListener can use it; its
        // constructor sees position 0 on a fresh player, so started is false, and offset only
        // seeds the cached position.
        bridge = new PlayerBridge(mediaPlayer, offset);
        mediaPlayer.prepareAsync();
    }

    public void resizeVideo(int videoWidth, int videoHeight) {
        // This can be reached from a player callback after the fragment is detached, when
        // getResources would fail.
        if (!isAdded()) return;

        DebugLog.logVerbose(TAG, "Resizing video to: " + videoWidth + "x" + videoHeight + "px");
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // In portrait the controls' video frame is scaled along with the video; in landscape only
        // the texture and poster views are passed.
        View subject = isPortrait ? controls.getVideoFrame() : null;
        ViewAnimations.scaleViewsToFit(videoWidth, videoHeight,
                metrics.widthPixels, metrics.heightPixels, textureView, posterView, subject);
    }

    public void showControls() {
        controls.showControls(71);
    }

    @Override
    public void openUrl(String uri) {
        // no-op
    }

    /**
     * Builds the content intent for the target exhibit and opens it with a back stack;
     * homeButtonState defaults to 1 when the current intent lacks it, and each failure type gets
     * its own dialog.
     */
    @Override
    public void openExhibit(String exhibitId, String targetUri, boolean animated) {
        try {
            Intent intent = getApplication().createContentIntent(getActivity(), exhibitId, targetUri, getBlueprintHost().getBundleHistoryId());
            NavigationManager.openWithBackStack(getActivity(), intent,
                    getActivity().getIntent().getIntExtra("homeButtonState", 1),
                    animated, getBlueprintHost().getBundleHistoryId());
        } catch (AbstractExhibitActivity.ExhibitContentException e) {
            DialogUtils.showDialogFromFragment(this,
                    getString(R.string.content_error_alert_title),
                    getString(R.string.content_error_alert_message,
                            e.getChapterTitle(),
                            e.getChapter().id,
                            e.getLocalizedMessage()),
                    false, "error content");
        } catch (AbstractExhibitActivity.ExhibitNotSupportedException e) {
            DialogUtils.showDialogFromFragment(this,
                    getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                    e.getLocalizedMessage(),
                    false, "error exhibit");
        } catch (NavigationManager.NavigationException e) {
            DialogUtils.showDialogWithResources(this, R.string.content_error_alert_title,
                    R.string.unable_to_navigate_to_destination, false, TAG);
        } catch (LibraryException e) {
            DialogUtils.showDialogFromFragment(this,
                    getString(R.string.content_error_alert_title),
                    getString(R.string.error_loading_library_content),
                    false, "error content");
        }
    }

    @Override
    public boolean onWebViewTouch(MotionEvent motionEvent, ReaderWebView webView) {
        return false;
    }

    @Override
    public void onPageLoaded(ReaderWebView webView) {
        // no-op
    }

    @Override
    public void onMessage(String message) {
        // no-op
    }

    @Override
    public List<Cso> findCsos(String expressionEvaluator, String expression) {
        return null;
    }

    @Override
    public void onCsosChanged(List<Cso> pads) {
        // no-op
    }

    @Override
    public boolean onElementTapped(Rect rectFrame, String messageTypeName, ReaderWebView webView) {
        return false;
    }

    @Override
    public boolean onElementLongPressed(Rect rectFrame, String messageTypeName, ReaderWebView webView) {
        return false;
    }

    @Override
    public void onTimeUpdate(int time, ReaderWebView webView, String messageTypeName) {
        // no-op
    }

    /**
     * Opens the exhibit that holds the given page number.
     */
    @Override
    public boolean onPageNumberSelected(int pageIndex) {
        // The cast requires the host activity to be a BaseExhibitActivity.
        SearchIndex index = ((BaseExhibitActivity) getActivity()).getExhibitContent().getSearchIndex();
        SearchIndex.PageLocation pageLocation = index.findPage(pageIndex);

        if (pageLocation == null) {
            DialogUtils.showDialogFromFragment(VideoFragment.this,
                    getString(R.string.reader_page_number_error_title),
                    getString(R.string.reader_page_number_error_message, pageIndex), false,
                    "link_selected_error");
            // true is returned even when the page is missing, because the dialog already handled
            // the selection.
            return true;
        }

        openExhibit(pageLocation.bpId, null, true);
        return true;
    }

    @Override
    public boolean onMessageReceived(String message, String messageTypeName, Rect rectFrame, ReaderWebView webView) {
        return false;
    }

    public void releasePlayer() {
        // Controls are unhooked first so they stop calling into the bridge, then the player is
        // stopped, detached from the surface, reset and released; callers must ensure bridge and
        // mediaPlayer are non-null, which onPause checks through bridge.
        bridge.setControls(null);
        bridge = null;
        mediaPlayer.stop();
        mediaPlayer.setSurface(null);
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Forces onResume into the rebuild path.
        prepared = false;
    }

    public VideoControls getControls() {
        return controls;
    }

    /**
     * Adapts MediaPlayer to the VideoControls player interface, caching duration, position and
     * buffer level and showing the loading view during seeks and buffering; seek completion is
     * handed to the main thread.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class PlayerBridge implements VideoControls.VideoPlayer {

        public MediaPlayer player;
        public VideoControls controls;
        public View loadingView;
        public int duration;
        /**
         * Cached position: seeded from the constructor, refreshed on every read unless
         * positionFrozen is set.
         */
        public int lastPosition;
        public int bufferPercent;
        public int seekTarget;
        /**
         * Set by markPrepared and cleared when the player reports MEDIA_INFO_NOT_SEEKABLE; canSeek
         * returns it.
         */
        public boolean ready;
        /**
         * Stays true after a pause, so canPause keeps reporting true once playback has ever begun.
         */
        public boolean started;
        public boolean positionFrozen;
        public boolean seeking;
        public Handler handler;
        /**
         * One-shot action run after the next seek completes; a new seekTo with a callback replaces
         * it, while a plain seekTo leaves it queued.
         */
        public Runnable pendingSeekAction;

        public Runnable seekDoneRunnable = new Runnable() {
            @Override
            public void run() {
                // Holds the same monitor as the synchronized seekTo methods, so a pending action
                // is not replaced while it is being taken.
                synchronized (PlayerBridge.this) {
                    seeking = false;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                    if (pendingSeekAction != null) {
                        // Posted rather than run directly, so the action runs after this block
                        // ends and outside the lock.
                        handler.post(pendingSeekAction);
                        pendingSeekAction = null;
                    }
                }
            }
        };
        public MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // The listener may fire off the main thread, so the view work is posted to the
                // main handler.
                handler.post(seekDoneRunnable);
            }
        };
        /**
         * Lets the fragment schedule a delayed start through its handler.
         */
        public Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                start();
            }
        };
        public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        };
        public MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and end toggle the loading view; a non-seekable stream disables
                // seeking. true marks these codes as handled, and any other code returns false.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // show loading view
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // hide loading view
                        if (loadingView != null) {
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        // can't seek
                        ready = false;
                        return true;
                }
                return false;
            }
        };

        public PlayerBridge(MediaPlayer player) {
            if (player == null) {
                throw new IllegalArgumentException("Can't bridge a null media player.");
            }
            this.player = player;
            // These setters replace any info, seek or buffering listeners already registered on
            // the player.
            this.player.setOnInfoListener(infoListener);
            this.player.setOnSeekCompleteListener(seekCompleteListener);
            this.player.setOnBufferingUpdateListener(bufferingListener);
            // A player that has already moved past 0 counts as started, which enables pause in the
            // controls.
            started = this.player.getCurrentPosition() > 0;
            handler = new Handler(Looper.getMainLooper());
        }

        public PlayerBridge(MediaPlayer player, int position) {
            this(player);
            // Only seeds the cached position; no seek happens here.
            lastPosition = position;
        }

        @Override
        public boolean canPause() {
            return started;
        }

        @Override
        public boolean canSeek() {
            return ready;
        }

        @Override
        public void pause() {
            // Nothing to pause before the first start.
            if (!started) {
                return;
            }
            player.pause();
            if (controls != null) {
                controls.updatePlayPauseImage();
                controls.setKeepScreenOn(false);
            }
        }

        @Override
        public synchronized void seekTo(int msec, Runnable onDone) {
            pendingSeekAction = onDone;
            seekTo(msec);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercent;
        }

        @Override
        public int getDuration() {
            return duration;
        }

        @Override
        public int getCurrentPosition() {
            // Once frozen after an error, the last good position is returned without touching the
            // player.
            if (!positionFrozen) {
                lastPosition = player.getCurrentPosition();
            }
            return lastPosition;
        }

        public void freezePosition() {
            positionFrozen = true;
        }

        public void markPrepared() {
            ready = true;
            duration = player.getDuration();
        }

        public synchronized void seekTo(int msec) {
            seekTarget = msec;
            if (loadingView != null) {
                // The loading view stays visible until seekDoneRunnable hides it.
                loadingView.setVisibility(View.VISIBLE);
            }
            player.seekTo(seekTarget);
        }

        public void setLoadingView(View view) {
            // if null, view is going away
            loadingView = view;
        }

        public void setControls(VideoControls controls) {
            VideoControls oldControls = this.controls;
            if (oldControls != null) {
                // The old controls stay linked to this bridge when new controls replace them, and
                // are unlinked when null is passed; the new controls, if any, are then linked.
                oldControls.setVideoController(controls == null ? null : this);
            }
            if (controls != null) {
                controls.setVideoController(this);
            }
            this.controls = controls;
        }

        @Override
        public void start() {
            try {
                player.start();
                started = true;
                if (controls != null) {
                    controls.updatePlayPauseImage();
                    controls.setKeepScreenOn(true);
                }
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().log(
                        "Video playback failure, originally Bug #35391.");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Turns a video figure's src into a playable URI, either directly from the src or by
     * requesting the encoded video from the API, and reports the outcome to one listener.
     */
    public static class VideoSource {

        public static final String TAG = VideoFragment.class.getSimpleName() + "$l";

        public interface Listener {
            void onResolved(VideoSource videoSource);

            void onError(String message);
        }

        public String requestPath;
        public int width;
        public int height;
        public URI remoteUri;
        /**
         * requested is set when a lookup begins and cleared once it succeeds; resolved means
         * remoteUri holds a usable URI.
         */
        public boolean requested;
        public boolean resolved;
        public Listener listener;


        public VideoSource(VideoFigure.Video video) {
            if (video == null) {
                throw new IllegalArgumentException("Video pojo can't be null.");
            }
            VideoUriHelper.VideoSource source = VideoUriHelper.videoSrcToUri(video.src);
            // A direct URI needs no network call, so the source is resolved at construction;
            // otherwise the request path is kept for resolve.
            if (source.directVideoUri != null) {
                this.remoteUri = source.directVideoUri;
                this.resolved = true;
            } else {
                this.requestPath = source.videoRequestPath;
            }
            // The figure's declared size is cast to int and is used only until the player reports
            // the real size.
            this.width = (int)video.width;
            this.height = (int)video.height;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
            // Late listeners are told at once when the URI is already known, so registration order
            // does not matter.
            if (remoteUri != null && listener != null) {
                listener.onResolved(this);
            }
        }

        public boolean isResolved() {
            return resolved;
        }

        public void resolve(ApiClient apiClient) throws NoRemoteUriException {
            // Each source may be resolved at most once, and not while a lookup is pending.
            if (requested || resolved) {
                throw new AssertionError("Video location already resolved");
            }
            // Marked before the path check, so a call that throws for a missing path still blocks
            // any later call.
            requested = true;
            if (requestPath == null || requestPath.isEmpty()) {
                throw new NoRemoteUriException("Video request path is null or empty.");
            }
            fetchRemoteUri(requestPath, apiClient);
        }

        public void fetchRemoteUri(String url, ApiClient apiClient) {

            // enqueue runs the request asynchronously; Retrofit on Android delivers the callbacks
            // on the main thread.
            apiClient.getApiService().getEncodedVideo(url).enqueue(new Callback<Response<EncodedVideo>>() {
                @Override
                public void onResponse(Call<Response<EncodedVideo>> call, retrofit2.Response<Response<EncodedVideo>> response) {
                    EncodedVideo res = response.body().result;
                    // Encodings are tried in order h264, webm_high, webm_low, then hls; for
                    // example, a response holding only webm_low and hls picks webm_low and logs
                    // nothing.
                    String url = res.encodings.get("h264");
                    if (url == null || url.isEmpty()) {
                        url = res.encodings.get("webm_high");
                    }
                    if (url == null || url.isEmpty()) {
                        url = res.encodings.get("webm_low");
                    }
                    if (url == null || url.isEmpty()) {
                        // Reaching hls means none of the first three encodings was present, which
                        // is logged before the fallback.
                        DebugLog.logError(TAG,
                                "No remote stream available for the expected encodings. " +
                                        "Did the video format change?");
                        url = res.encodings.get("hls");
                    }
                    // With no usable encoding the listener gets an error and the source stays
                    // unresolved.
                    if (url == null || url.isEmpty()) {
                        if (listener != null) {
                            listener.onError("No remote stream available.");
                        }
                        return;
                    }
                    remoteUri = URI.create(url);
                    resolved = true;
                    // Once the URI is known, resolved is set and requested is cleared.
                    requested = false;
                    if (listener != null) {
                        listener.onResolved(VideoSource.this);
                    }
                }

                @Override
                public void onFailure(Call<Response<EncodedVideo>> call, Throwable throwable) {
                    if (listener != null) {
                        listener.onError(throwable.getMessage());
                    }
                }
            });
        }

        /**
         * The constructor prefixes every message with a fixed sentence.
         */
        public static class NoRemoteUriException extends Exception {
            public NoRemoteUriException(String message) {
                super("No remote URI available to resolve.  " + message);
            }
        }
    }
}
