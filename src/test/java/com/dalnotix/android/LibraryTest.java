/*
 * Exercises the library screen under Robolectric by signing in against the harness's stub server
 * and reading the whole screen's text back as a string. Helpers put extra books on that server,
 * wait for text to appear, find a title's cell and check the order of titles on screen. The tests
 * cover the server's titles and cover download, then sorting, switching layout and the favourites
 * filter. They also cover the axis flavour's Remote Config banner and collection filter, and a
 * library that still lists its titles when the collections request fails.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalnotix.android.view.LibraryItemView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import app.library.util.ViewType;

/** The library: the titles synced from the server, sort, grid or list, favourites, collections, banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    /** Lets the app work until the screen shows the given text (or gives up), and returns the screen's text. */
    public static String waitForText(Activity activity, String wanted) {
        // The loop idles at most ten times and then returns whatever is shown, so the caller's
        // assertion fails with the last screen text as its message.
        for (int i = 0; i < 10 && !AppHarness.text(activity).contains(wanted); i++) {
            AppHarness.idle();
        }
        return AppHarness.text(activity);
    }

    @Test
    public void libraryShowsTheServersTitles() throws Exception {
        Activity main = AppHarness.signIn("reader@example.com", "secret1");
        assertEquals(MainActivity.class, main.getClass());
        String text = waitForText(main, "Plant Biology");
        assertTrue(text, text.contains("Plant Biology: A Sample Book"));
        assertTrue(text, text.contains("Tap to download"));
        // its cover is fetched from the server's files
        assertTrue(AppHarness.server.requests().toString(),
                AppHarness.server.requests().contains("GET /files/b00c0000000000000000000000000001-cover"));
    }

    /** Puts a second book (the sample book's files under another id, title and language) on the stub server. */
    static void addBook(String id, String title, String language, long purchaseDate, String moreJson) throws IOException {
        // The sample book is found relative to user.dir, so the tests must run with the module
        // root, which holds stubs, as the working directory.
        Path sample = new File(System.getProperty("user.dir"), "stubs/content/b00c0000000000000000000000000001/book").toPath();
        Path dir = Files.createTempDirectory("book");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // The first path Files.walk yields is the sample directory itself; it relativizes
                // to an empty path, so dir/book gets created first. Pre-order walking means each
                // parent exists before its files are copied.
                Path to = dir.resolve("book").resolve(sample.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        // moreJson is spliced in raw after purchaseDate, so it must be empty or start with a
        // comma. For example, ", \"collectionIds\": [\"space\"]" yields ..."purchaseDate": 1000,
        // "collectionIds": ["space"]}. The other values are not escaped, so they must contain no
        // quotes.
        Files.write(dir.resolve("title.json"), String.format("{\"s9id\": \"%s\", \"title\": \"%s\", \"language\": \"%s\", "
                + "\"purchaseDate\": %d%s}", id, title, language, purchaseDate, moreJson).getBytes(StandardCharsets.UTF_8));
        AppHarness.server.addTitle(dir.toFile());
    }

    static LibraryFragment library(MainActivity main) {
        // This throws ClassCastException if the activity's current fragment is not the library.
        return (LibraryFragment) main.currentFragment;
    }

    /** The library's cell showing the given title. */
    static LibraryItemView cell(LibraryFragment library, String title) {
        // Only the recycler's attached children are scanned, so a cell scrolled off screen is not
        // found. startsWith lets "Plant Biology" match "Plant Biology: A Sample Book".
        for (int i = 0; i < library.gridRecycler.getChildCount(); i++) {
            View child = library.gridRecycler.getChildAt(i);
            if (child instanceof LibraryItemView && ((LibraryItemView) child).titleView.getText().toString().startsWith(title)) {
                return (LibraryItemView) child;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    static void assertShownInOrder(Activity activity, String first, String second) {
        String text = AppHarness.text(activity);
        // The contains check rules out a missing first title. A missing second gives indexOf -1,
        // which also fails the comparison.
        assertTrue(text, text.contains(first) && text.indexOf(first) < text.indexOf(second));
    }

    @Test
    public void headerSortsSwitchesLayoutAndShowsFavorites() throws Exception {
        // With purchase date 1000, the added book is the older one, so the newest-first "Date
        // added" sort later puts the sample book ahead of it.
        addBook("9780000000002", "Astronomy Basics", "fr", 1000, "");
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        waitForText(main, "Astronomy Basics");
        LibraryFragment library = library(main);
        assertShownInOrder(main, "Astronomy Basics", "Plant Biology");

        // sort: the header's sort button, then "Date added" (newest first)
        library.headerBinding.actionButtons.firstButton.performClick();
        AppHarness.idle();
        // The sort options live in the popup's own view tree, not the activity's, so they are
        // looked up from the popup's content view.
        library.popupWindow.getContentView().findViewById(R.id.sort_date_added).performClick();
        AppHarness.idle();
        assertShownInOrder(main, "Plant Biology", "Astronomy Basics");

        // grid or list
        assertEquals(ViewType.VIEW_TYPE_GRID_ITEM.ordinal(), library.gridRecycler.getAdapter().getItemViewType(1));
        // The header's second button flips the adapter's item type for the same position from grid
        // to list.
        library.headerBinding.actionButtons.secondButton.performClick();
        AppHarness.idle();
        assertEquals(ViewType.VIEW_TYPE_LIST_ITEM.ordinal(), library.gridRecycler.getAdapter().getItemViewType(1));

        // favourites: mark one, then the switch shows favourites only, and back
        cell(library, "Plant Biology").favoriteView.performClick();
        AppHarness.idle();
        // Clicking the switch's icon filters to favourites and marks the icon selected; clicking
        // its label afterwards brings back the full list.
        library.headerBinding.librarySwitch.binding.icon.performClick();
        AppHarness.idle();
        String favorites = AppHarness.text(main);
        assertTrue(favorites, favorites.contains("Plant Biology") && !favorites.contains("Astronomy Basics"));
        assertTrue(library.headerBinding.librarySwitch.binding.icon.isSelected());
        library.headerBinding.librarySwitch.binding.label.performClick();
        AppHarness.idle();
        assertShownInOrder(main, "Plant Biology", "Astronomy Basics");
    }

    @Test
    @Config(application = AxisTestApplication.class)
    public void axisLibraryShowsTheBannerAndOpensACollection() throws Exception {
        // The collection is registered before the book that names it by its id "space" in
        // collectionIds.
        AppHarness.server.addCollection(JsonParser.parseString("{\"s9id\": \"space\", \"organizationId\": \"org1\", "
                + "\"color\": \"#283593\", \"localizedNames\": {\"en\": \"Space\"}}").getAsJsonObject());
        addBook("9780000000002", "Astronomy Basics", "fr", 1000, ", \"collectionIds\": [\"space\"]");
        // The banner comes from a Remote Config default. The finally block clears the defaults so
        // later tests start with no banner.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("bannerMessage_key",
                "[{\"shouldDisplay\": true, \"message\": \"New books every Monday\"}]"));
        try {
            AppHarness.organization("acme");
            MainActivity main = AppHarness.signIn("leo", "secret1");
            String text = waitForText(main, "Astronomy Basics");
            assertTrue(text, text.contains("New books every Monday"));

            LibraryFragment library = library(main);
            library.collectionsRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
            // This advances the paused main looper's clock by two seconds so that delayed posts
            // run, then the harness idles.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            AppHarness.idle();
            text = AppHarness.text(main);
            assertTrue(text, text.contains("Space") && text.contains("Astronomy Basics") && !text.contains("Plant Biology"));

            library.clearCollectionButton.performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            AppHarness.idle();
            text = AppHarness.text(main);
            assertTrue(text, text.contains("Astronomy Basics") && text.contains("Plant Biology"));
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        }
    }

    @Test
    @Config(application = AxisTestApplication.class)
    public void axisLibraryShowsItsTitlesWhenTheCollectionsRequestFails() throws Exception {
        // The 503 affects only the collections request; the titles still have to appear.
        AppHarness.server.failRequests("GET /collections", 503);
        AppHarness.organization("acme");
        MainActivity main = AppHarness.signIn("leo", "secret1");
        String text = waitForText(main, "Plant Biology");
        assertTrue(text, text.contains("Plant Biology: A Sample Book"));
    }
}
