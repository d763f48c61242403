package com.dalnotix.android.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.AbstractExhibitActivity;
import com.dalnotix.android.BaseExhibitActivity;
import com.dalnotix.android.BookHomeActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;

import app.login.AppContainer;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;

import androidx.core.app.TaskStackBuilder;

/**
 * Support for navigating to and from DalnotixBookActivity
 */
public class NavigationManager implements ContentBundle.ContentBundleObserver {

    /**
     * These callbacks are ignored; this instance is only passed as the observer when opening and
     * closing bundles.
     */
    @Override
    public void onContentGraphWillBeUpgraded() {
        // do nothing
    }

    @Override
    public void onContentGraphUpgraded(boolean success) {
        // do nothing
    }

    /*
     Launch an exhibit or book home activity with the correct back stack. It should go:

     0-N: one or more instances of BaseExhibitActivity, starting with an optional exhibit in the book home screen
     0 or 1: optional book home activity
     1: MainActivity
     */
    public static void openWithBackStack(FragmentActivity activity, Intent exhibitIntent, int startDirection,
                                         boolean openBookHome, String bundleHistoryId) {
        // When startDirection is 3, the stack is MainActivity then the exhibit, with no book home
        // even if openBookHome is true.
        if (startDirection == 3) {
            TaskStackBuilder builder = TaskStackBuilder.create(activity);
            //main
            builder.addNextIntent(new Intent(activity, MainActivity.class));
            //exhibit
            builder.addNextIntent(exhibitIntent);
            builder.startActivities();
        } else if (openBookHome) {
            //book home with exhibit
            TaskStackBuilder builder = TaskStackBuilder.create(activity);
            //main
            builder.addNextIntent(new Intent(activity, MainActivity.class));
            //book home
            Intent itin = new Intent(activity, BookHomeActivity.class);
            // BookHomeActivity reads the bundle history id from this key; createIntent uses the
            // same key.
            itin.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
            builder.addNextIntent(itin);
            //exhibit
            builder.addNextIntent(exhibitIntent);
            builder.startActivities();
        } else {
            // With no book home, the exhibit opens on top of the current stack, which is left as
            // it is.
            activity.startActivity(exhibitIntent);
        }

        // Applied in all three branches, after the activity is started.
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
    }

    /**
     * Looks up the bundleId, opens it, looks up the exhibitId, if not null, and creates
     * a launch intent.  If the exhibitId is null, then the first exhibit will be opened.  A NavigationManager
     * will be added to the bundle.  If the fragmentId is not null and the intent is for an exhibit, then the
     * fragmentId will be set as an option on the Intent.
     *
     * @param exhibitId the exhibit or null.
     * @param fragmentId the fragment or null.
     * @param bundleId the name of a bundle.
     * @param libraryManager the store to open the bundle id against.
     * @param context the context to create an intent for
     * @return the Intent to launch.
     * @throws NavigationException if the table of contents is missing or the exhibit cannot be found
     * @throws LibraryException    if the library is not valid
     */
    @Nullable
    public Intent createExhibitIntent(@Nullable String exhibitId, @Nullable String fragmentId, @NonNull String bundleId, LibraryManager libraryManager, Context context) throws
            NavigationException,
            AbstractExhibitActivity.ExhibitContentException,
            AbstractExhibitActivity.ExhibitNotSupportedException,
            LibraryException {
        // Left null until openBundle succeeds, so the finally block closes only a bundle that was
        // opened.
        ContentBundle bundle = null;
        Intent result = null;
        try {
            // Each open registers this as observer and must be paired with closeBundle in the
            // finally block, which also runs on exceptions.
            bundle = libraryManager.openBundle(bundleId, this);
            BookNavigator contentAccessor = bundle.getContentAccessor();

            if (contentAccessor == null) {
                throw new NavigationException(
                        "Toc is null when attempting to navigate to exhibit with id: " + exhibitId);
            }
            BookNavigator.ExhibitItem exhibit = null;

            // A null exhibitId means the book's first exhibit.
            if (exhibitId != null) {
                exhibit = contentAccessor.requireExhibit(exhibitId);
            } else {
                exhibit = contentAccessor.getFirstExhibit();
            }

            // Either lookup giving null becomes a NavigationException; when the first exhibit is
            // missing, the message shows id null.
            if (exhibit == null) {
                throw new NavigationException(
                        "Cannot find exhibit with id: " + exhibitId);
            }

            result = BaseExhibitActivity.createExhibitIntent(bundle, exhibit, context);
            // The launch intent can be null; the fragment extra is set only when an intent exists,
            // and null is returned as is.
            if (fragmentId != null && result != null) {
                result.putExtra("fragmentId", fragmentId);
            }

        } finally {
            if (bundle != null) {
                libraryManager.releaseBundle(bundle, this);
            }
        }

        return result;
    }

