package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalnotix.android.view.ImageFigureView;
import com.dalnotix.android.view.readercardui.PoptipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The figure exhibits of a downloaded book open with their captions and poptips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiguresTest {

    /** Opens an exhibit of the downloaded sample book as the book's screens do. */
    public static BaseExhibitActivity open(String exhibitId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DalnotixApplication.getInstance(app).createContentIntent(app, exhibitId, null, WebReaderActivityTest.BOOK);
        return AppHarness.start(Class.forName(intent.getComponent().getClassName()).asSubclass(BaseExhibitActivity.class), intent);
    }

    /** The page last loaded into a web view (captions and poptips are HTML). */
    static String page(WebView view) {
        return Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The poptip that a figure shows, or "" if none. */
    static String poptip(ImageFigureView figure) {
        for (int i = 0; i < figure.getChildCount(); i++) {
            if (figure.getChildAt(i) instanceof PoptipView) {
                return page(((PoptipView) figure.getChildAt(i)).getReaderWebView());
            }
        }
        return "";
    }

    /** Taps a view as a finger does: down and up on its middle, then the single-tap wait. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
        AppHarness.idle();
    }

    /** The marker of a figure's first annotation. */
    static View marker(ImageFigureView figure) {
        for (int i = 0; i < figure.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(figure.getChildAt(i).getTag())) {
                return figure.getChildAt(i);
            }
        }
        throw new AssertionError("no annotation marker");
    }

    @Test
    public void figuresOpenWithCaptionsAndPoptips() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(WebReaderActivityTest.BOOK);

        // image figure: its image and caption; tapping the marker opens the annotation's poptip
        ImageFigureActivity image = (ImageFigureActivity) open("e4");
        assertEquals(16, image.getFigureView().getFullScaleBitmap().getWidth());
        assertTrue(page(image.getCaptionWebView()), page(image.getCaptionWebView()).contains("Stomata let gases in and out of the leaf."));
        tap(image, marker(image.getFigureView()));
        assertTrue(poptip(image.getFigureView()), poptip(image.getFigureView()).contains("A pore in the leaf surface."));

        // layered figure: "Test yourself" turns to the second layer, whose marker opens its poptip
        LayeredFigureActivity layered = (LayeredFigureActivity) open("e5");
        assertTrue(page(layered.getCaptionWebView()).contains("Turn the layers of the leaf on and off."));
        layered.findViewById(R.id.testYourselfButton).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ImageFigureView layer = layered.layeredFigureView.getCurrentImageFigureView();
        assertEquals(R.id.testYourselfImagefigureview, layer.getId());
        tap(layered, marker(layer));
        assertTrue(poptip(layer), poptip(layer).contains("Veins carry water to the leaf."));

        // slide show: the first slide's caption, then the second slide from the nav bar
        SlideShowActivity slides = (SlideShowActivity) open("e6");
        assertTrue(page(slides.getCaptionWebView()).contains("Green in spring."));
        LinearLayout navBar = slides.findViewById(R.id.nav_bar_container);
        assertEquals(2, navBar.getChildCount());
        navBar.getChildAt(1).performClick();
        AppHarness.idle();
        assertTrue(page(slides.getCaptionWebView()), page(slides.getCaptionWebView()).contains("Brown in autumn."));

        // guided tour: a step's button shows that step's poptip
        GuidedTourActivity tour = (GuidedTourActivity) open("e7");
        assertTrue(page(tour.getCaptionWebView()).contains("Follow the parts of a flower."));
        ViewGroup steps = tour.findViewById(R.id.guided_tour_navbar_scrollview_container);
        assertEquals(2, steps.getChildCount());
        steps.getChildAt(1).findViewById(R.id.navbar_button).performClick();
        AppHarness.idle();
        assertTrue(poptip(tour.getFigureView()), poptip(tour.getFigureView()).contains("The stamens make pollen."));

        // full screen: an image of the book with its caption
        Intent intent = new Intent(image.getIntent()).setClass(image, FullscreenImageActivity.class)
                .putExtra("src", new File(image.exhibitDirectory, "leaf.png").getPath())
                .putExtra("caption", "A leaf up close");
        FullscreenImageActivity fullscreen = AppHarness.start(FullscreenImageActivity.class, intent);
        assertTrue(!fullscreen.isFinishing());
        assertEquals("A leaf up close", fullscreen.captionView.getText().toString());
    }

    @Test
    public void tallNarrowImageRestsWholeInFullScreen() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        AppHarness.downloadBook(WebReaderActivityTest.BOOK);
        ImageFigureActivity image = (ImageFigureActivity) open("e4");
        File tall = new File(image.exhibitDirectory, "tall.png");
        try (FileOutputStream out = new FileOutputStream(tall)) {
            Bitmap.createBitmap(100, 4000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // narrower than the screen but far taller: it rests scaled down to show the whole image
        FullscreenImageActivity fullscreen = AppHarness.start(FullscreenImageActivity.class,
                new Intent(image.getIntent()).setClass(image, FullscreenImageActivity.class).putExtra("src", tall.getPath()));
        assertTrue(fullscreen.imageView.getCurrentRect().toString(),
                fullscreen.imageView.getCurrentRect().height() <= fullscreen.imageView.getHeight());
    }
}
