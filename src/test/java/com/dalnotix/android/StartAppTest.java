package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dalnotix.android.axis.OrganizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the app as a user does, from LauncherActivity with
 * DalnotixApplication and the stub server, in the flavor given by -Dapp.flavor (public or axis), and shows
 * the first screen it reaches: its text on standard output, its picture in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void newUserReachesTheFirstScreen() throws Exception {
        String flavor = System.getProperty("app.flavor", "public");
        LauncherActivity launcher = AppHarness.start(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(launcher.isFinishing());
        Activity first = AppHarness.follow(launcher);
        assertNotNull(first);
        assertEquals("axis".equals(flavor) ? OrganizationActivity.class : CuriosityActivity.class, first.getClass());
        // The screen's own intro (CuriosityActivity's starts half a second in and runs 650 ms):
        // Robolectric's clock moves only when told.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHarness.idle();
        Bitmap bitmap = show(flavor, first);
        if (first instanceof CuriosityActivity) {
            // Its one control before a scroll, the up arrow, shows on the white screen.
            View arrow = first.findViewById(R.id.up_arrow);
            int[] at = new int[2];
            arrow.getLocationInWindow(at);
            assertNotEquals(Color.WHITE, bitmap.getPixel(at[0] + arrow.getWidth() / 2, at[1] + arrow.getHeight() / 2));
            // and so does the title that rose with it
            assertTrue(first.findViewById(R.id.curious_textview).getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }

    static Bitmap show(String flavor, Activity activity) throws Exception {
        System.out.println("== " + flavor + " flavor: " + activity.getClass().getSimpleName());
        System.out.println(AppHarness.text(activity));
        // Drawn at the size the screen was laid out at.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        File png = new File(dir, flavor + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + png + ")");
        return bitmap;
    }
}