    public static class NavigationException extends Exception {

        public NavigationException(String message) {
            super(message);
        }
    }

    /*
    Create a launch intent for an activity for an exhibit in the default library with the given id.
    */
    @Nullable
    public Intent createIntentForDefaultLibrary(@Nullable String exhibitId, @Nullable String bundleHistoryId, Context context) throws AbstractExhibitActivity
            .ExhibitContentException, AbstractExhibitActivity.ExhibitNotSupportedException, LibraryException {
        // Uses the app-wide library manager rather than one passed in.
        LibraryManager libraryManager = AppContainer.getInstance().getLibraryManager();
        return createIntent(exhibitId, bundleHistoryId, libraryManager, context);
    }

    /**
     * Create a launch intent for an activity for an exhibit in the store with the given
     * id using the passed LibraryManager.  Opens the bundle and closes it.
     *
     * @param exhibitId             the id of the exhibit to launch; if null, then BookHomeActivity will launch
     * @param bundleHistoryId       used to look up the bundle
     * @param libraryManager        the LibraryManager to open the bundle with
     * @return the Intent to launch
     * @throws AbstractExhibitActivity.ExhibitContentException
     * @throws AbstractExhibitActivity.ExhibitNotSupportedException
     */
    @Nullable
    public Intent createIntent(@Nullable String exhibitId, @Nullable String bundleHistoryId, LibraryManager libraryManager, Context context) throws AbstractExhibitActivity
            .ExhibitContentException,
            AbstractExhibitActivity.ExhibitNotSupportedException, LibraryException {

        Intent open = null;

        ContentBundle bundle = null;
        try {
            // open the Bundle
            bundle = libraryManager.openBundle(bundleHistoryId, this);

            // get the exhibit
            BookNavigator.ExhibitItem exhibit = null;
            // A null exhibitId skips the lookup and leads to book home.
            if (exhibitId != null) {
                exhibit = bundle.getContentAccessor().findSectionExhibit(exhibitId);
            }

            // exhibit could be null
            if (exhibit == null) {
                // the user goes to the book home screen, or to MainActivity if there is no
                // bundle history id
                if (bundleHistoryId == null) {
                    // A null id is reported as a non-fatal event, and the user falls back to
                    // MainActivity instead of book home.
                    Exception e = new Exception("BookHomeActivity cannot be opened with a null bundle history id");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    open = new Intent(context, MainActivity.class);
                    // CLEAR_TOP removes activities above an existing MainActivity instead of
                    // stacking a new one on them.
                    open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    open = new Intent(context, BookHomeActivity.class);
                    open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    open.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
                }
            } else {
                open = BaseExhibitActivity.createExhibitIntent(bundle, exhibit, context);
            }
        } catch (AbstractExhibitActivity.ExhibitNotSupportedException e) {
            throw e;
        } catch (LibraryException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } finally {
            // close the Bundle; this may be null if we have an exception
            if (bundle != null) {
                // Runs on every path, so each successful openBundle is matched by exactly one
                // close.
                libraryManager.releaseBundle(bundle, this);
            }
        }

        return open;
    }

}
