/*
 * Drives the library settings, the language picker and the more-settings screens, and checks their
 * effect on the library, the stored preferences and the job scheduler. Each screen is started as a
 * separate Robolectric activity, so the helpers reproduce the device's hand-off. open stops the
 * current screen and follows to the next one, and back delivers the finished screen's result and
 * restarts the caller. Each open must be paired with a finish and a back in that order, or the
 * caller stays stopped.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.library.util.ViewType;
import app.login.AppContainer;
import app.userdata.PreferenceStore;

/** The library settings, the language filter and the more settings change what the app does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibrarySettingsTest {

    /** Opens the screen that the given one starts, stopping the given one first as a device does. */
    static Activity open(Activity from) throws ClassNotFoundException {
        // Pausing and stopping first mirrors the device, so the caller later goes through restart
        // and resume in back.
        AppHarness.controllers.get(from).pause().stop();
        return AppHarness.follow(from);
    }

    /** Closes a finished screen: its result goes back to the one that opened it, which resumes. */
    static void back(Activity finished, Activity to) {
        assertTrue(finished.isFinishing());
        // The result is copied from the finished screen's shadow to the caller before the caller
        // resumes, so its onActivityResult runs as it would on a device.
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        AppHarness.controllers.get(to).restart().resume();
        AppHarness.idle();
    }

    /** Taps the row of a preference screen that shows the preference with the given key. */
    static void tapPreference(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        // Walks the adapter, not the child views, to find the preference by key. The child index
        // is shifted by the first visible position, so the row must be on screen or getChildAt
        // returns null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                AppHarness.idle();
                return;
            }
        }
        // The error carries the screen's text to show what was listed.
        throw new AssertionError("no preference " + key + " on " + AppHarness.text(activity));
    }

    /** Taps the row of LanguageActivity's list that shows the given language. */
    static void tapLanguage(LanguageActivity activity, String title) {
        ListView list = activity.findViewById(R.id.language_list_view);
        // Only the list's current child views are searched, so a language must already be in view;
        // the click position adds the first visible position back.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.language_title);
            if (row != null && title.contentEquals(row.getText())) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no language " + title + " on " + AppHarness.text(activity));
    }

    @Test
    public void librarySettingsAndLanguagesChangeTheLibrary() throws Exception {
        // A second book, in French, on the fake server gives the language filter something to
        // separate from Plant Biology.
        LibraryTest.addBook("9780000000002", "Astronomy Basics", "fr", 1000, "");
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        LibraryTest.waitForText(main, "Astronomy Basics");
        LibraryFragment library = LibraryTest.library(main);

        // the header's settings button: downloaded books only, as a list
        library.headerBinding.actionButtons.thirdButton.performClick();
        Activity settings = open(main);
        assertEquals(LibrarySettingsActivity.class, settings.getClass());
        // Each tap toggles its preference: downloaded titles only turns on and grid display turns
        // off, as the list item type checked at the end still shows.
        tapPreference(settings, "pref_key_show_downloaded_titles");
        tapPreference(settings, "pref_key_grid_display");
        settings.finish();
        back(settings, main);
        String downloadedOnly = AppHarness.text(main);
        assertFalse(downloadedOnly, downloadedOnly.contains("Plant Biology") || downloadedOnly.contains("Astronomy Basics"));
        // No book is downloaded, so both titles are hidden and only the count of the two others
        // shows.
        assertTrue(downloadedOnly, downloadedOnly.contains("2 more books are not downloaded"));
        assertFalse(library.viewOptions.isShowAll());

        // again: all books, in French only (LanguageActivity)
        library.headerBinding.actionButtons.thirdButton.performClick();
        settings = open(main);
        // Tapping the downloaded-only preference again turns it back off, so all books show.
        tapPreference(settings, "pref_key_show_downloaded_titles");
        tapPreference(settings, "pref_key_filter_language");
        LanguageActivity languages = (LanguageActivity) open(settings);
        tapLanguage(languages, "Français");
        languages.finish(); // back on a device ends in the activity's own finish(); Robolectric's back skips it
        back(languages, settings);
        String summary = AppHarness.text(settings);
        // The language preference's summary now names the chosen language.
        assertTrue(summary, summary.contains("Français"));
        settings.finish();
        back(settings, main);
        String french = AppHarness.text(main);
        // Only the French book passes the language filter.
        assertTrue(french, french.contains("Astronomy Basics") && !french.contains("Plant Biology"));
        // Grid display stayed off from the first visit, so adapter position 1 is a list item.
        assertEquals(ViewType.VIEW_TYPE_LIST_ITEM.ordinal(), library.gridRecycler.getAdapter().getItemViewType(1));
    }

    @Test
    public void moreSettingsTakeEffect() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        LibraryTest.waitForText(main, "Plant Biology");
        // a device with a removable SD card
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageRemovable(main.getExternalCacheDirs()[0], true);
        ((android.widget.Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Activity more = open(main);
        assertEquals(MoreSettingsActivity.class, more.getClass());
        PreferenceStore preferences = AppContainer.getInstance().getUserProfile().getPreferences();
        // The app instance exposes the event syncer, whose enabled flag follows the analytics
        // preference.
        DalnotixApplication app = DalnotixApplication.getInstance(main);

        // analytics off: events are no longer uploaded
        tapPreference(more, "pref_key_analytics");
        // A single tap both stores the setting and turns off the event syncer.
        assertFalse(preferences.getAnalyticsEnabled());
        assertFalse(app.eventSyncer.mEnabled);

        // books on the SD card
        tapPreference(more, "pref_key_store_books_on_sd_card");
        // The SD-card option is tapped after the storage was marked removable above.
        assertTrue(preferences.getStoreBooksOnSdCard());

        // check for updates: the screen closes and the content update check is queued
        tapPreference(more, "pref_key_check_content_update");
        // No finish call here: the update-check preference closes the screen itself, which back
        // asserts.
        back(more, main);
        // Scans every pending job for ContentUpdateCheckService; the flag stays true once any job
        // matches.
        boolean queued = false;
        for (JobInfo job : ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            queued |= job.getService().getClassName().equals(com.dalnotix.android.library.ContentUpdateCheckService.class.getName());
        }
        assertTrue(queued);
    }

    @Test
    @Config(application = AxisTestApplication.class)
    public void settingsScreensOpenInABrandedSite() throws Exception {
        // In the axis flavor the organization is chosen before signing in as leo.
        LibraryTest.addBook("9780000000002", "Astronomy Basics", "fr", 1000, "");
        AppHarness.organization("acme");
        MainActivity main = AppHarness.signIn("leo", "secret1");
        LibraryTest.waitForText(main, "Astronomy Basics");
        LibraryTest.library(main).headerBinding.actionButtons.thirdButton.performClick();
        Activity settings = open(main);
        assertEquals(LibrarySettingsActivity.class, settings.getClass());
        tapPreference(settings, "pref_key_filter_language");
        assertEquals(LanguageActivity.class, open(settings).getClass());
        // The language screen is left open; only the settings screen is finished and backed out
        // of.
        settings.finish();
        back(settings, main);

        // the profile tab's more settings
        main.bottomNavigation.setSelectedItemId(R.id.profile_tab);
        AppHarness.idle();
        // Clicks the more-settings preference only on a ProfileFragment that is resumed after the
        // tab switch.
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment && fragment.isResumed()) {
                ((ProfileFragment) fragment).findPreference("pref_key_more_settings").performClick();
            }
        }
        assertEquals(MoreSettingsActivity.class, open(main).getClass());
    }
}
