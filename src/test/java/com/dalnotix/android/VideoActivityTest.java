package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** A video exhibit resolves its stream through the server and plays it with its controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {

    @Test
    public void playsTheEncodedVideo() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(WebReaderActivityTest.BOOK);
        // Robolectric's media player plays what it is told about: the stream the server names, 5 s long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHarness.server.url() + "/videofiles/shoot/0/h264.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));

        VideoActivity video = (VideoActivity) FiguresTest.open("e8");
        assertTrue(AppHarness.server.requests().toString(), AppHarness.server.requests().contains("GET /encodedvideos/shoot/0"));
        VideoFragment fragment = video.videoFragment;
        // the platform hands the texture view its surface once it is drawn
        TextureView texture = fragment.textureView;
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1280, 720);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(fragment.mediaPlayer.isPlaying());

        // the controls pause and play again, and show the time
        video.videoControls.playPauseButton.performClick();
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertEquals("00:00 / 00:05", video.videoControls.durationText.getText().toString());
        video.videoControls.playPauseButton.performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());
    }

    /** The action bar names the video exhibit. */
    @Test
    public void showsTheExhibitTitle() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(WebReaderActivityTest.BOOK);
        VideoActivity video = (VideoActivity) FiguresTest.open("e8");
        assertEquals("A growing shoot", String.valueOf(video.getActionBar().getTitle()));
    }

    /** The server cannot name the stream: the exhibit says so instead of playing. */
    @Test
    public void tellsWhenTheStreamCannotBeFound() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(WebReaderActivityTest.BOOK);
        AppHarness.server.failRequests("GET /encodedvideos/shoot/0", 503);
        VideoActivity video = (VideoActivity) FiguresTest.open("e8");
        String dialog = AppHarness.dialogText();
        assertTrue(dialog, dialog != null && dialog.contains("Video unavailable") && dialog.contains("The video could not be loaded."));
        assertFalse(video.videoFragment.sourceReady);
    }

    /** The stream the server names cannot be opened: the exhibit says so instead of playing. */
    @Test
    public void tellsWhenTheStreamCannotBeOpened() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(WebReaderActivityTest.BOOK);
        ShadowMediaPlayer.addException(DataSource.toDataSource(AppHarness.server.url() + "/videofiles/shoot/0/h264.mp4"),
                new java.io.IOException("unreachable"));
        VideoActivity video = (VideoActivity) FiguresTest.open("e8");
        video.videoFragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1280, 720);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String dialog = AppHarness.dialogText();
        assertTrue(dialog, dialog != null && dialog.contains("Video unavailable") && dialog.contains("The video could not be loaded."));
    }
}
