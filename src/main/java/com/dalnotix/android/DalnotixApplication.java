/*
 * Builds the process-wide services at startup, then loads or creates a user profile and wires the
 * per-profile objects (library, stores, syncers, download manager, image loader) into the shared
 * AppContainer. onCreate sets up crash and analytics reporting, the two event databases, the API
 * client and the site data, and only then calls loadUserProfile, the same method that every later
 * reset goes through. Logout cancels downloads, ends the server session when an access token
 * exists, then shutdownServices and resetState tear down the per-profile objects and load a fresh
 * profile. Small settings live in SharedPreferences, and events go either to a batched store or to
 * a real-time store that is uploaded at once.
 */
package com.dalnotix.android;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalnotix.android.axis.AxisAppUpdateManager;
import com.dalnotix.android.axis.AxisManager;
import com.dalnotix.android.axis.PushTokenManager;
import com.dalnotix.android.axis.SetUpNoticeState;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.axis.analytics.AppEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.ContentDownloadService;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.Endpoint;
import com.dalnotix.axis.Axis;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.Account;
import com.dalnotix.s9object.AnalyticsContext;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;

import app.core.io.FileCleanup;
import app.login.ActivityTracker;
import app.login.AppContainer;
import app.api.v1.ApiClient;
import app.bundle.sync.BundleLockManager;
import app.bundle.sync.BundleRenewalManager;
import app.cso.store.CsoSyncManager;
import app.content.download.ContentUpdateAlarm;
import app.content.download.DownloadNotifier;
import app.content.download.DownloadNotifier2;
import app.content.download.DownloadServiceFactory;
import app.content.download.LibraryFolder;
import app.events.EventLogger;
import app.events.EventStore;
import app.events.EventUploader;
import app.events.LoggingEventLogger;
import app.graph.GraphNode;
import app.notations.NotationSyncer;
import app.userdata.PreferenceStore;
import app.userdata.TeamAlertPreferences;
import app.userdata.UserProfile;
import app.session.SessionManager;
import app.library.util.AppVersion;
import app.library.util.ContentUpdateKt;
import app.library.util.DebugLog;
import app.library.util.DeviceInfo;
import app.library.util.FileLockCache;
import app.library.util.Flavor;
import app.library.util.ImageLoader;
import app.library.util.NoticesBadgeNotifier;
import app.library.util.StreamClientManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.Pair;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves as the ApiContextStore that ApiClient reads credentials from, the EventLogger handed to
 * the container and loggers, and the factory ContentDownloadService uses to obtain its notifier.
 */
public class DalnotixApplication extends Application implements ApiContextStore, EventLogger, DownloadServiceFactory {

    public static final String LOG_TAG = DalnotixApplication.class.getCanonicalName();
    /**
     * Static so it can be read without an instance; onCreate sets it to true once the notification
     * channels exist.
     */
    public static boolean appInitialized = false;
    /**
     * Set from the UserKeyAnalytics preferences in onCreate (public legacy flavor), set to true by
     * setAnalyticsUserId and back to false in finishLogout.
     */
    public static boolean userIdSaved =false;

    /**
     * Set by resetState, and by loadUserProfile when no profile could be created. The next
     * loadUserProfile consumes it only if a profile name or path is stored, which makes it delete
     * the old profile directories.
     */
    public boolean needsProfileReload;
    /**
     * Null until loadUserProfile succeeds and again after resetState; getApiContext throws while
     * it is null.
     */
    public UserProfile userProfile;
    /**
     * This field and the next three are rebuilt by each successful loadUserProfile and set to null
     * by resetState, so callers must not hold on to old instances across a logout.
     */
    public LibraryManager libraryManager;
    public Library library;
    public CsoStoreManager csoStoreManager;
    public NotationStore notationStore;

    public NoticesBadgeNotifier noticesBadgeNotifier;
    public StreamClientManager streamClientManager;

    /**
     * Rebuilt for each profile but not started there; refreshSync starts it once an access token
     * exists and shutdownServices stops it.
     */
    public BundleLockManager downloadController;
    /**
     * Built only after the library initializes; shutdownServices clears it.
     */
    public BundleRenewalManager contentSync;
    public FileLockCache fileLockCache;

    /**
     * Assigned only in createHandle; finishLogout calls cancelAllNotifications on it, so a
     * download service must have been started before a logout.
     */
    public DownloadNotifier downloadNotification;
    public NotationSyncer notationSyncer;
    public CsoSyncManager csoSyncManager;

    public ApplicationObserver lifecycleObserver;
    public Application.ActivityLifecycleCallbacks activityCallbacks;
    public ClassLoader classLoader;
    /**
     * Single thread named SearchThread, created in onCreate and handed to the container on each
     * profile load.
     */
    public ExecutorService searchExecutor;

    /**
     * False from the start of loadUserProfile until every per-profile object is built; it stays
     * false if the library or a store fails to open, and isOperational reports it.
     */
    public boolean operational;
    public DevModeSettings devModeSettings;
    /**
     * Title ids captured by resetState from the old library; the logout branch of loadUserProfile
     * deletes them from the shared bundles directory and clears the list.
     */
    public List<String> pendingDeletions;
    public TeamAlertPreferences teamAlertPreferences;
    public SessionManager session;

    public ApiClient apiClient;
    public VersionInfo versionInfo;

    public ImageLoader bitmapLoader;
    public Picasso imageLoader;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Two logger, store and uploader pairs follow: the plain ones batch events on the default sync
     * interval, the real-time ones upload with no interval and are synced after every event.
     */
    public LoggingEventLogger eventLogger;
    public LoggingEventLogger realTimeEventLogger;
    public AppContainer appContainer;
    public EventStore eventDatabase;
    public EventStore realTimeEventDatabase;
    public EventUploader eventSyncer;
    public EventUploader realTimeEventSyncer;
    public AnalyticsContext analyticsContext;
    public NavigationManager navigationManager;
    public AxisManager axisManager;
    public AxisAppUpdateManager axisAppUpdateManager;
    public PushTokenManager pushTokenManager;
    /**
     * Created with the instance so refreshSync can cancel its alarm even when no token exists.
     */
    public ContentUpdateAlarm updateManager = new ContentUpdateAlarm();
    /**
     * Only changed through setAnalyticsEnabled; finishLogout turns it back on.
     */
    public boolean analyticsEnabled = true;
    public FileCleanup fileManager;
    public FirebaseCrashlytics crashlytics;
    /**
     * The same single-thread executor that onCreate hands to FileCleanup, so deletions run one at
     * a time off the caller's thread.
     */
    public Executor backgroundExecutor;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Only written by setUpdateFrequency; scheduleContentUpdates reads its frequency from the
     * default preferences rather than from this field.
     */
    public int updateFrequency;

    /**
     * Cached version info, assumed to be constant for the lifetime of the application.
     */
    public static class VersionInfo {

        /**
         * Gson builds this class through its no-argument constructor, so any key absent from
         * version.json keeps the value "unknown".
         */
        public String tag = "unknown";
        public String commit = "unknown";
        public String jobName = "unknown";
        public String jobNumber = "unknown";
        public String buildNumber = "unknown";
        public String buildTag = "unknown";
    }

    /**
     * Parsed from the devmode.json asset; enabled is false when the asset is absent.
     */
    public static class DevModeSettings {
        public boolean enabled;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getEndpointTag(Context context) {
        // Returns null when no tag was stored; loadUserProfile then falls back to the release
        // endpoint.
        return getAppPreferences(context).getString("EndpointTag", null);
    }

    @SuppressWarnings("WeakerAccess")
    public static void setEndpointTag(Context context, String tag) {
        SharedPreferences.Editor editor = getAppPreferences(context).edit();
        // A null tag removes the key, so the next read returns null instead of a stale tag.
        if (tag == null) {
            editor.remove("EndpointTag");
        } else {
            editor.putString("EndpointTag", tag);
        }
        editor.apply();
    }

    public static String getCurrentProfileDirName(Context context) {
        // Name of the profile directory used by current profiles, as opposed to the full path kept
        // under CurrentProfile by older ones.
        return getAppPreferences(context).getString("CurrentProfileDirName", null);
    }

    public static void setCurrentProfileDirName(Context context, String profileDirName) {
        SharedPreferences.Editor editor = getAppPreferences(context).edit();
        // A null name removes the key, which makes the next loadUserProfile create a new profile.
        if (profileDirName == null) {
            editor.remove("CurrentProfileDirName");
        } else {
            editor.putString("CurrentProfileDirName", profileDirName);
        }
        editor.apply();
    }

    public static String getCurrentProfile(Context context) {
        // Full path of a legacy profile; loadUserProfile derives the directory name from its last
        // segment and then removes this key.
        return getAppPreferences(context).getString("CurrentProfile", null);
    }

    public static boolean isAppInitialized() {
        return appInitialized;
    }

    public static void setAppInitialized(boolean initialized) {
        appInitialized = initialized;
    }


    public static boolean isUserIdSaved() {
        return userIdSaved;
    }

    public static void setUserIdSaved(boolean savedUserId) {
       userIdSaved=savedUserId;
    }

    public static void setCurrentProfile(Context context, String profileDir) {
        SharedPreferences.Editor editor = getAppPreferences(context).edit();
        // Null removes the key; loadUserProfile does this once a profile has loaded.
        if (profileDir == null) {
            editor.remove("CurrentProfile");
        } else {
            editor.putString("CurrentProfile", profileDir);
        }
        editor.apply();
    }

    public static DalnotixApplication getInstance(Context context) {
        // The cast holds only while the application context is an instance of this class;
        // otherwise it throws ClassCastException.
        return (DalnotixApplication) context.getApplicationContext();
    }

    public PushTokenManager getPushTokenManager() {
        return pushTokenManager;
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }

    public boolean shouldRetainContentOnLogout() {
        // Defaults to false when no Axis or site has been loaded; axisManager itself must already
        // exist, so this only works after onCreate has created it.
        boolean shouldRetain = false;

        Axis axis = axisManager.getAxis();
        if (axis != null && axis.site != null) {
            shouldRetain = axis.site.retainContentOnLogout;
        }

        return shouldRetain;
    }

    @SuppressWarnings("WeakerAccess")
    public TeamAlertPreferences getTeamAlertPreferences() {
        return teamAlertPreferences;
    }

    public static SharedPreferences getAppPreferences(Context context) {
        // Private file holding the endpoint tag, the profile names and the device identifier.
        return context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    /**
     * Stops services for guaranteed cleanup
     */
    public void shutdownServices() {
        // The notation syncer is only created after the library initializes, so it can be null
        // here.
        if (notationSyncer != null) {
            notationSyncer.stop();
        }
        // Downloads and renewals are stopped before the download service is stopped and pending
        // requests are cancelled, so nothing queues new work after the cancel.
        downloadController.stop();
        contentSync.clear();
        stopService(new Intent(this, ContentDownloadService.class));
        libraryManager.cancelPendingRequests();
        ApiClient.cancelAllRequests();
    }

    /**
     * @param apiContext Prepopulated ApiContext or <code>null</code> for default
     * @param useLegacyProfile If true, the stored profile directory is only used if it exists on disk
     * @see UserProfile#UserProfile(Context, String, String, String, Endpoint, boolean, boolean)
     */
    public void loadUserProfile(ApiContext apiContext, boolean useLegacyProfile) {
        // Dropping the old profile first matters: the null check after the retry loop treats a
        // non-null value as a profile loaded by this call.
        if (userProfile != null) {
            userProfile = null;
        }

        // Keeps isOperational false while the objects below are being rebuilt.
        operational = false;

        final String deviceType = DeviceInfo.getDeviceType(this);
        // Creates and stores the device identifier on the first call; later calls return the
        // stored one.
        final String deviceUuid = DeviceInfo.getOrCreateIdentifier(getAppPreferences(this));
        String profileRoot = getCurrentProfile(this);
        String profileDirName = getCurrentProfileDirName(this);

        Endpoint endpoint = null;
        final String endpointTag = getEndpointTag(this);
        // An unknown tag yields null and falls through to the release endpoint below.
        if (endpointTag != null) {
            endpoint = Endpoint.getEndpoint(endpointTag);
        }
        if (endpoint == null) {
            // default
            endpoint = Endpoint.RELEASE_ENDPOINT;
        }

        // True only when a profile is stored and a reload was requested. After resetState with
        // CurrentProfileDirName "abc" this is true; on a first launch with nothing stored it is
        // false and needsProfileReload keeps its value.
        final boolean loggingOut = (profileRoot != null || profileDirName != null) && needsProfileReload;
        if (loggingOut) {
            needsProfileReload = false;
            if (profileRoot != null) {
                final File profileDir = new File(profileRoot);
                try {
                    // The legacy directory is queued and flushed at once; failures are swallowed
                    // so the logout still proceeds, and the path is dropped so no profile is
                    // loaded from it.
                    fileManager.add(profileDir);
                    fileManager.flush();
                } catch (Exception e) {
                    // deletion failures are ignored
                }
                profileRoot = null;
            }
            if (profileDirName != null) {
                try {
                    fileManager.add(UserProfile.getProfileDir(this, profileDirName));
                    // In the public flavor, unless the site retains content, partially downloaded
                    // titles recorded by resetState are removed from the shared bundles directory,
                    // which the profile directory deletion would not cover.
                    if(Flavor.isPublicFlavor() && !shouldRetainContentOnLogout()) {
                        final File globalBundlesPath = UserProfile.getGlobalBundlesDir(this);
                        for (String titleId : pendingDeletions) {
                            final File descendant = new File(globalBundlesPath, titleId);
                            if (descendant.exists()) {
                                fileManager.add(descendant);
                            }
                        }
                        pendingDeletions.clear();
                    }
                    // Delete associated external directory if it exists
                    final File externalDeleteDir = UserProfile.getExternalProfileDir(this, profileDirName);
                    if (externalDeleteDir != null) {
                        fileManager.add(externalDeleteDir);
                    }
                    fileManager.flush();
                } catch (Exception e) {
                    // deletion failures are ignored
                }
                // With the name dropped, profileExists returns false below and a fresh profile is
                // created.
                profileDirName = null;
            }
        }

        if (profileRoot != null && profileDirName == null) {
            // Migrates a legacy path to a directory name, for example a path ending in
            // "profiles/p1" yields "p1".
            profileDirName = new File(profileRoot).getName();
            DebugLog.logVerbose(LOG_TAG, "profileDirName from profileRoot: " + profileDirName);
        }

        // In legacy mode the directory must exist on disk; otherwise any stored name counts as
        // existing.
        if (profileExists(profileDirName, useLegacyProfile)) {
            // try up to three times, sleeping between attempts
            IOException lastException = null;
            // Up to three attempts with a 200 ms sleep after the first and second failures. A
            // success after a failure reports that failure to Crashlytics; a third failure is
            // recorded and thrown as IllegalStateException, which this method does not catch, so
            // it reaches onCreate or resetState.
            for (int tryAttempt = 1; tryAttempt <= 3; tryAttempt += 1) {
                try {
                    userProfile =
                            new UserProfile(this, profileDirName, deviceType, deviceUuid, endpoint, false, Flavor.isPublicFlavor());

                    if (lastException != null) {
                        crashlytics.recordException(lastException);
                    }
                    break;
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Cannot read user profile, try #" + tryAttempt, lastException = e);
                }
                if (3 == tryAttempt) {
                    final IllegalStateException se =
                            new IllegalStateException("Cannot read user profile directory.", lastException);

                    crashlytics.recordException(se);
                    throw se;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.w(LOG_TAG, "Interrupted while loading user profile.", e);
                }
            }
        }

        if (userProfile == null) {
            try {
                // No profile was loaded, so a new one is created and its id stored, making the
                // next launch load the same directory.
                userProfile = UserProfile.createProfile(this, deviceType, deviceUuid, endpoint, /* forTesting */ false, Flavor.isPublicFlavor());
                profileDirName = userProfile.getProfileId();
                setCurrentProfileDirName(this, profileDirName);
            } catch (IOException e) {
                crashlytics.recordException(e);
                DebugLog.logErrorWithException(LOG_TAG, "Cannot create or save user profile", e);
            }
        }

        if (userProfile != null && profileRoot != null) {
            // Once a profile has loaded, the legacy path key is removed and only the directory
            // name remains stored.
            setCurrentProfile(this, null);
            profileRoot = null;
        }

        if (userProfile == null) {
            // Don't bomb in onCreate if this fails; retry on the next load
            needsProfileReload = true;
            return;
        }

        try {
            // A context passed by resetState replaces the stored one; synchronize writes the
            // profile back and a failure is only logged.
            if (apiContext != null) {
                userProfile.setApiContext(apiContext);
            }
            userProfile.synchronize();
        } catch (IOException se) {
            DebugLog.logErrorWithException(LOG_TAG, "Cannot sync user profile", se);
        }

        // Copies the site loaded by AxisManager into the API context, which is why onCreate loads
        // the Axis data before calling this method.
        if (axisManager.getAxis().site != null) {
            getApiContext().setSite(axisManager.getAxis().site);
        }

        // Created per profile but not started; refreshSync starts it when an access token exists.
        downloadController = new BundleLockManager(apiClient);

        File imageAssets = userProfile.getImageAssetsDir();
        // The lock cache over the profile's image asset directory is shared by the ImageLoader
        // below and by the container.
        fileLockCache = new FileLockCache(imageAssets);

        bitmapLoader = new ImageLoader(this, apiClient, fileLockCache);

        // New uploaders are built for each profile on top of the same two event databases opened
        // in onCreate.
        eventSyncer = new EventUploader(eventDatabase, apiClient, this);
        realTimeEventSyncer = new EventUploader(realTimeEventDatabase, apiClient, this);
        PreferenceStore preferences = userProfile.getPreferences();

        // The public flavor stores analytics as enabled and hides publish info before the
        // uploaders below read the preference.
        if (Flavor.isPublicFlavor()) {
            preferences.setAnalyticsEnabled(true);
            preferences.setShowPublishInfo(false);
        }

        eventSyncer.setEnabled(preferences.getAnalyticsEnabled(), EventUploader.DEFAULT_SYNC_INTERVAL_MILLIS);
        realTimeEventSyncer.setEnabled(preferences.getAnalyticsEnabled(), /* no throttling */ 0);

        // If initialize or either store throws, the catch blocks at the end return early: fields
        // assigned before the throw keep their new values, later ones keep their previous values
        // or null, and operational stays false.
        library = new Library();
        try {
            library.initialize(userProfile);

            // Only the legacy load from onCreate writes manifests; resetState passes false, so a
            // logout never does.
            if (useLegacyProfile && Flavor.isPublicFlavor()) {
                // Write tocManifest.json for content retained on logout
                Site site = axisManager.getAxis().site;
                if (site != null && site.retainContentOnLogout) {
                    writeTocManifests();
                }
            }

            csoStoreManager = new CsoStoreManager();
            // Both stores open on the profile's object graph, each throwing its own exception type
            // that is caught below.
            csoStoreManager.open(userProfile.getObjectGraph());

            notationStore = new NotationStore();
            notationStore.open(userProfile.getObjectGraph());

            noticesBadgeNotifier = new NoticesBadgeNotifier();
            streamClientManager = new StreamClientManager();

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            notationSyncer =
                    new NotationSyncer(notationStore, this, connectivityManager, apiClient);

            csoSyncManager = new CsoSyncManager(apiClient, csoStoreManager);

            File bundlesDir = userProfile.getBundlesDir();
            File externalDir = userProfile.getExternalBundlesDir();
            // The library manager receives fileManager so its deletions go through the same
            // cleanup queue.
            libraryManager = new LibraryManager(apiClient, library, bundlesDir, externalDir, fileManager);
            // Starting the download service can lead back to createHandle, which reads
            // libraryManager, bitmapLoader and library. All three are assigned by this point.
            libraryManager.startDownloadService(this);
            contentSync = new BundleRenewalManager(apiClient, library, libraryManager);
            navigationManager = new NavigationManager();

            DebugLog.logVerbose(LOG_TAG, "User profile is at: " + profileRoot);

            // Set before the container is wired below, so container consumers may already see
            // isOperational true.
            operational = true;

            // not logged when the profile is reloaded after a logout
            if (!loggingOut) {
                logEvent(new EventInfo.AppActivated());
            }

            // These setters run on every successful load, so after a reset the container points at
            // the new profile's instances.
            appContainer.setLibrary(library);
            appContainer.setLibraryManager(libraryManager);
            appContainer.setUserProfile(userProfile);
            appContainer.setCsoSyncManager(csoSyncManager);
            appContainer.handleSyncEvent(fileLockCache);
            appContainer.setImageLoader(bitmapLoader);
            appContainer.setEventLogger(this);
            appContainer.setCsoStoreManager(csoStoreManager);
            appContainer.setNotationStore(notationStore);
            appContainer.setNotationSyncer(notationSyncer);
            appContainer.setExecutor(searchExecutor);
            appContainer.setClassLoader(classLoader);
            appContainer.setBookSession(contentSync);
            appContainer.setTeamAlertPreferences(teamAlertPreferences);
            // The container is marked ready with the dev mode flag read from devmode.json.
            appContainer.setReady(devModeSettings.enabled);
            appContainer.setStreamClientManager(streamClientManager);
        } catch (LibraryException le) {
            return;
        } catch (CsoStoreManager.CsoStoreManagerException je) {
            return;
        } catch (NotationStore.NotationStoreException no) {
            return;
        }
    }

    public final boolean profileExists(String profileDirName, boolean useLegacyProfile) {
        // In legacy mode the directory must be on disk; otherwise any non-null name, for example
        // "p1", counts as existing.
        if (useLegacyProfile) {
            return UserProfile.profileExists(this, profileDirName);
        } else {
            return profileDirName != null;
        }
    }

    /**
     * The uploaders are created in loadUserProfile, so this and disableSync need a loaded profile
     * first.
     */
    public void enableSync() {
        eventSyncer.setEnabled(true, EventUploader.DEFAULT_SYNC_INTERVAL_MILLIS);
        realTimeEventSyncer.setEnabled(true, 0);
    }

    public void disableSync() {
        eventSyncer.setEnabled(false, EventUploader.DEFAULT_SYNC_INTERVAL_MILLIS);
        realTimeEventSyncer.setEnabled(false, 0);
    }

    public static DevModeSettings loadDevModeSettings(Context context) {
        InputStream devSettingsInput;

        try {
            // An absent asset is not an error and yields settings with dev mode disabled.
            devSettingsInput = context.getAssets().open("devmode.json");
        } catch (IOException e) {
            return new DevModeSettings();
        }

        final InputStreamReader reader = new InputStreamReader(devSettingsInput);

        final DevModeSettings settings;
        try {
            // Gson returns null for an empty file, so this method can return null, which
            // isDevModeEnabled handles; malformed JSON throws after the finally block closes the
            // reader.
            settings = new Gson().fromJson(reader, DevModeSettings.class);
        } finally {
            closeQuietly(reader);
        }
        if (settings != null) {
            Log.i(LOG_TAG, "Diagnostics mode enabled: " + settings.enabled);
        }
        return settings;
    }

    /**
     * @param app  A reference to our application used to obtain access to version.json
     *
     * @return          A strongly-typed representation of version.json
     */
    public static VersionInfo loadVersionInfo(Context app) {

        // Returned when the asset is absent or parses to null, so callers always get a non-null
        // object.
        final VersionInfo empty = new VersionInfo();
        InputStream versionInput;

        try {
            versionInput = app.getAssets().open("version.json");
        } catch (IOException e) {
            return empty;
        }

        final InputStreamReader reader = new InputStreamReader(versionInput);
        final VersionInfo result;
        try {
            result = new Gson().fromJson(reader, VersionInfo.class);
        } finally {
            closeQuietly(reader);
        }
        return result != null ? result : empty;
    }

    private static void closeQuietly(Closeable closeable) {
        // Used from finally blocks, where a close failure must not hide the parse result or
        // exception.
        try {
            closeable.close();
        } catch (IOException e) {
            // close failures are ignored
        }
    }

    /**
     * Create application objects.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up first so failures in the rest of onCreate can be recorded.
        crashlytics = FirebaseCrashlytics.getInstance();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        crashlytics.setCrashlyticsCollectionEnabled(true);
        // Only the public flavor enables analytics, messaging auto-init, team alert preferences
        // and remote config; in other flavors remoteConfig and teamAlertPreferences stay null.
        if (Flavor.isPublicFlavor()) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            teamAlertPreferences = new TeamAlertPreferences(this);
            if (Flavor.isLegacyFlavor()) {
                SharedPreferences prefs = getSharedPreferences("UserKeyAnalytics", Context.MODE_PRIVATE);
                AnalyticsUtils analyticsUtils = new AnalyticsUtils();
                boolean isSaved = analyticsUtils.isUserIdSaved(prefs);
                DalnotixApplication.setUserIdSaved(isSaved);
            }

            remoteConfig = FirebaseRemoteConfig.getInstance();

            remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
        appContainer = AppContainer.getInstance();
        // Channels must exist before a download service posts a notification.
        createNotificationChannels();

        setAppInitialized(true);

        // Checked before the next line creates the identifier, so it is true only on the launch
        // that creates it, which then logs FirstLaunch.
        final boolean hasNewUuid = DeviceInfo.isIdentifierMissing(getAppPreferences(this));
        crashlytics.setUserId(DeviceInfo.getOrCreateIdentifier(getAppPreferences(this)));
        final String createdMessage = "Service created, data dir: " + getFilesDir();

        final File trash = new File(getCacheDir(), "trash");

        // The cast holds because newSingleThreadExecutor returns an ExecutorService; the same
        // executor is kept as backgroundExecutor.
        final ExecutorService cleanupExecutor =
                (ExecutorService)(backgroundExecutor = Executors.newSingleThreadExecutor());
        // Must exist before loadUserProfile, whose logout branch and tocManifest writing queue
        // directories here.
        fileManager = new FileCleanup(cleanupExecutor);

        versionInfo = loadVersionInfo(this);
        devModeSettings = loadDevModeSettings(this);

        File eventLogDB = new File(this.getFilesDir(), "events.db");
        File realTimeEventLogDB = new File(this.getFilesDir(), "real_time_events.db");

        // Both stores are opened before the loggers and uploaders that write to or read from them
        // are created.
        eventDatabase = new EventStore(eventLogDB);
        realTimeEventDatabase = new EventStore(realTimeEventLogDB);

        eventDatabase.open();
        realTimeEventDatabase.open();

        String deviceType = DeviceInfo.getDeviceType(this);
        String deviceUuid = DeviceInfo.getOrCreateIdentifier(getAppPreferences(this));

        // Captured data for every AnalyticsEvent
        analyticsContext = new AnalyticsContext();
        analyticsContext.agent = "reader-android";
        analyticsContext.appIdentifier = getPackageName();
        analyticsContext.appVersion = AppVersion.getBaseVersionName(this);
        analyticsContext.deviceType = DeviceInfo.getDeviceType(this);
        analyticsContext.deviceId = DeviceInfo.getOrCreateIdentifier(getAppPreferences(this));
        analyticsContext.sourceRevision = versionInfo.commit;
        analyticsContext.systemVersion = android.os.Build.VERSION.RELEASE;
        analyticsContext.manufacturer = android.os.Build.MANUFACTURER;
        analyticsContext.hardwareCodename = android.os.Build.BOARD;
        analyticsContext.brand = Build.BRAND;
        analyticsContext.model = Build.MODEL;
        analyticsContext.device = Build.DEVICE;
        analyticsContext.displayMetrics = this.getResources().getDisplayMetrics().toString();

        apiClient = new ApiClient(this, analyticsContext);
        appContainer.setApiClient(apiClient);

        Picasso.Builder imageLoaderBuilder =
                new Picasso.Builder(this);
        // Picasso downloads through ApiClient's shared OkHttp client instead of a client of its
        // own.
        imageLoaderBuilder.downloader(new OkHttp3Downloader(ApiClient.getSharedClient()));

        imageLoader = imageLoaderBuilder.build();

        eventLogger = new LoggingEventLogger(eventDatabase, this);
        realTimeEventLogger = new LoggingEventLogger(realTimeEventDatabase, this);

        if (hasNewUuid) {
            // No profile is loaded yet, so logEvent adds no user or site id to this event.
            logEvent(new EventInfo.FirstLaunch());
        }

        classLoader = getClassLoader();

        // The thread is created on the first submitted task, so it takes the class loader the
        // container holds at that time, which loadUserProfile sets.
        searchExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setName("SearchThread");
                thread.setContextClassLoader(AppContainer.getInstance().getClassLoader());
                return thread;
            }
        });

        // Registered before loadUserProfile starts the download service, which obtains its
        // notifier through createHandle.
        appContainer.setDownloadFactory(this);

        // Loaded before the profile because loadUserProfile reads the site for the API context
        // and for content retention.
        axisManager = new AxisManager();
        axisManager.loadFromFile(this);

        // Legacy mode on the initial load, so the stored directory must exist and retained content
        // gets tocManifest files.
        loadUserProfile(null, /* useLegacyProfile */ true);
        // Registered only after the profile load, since getApiContext throws while no profile
        // exists.
        apiClient.setApiContextStore(this);

        // The notifier is created in loadUserProfile and is null here if loading failed.
        appContainer.setNoticesBadgeNotifier(noticesBadgeNotifier);

        SharedPreferences contentPrefs = getSharedPreferences("feature", MODE_PRIVATE);

        // A one-time flag: with a token, content update settings are applied once and marked done;
        // without a token the flag is marked done at once, so a later login does not apply them.
        if (apiClient.hasAccessToken()) {
            if (!contentPrefs.getBoolean("content_update", false)) {
                ContentUpdateKt.applyContentUpdateSettings(this);
                contentPrefs.edit().putBoolean("content_update", true).apply();
            }
        } else {
            contentPrefs.edit().putBoolean("content_update", true).apply();
        }

        if (isDevModeEnabled()) {
            // Lets WebView contents be inspected only when devmode.json enables it.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Flavor.isPublicFlavor()) {
            // Only the public flavor has a push token manager; finishLogout checks for null.
            pushTokenManager = new PushTokenManager(apiClient.getServiceClient());
        }
        axisAppUpdateManager = new AxisAppUpdateManager(this);

        // Lifecycle callbacks are registered last, after everything they may reach exists;
        // onTerminate removes both.
        activityCallbacks = new ActivityTracker(this);
        registerActivityLifecycleCallbacks(activityCallbacks);

        lifecycleObserver = new ApplicationObserver(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void setApiContext(ApiContext apiContext) {

        // reset library only when userKey changes
        String userKey = userProfile.getApiContext().getUserKey();
        // Index ids are cleared only when a stored user key differs from the new one: "u1" to "u2"
        // clears, "u1" to "u1" does not, and no stored key (first login) does not.
        if (userKey != null && !userKey.equals(apiContext.getUserKey()) == true) {
            library.clearIndexIds();
        }
        // The new context is stored and written to disk, and a write failure is only logged before
        // sync is refreshed.
        userProfile.setApiContext(apiContext);
        try {
            userProfile.synchronize();
        } catch (IOException e) {
            DebugLog.logErrorWithException(LOG_TAG, "Failed to write user profile", e);
        }
        refreshSync();
    }

    public void refreshSync() {
        // With a token, content update alarms, downloads and both uploaders start; without one
        // only the alarm is cancelled, and the uploaders keep their state.
        if (apiClient.hasAccessToken()) {
            scheduleContentUpdates();
            downloadController.start();
            eventSyncer.setEnabled(true, EventUploader.DEFAULT_SYNC_INTERVAL_MILLIS);
            realTimeEventSyncer.setEnabled(true, 0);
        } else {
            updateManager.cancelAlarm(this);
        }
    }

    public void clearNoticeState() {
        // Used to display new notification after logout and login
        getSharedPreferences("pref_key_notices_list", MODE_PRIVATE).edit().clear().apply();
        new SetUpNoticeState(this).updateNoticesSavedState(-1);
    }

    public void clearPermissionPrefs() {
        if (Flavor.isPublicFlavor()) {
            // Only in the public flavor, the only one where teamAlertPreferences is created; the
            // two stored flags are reset to false.
            getTeamAlertPreferences().clearPreferences();
            getSharedPreferences("pref_key_requested_audio_permission",MODE_PRIVATE).edit().putBoolean("requested_audio_permission", false ).apply();
            getSharedPreferences("pref_key_feedback_tip",MODE_PRIVATE).edit().putBoolean("feedback tutorial", false ).apply();
        }

    }

    public void scheduleContentUpdates() {

        // The preference is stored as a string and defaults to "-1" when unset; a non-numeric
        // value makes parseInt throw NumberFormatException.
        int updateFrequency =  Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString("pref_key_content_update_auto_check_frequency", String.valueOf(-1)));
        updateManager.scheduleAlarm(this, updateFrequency);
    }

    public void setUpdateFrequency(int updateFrequency) {
        this.updateFrequency = updateFrequency;
    }

    /**
     * Creates the download notifier for the given download service and registers it
     * as a global download listener.
     *
     * @return DownloadNotifier
     */
    @Override
    public DownloadNotifier createHandle(ContentDownloadService service) {
        // Reads libraryManager, bitmapLoader and library, so loadUserProfile must have assigned
        // them first. Each call replaces downloadNotification and adds another global download
        // listener.
        final NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        downloadNotification = new DownloadNotifier2(service,
                                                     notificationManager,
                                                     getResources(),
                                                     libraryManager,
                                                     bitmapLoader,
                                                     library,
                                                     Flavor.isPublicFlavor());


        libraryManager.addGlobalDownloadListener((DownloadNotifier2)downloadNotification);

        return downloadNotification;
    }

    @TargetApi(26)
    public final void createNotificationChannel(CharSequence name, String description, String id, boolean silent) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Silent channels get low importance, others default importance; badges are always off.
        int importance = silent ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(false);
        if (description != null) {
            channel.setDescription(description);
        }
        // Creating a channel whose id already exists only updates its name and description, so
        // calling this on every launch is harmless.
        notificationManager.createNotificationChannel(channel);
    }

    public void createNotificationChannels() {
        // Channels exist only on Android 8.0 and later; the download channel is always silent, and
        // the notices channel exists only in the public flavor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(getString(R.string.download_channel_name),
                                      null, "Dalnotix_download_channel", true);
            if (Flavor.isPublicFlavor()) {
                createNotificationChannel(getString(R.string.axis_notices_channel_name), null,
                                          "Axis_notices_channel", false);
            }
        }
    }

    public void setAnalyticsUserId(String userKey) {
        // Marks the id as saved and sets it as the Firebase Analytics user id.
        setUserIdSaved(true);
        firebaseAnalytics.setUserId(userKey);
    }

    /**
     * @return the BundleRenewalManager of the current profile
     */
    public BundleRenewalManager getContentSync() {
        return contentSync;
    }

    /**
     * @return the BundleLockManager of the current profile
     */
    public BundleLockManager getDownloadController() {
        return downloadController;
    }

    /**
     * @return the alarm that schedules automatic content update checks
     */
    public ContentUpdateAlarm getUpdateManager() {
        return updateManager;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Fetches the NavigationManager
     *
     * @return NavigationManager handles deciding what activity to navigate to
     */
    public NavigationManager getNavigationManager() {
        return navigationManager;
    }

    public AxisAppUpdateManager getAxisAppUpdateManager() {
        return axisAppUpdateManager;
    }

    public AxisManager getAxisManager() {
        return axisManager;
    }

    public Picasso getImageLoader() {
        return imageLoader;
    }


    public SessionManager getSession() {
        // Fails fast before a profile with an API context exists.
        if (userProfile == null || userProfile.getApiContext() == null) {
            throw new AssertionError("Must be called after onCreate() and loadUserProfile()");
        }

        // The session is bound to the API context present when it is first built; clearSession
        // drops it so the next call builds one for the current profile.
        if (session == null) {
            session = new SessionManager(userProfile.getApiContext());
        }

        return session;
    }

    /**
     * Clears the references held for the current profile and loads a fresh profile.
     */
    public void resetState(ApiContext apiContext) {
        // Captured before library is nulled below. The next loadUserProfile call reads this list
        // to delete partially downloaded titles from the shared bundles directory.
        pendingDeletions = library.getPartiallyDownloadedTitleIds();

        // Makes the following loadUserProfile call take the logout branch. That branch queues the
        // old profile directories for deletion and clears the stored names, so a fresh profile is
        // created.
        needsProfileReload = true;

        // Dropped so loadUserProfile rebuilds each one; if that load fails they stay null.
        userProfile = null;
        libraryManager = null;
        library = null;
        csoStoreManager = null;
        notationStore = null;
        notationSyncer = null;
        contentSync = null;
        downloadController = null;
        bitmapLoader = null;
        streamClientManager = null;

        loadUserProfile(apiContext, false);
    }

    public void clearSession() {
        session = null;
    }

    public void setEndpoint(Endpoint endpoint) {
        // Updates the profile's context for the new endpoint, re-registers this store with
        // ApiClient and persists the tag so later profile loads use the same endpoint.
        userProfile.updateApiContext(endpoint, false);
        apiClient.setApiContextStore(this);
        setEndpointTag(this, endpoint.getTag());
    }

    public void resetSession(ApiContext apiContext) {
        // Services are stopped before their owners are dropped and a new profile is loaded.
        shutdownServices();
        resetState(apiContext);
    }

    public void logout(boolean isDeleteData, BaseActivity appContext, Runnable runner) {
        ProgressDialog progressDialog = null;
        // Without an activity no dialog is shown; the dialog is indeterminate and cannot be
        // cancelled.
        if(appContext != null) {
            String title = null;
            progressDialog = ProgressDialog.show(appContext, title, getString(R.string.device_deregister_progress_title), true, false);
        }

        Context context = appContext == null ? null : appContext.getApplicationContext();
        getSharedPreferences("LibrarySearchPref", MODE_PRIVATE).edit().clear().apply();

        // The rest of the logout runs in LogoutTask once every download is cancelled; isDeleteData
        // is passed as its retainContent argument and from there to SessionManager.logout.
        libraryManager.cancelAllDownloadsThen(this, new LogoutTask(this, context, progressDialog, runner, appContext, isDeleteData));
    }

    /**
     * Writes a tocManifest.json into every downloaded bundle folder that lacks one.
     * Folders whose manifest cannot be written are queued for deletion.
     */
    public final void writeTocManifests() {
        // Each bundle folder's name is used as the title id to look up the bundle metadata written
        // into its manifest.
        File pathToBundles = userProfile.getBundlesDir();
        File[] listOfFolders = pathToBundles.listFiles();
        String[] listOfIds = pathToBundles.list();
        int folder;
        for(folder=0; folder < listOfFolders.length; folder++) {
            File versoFile = new File(listOfFolders[folder],  "tocManifest.json");
            if(!versoFile.exists()) {
                GraphNode graphNode = library.getTitleObject(listOfIds[folder]);
                com.dalnotix.s9object.Bundle bundle = library.getBundle(graphNode);
                try {
                    FileWriter writer = new FileWriter(versoFile);
                    try {
                        // Nulls are serialized, so every BookInfo key is present in the manifest
                        // even when the bundle lacks a value.
                        LibraryFolder.BookInfo bookInfo = new LibraryFolder.BookInfo(bundle.title, bundle.bundleHistoryId, bundle.revision,
                                                         bundle.thumbnailId, bundle.trackBuildNumber, bundle.author);
                        GsonBuilder builder = new GsonBuilder();
                        builder.serializeNulls();
                        final String bookInfoJson = builder.create().toJson(bookInfo);
                        writer.write(bookInfoJson);
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    // A folder whose manifest cannot be written is queued with fileManager; this
                    // method does not flush the queue.
                    fileManager.add(listOfFolders[folder]);
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the intent that opens the given content.
     *
     * @throws AbstractExhibitActivity.ExhibitContentException if there is a problem with access credentials or the exhibit type
     * @throws NavigationManager.NavigationException If there was an error finding the content or generating the data to launch the content
     */
    public Intent createContentIntent(Context context, String bundleId, String sectionId, String contentId)
            throws AbstractExhibitActivity.ExhibitContentException,
            AbstractExhibitActivity.ExhibitNotSupportedException,
            NavigationManager.NavigationException,
            LibraryException {

        // Requires a loaded profile, since navigationManager and libraryManager are assigned in
        // loadUserProfile.
        final Intent intent =
                navigationManager.createExhibitIntent(bundleId, sectionId, contentId, libraryManager, context );
        return intent;
    }

    /**
     * Builds the intent that opens the given exhibit.
     *
     * @param action The action to trigger an exhibit
     * @throws AbstractExhibitActivity.ExhibitContentException if there is a problem with access credentials or the exhibit type
     */
    @SuppressWarnings("SameParameterValue")
    public Intent createExhibitIntent(Context context, String action, String exhibitId)
            throws AbstractExhibitActivity.ExhibitContentException,
            AbstractExhibitActivity.ExhibitNotSupportedException,
            LibraryException {

        // Delegates to navigationManager with the current libraryManager, so it also needs a
        // loaded profile.
        return navigationManager.createIntent(action, exhibitId, libraryManager, context);
    }

    /**
     * Returns the API context of the current user profile.
     *
     * @throws IllegalStateException if no user profile is loaded
     */
    @Override
    public ApiContext getApiContext() throws IllegalStateException {
        // userProfile will be null if previous attempts to create profile dir failed.
        if (userProfile == null) {
            // Records the store state in Crashlytics before throwing, so the crash report shows
            // whether loading had finished.
            crashlytics.log("ApiContextStore status " + apiClient.getApiContextStore().isOperational());
            throw new IllegalStateException("mUserProfile is null ");
        }
        return userProfile.getApiContext();
    }

    public AnalyticsContext getAnalyticsContext() {
        return analyticsContext;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Checks whether the user profile and its services finished loading.
     *
     * @return boolean
     */
    @Override
    public boolean isOperational() {
        return operational;
    }

    public boolean isDevModeEnabled() {
        // Null-safe because loadDevModeSettings can return null for an empty devmode.json.
        return devModeSettings == null ? false : devModeSettings.enabled;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Orientation changes are logged only for a signed-in user with an API client already
        // built.
        if(apiClient != null && apiClient.hasAccessToken()) {
            logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.ORIENTATION_CHANGED.getLookupKey());
        }
    }

    /**
     * Not guaranteed to ever be called on a real device.
     * Releases the event database and the registered observers.
     */
    @Override
    public void onTerminate() {
        eventDatabase.close();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
        unregisterActivityLifecycleCallbacks(activityCallbacks);
        super.onTerminate();
    }

    /**
     * Clears the image cache in response to memory pressure.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        bitmapLoader.clearMemory();
    }

    /**
     * Clears the image cache once the app is in the background or worse.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_BACKGROUND is 40, so background, moderate (60) and complete (80) clear the
        // cache, while UI hidden (20) and the running levels do not.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            bitmapLoader.clearMemory();
        }
    }

    /**
     * Finishes a logout once all downloads were cancelled.
     */
    public class LogoutTask implements Runnable {

        /**
         * Carries the value logout received as isDeleteData, passed on to SessionManager.logout.
         */
        final private boolean retainContent;
        private final BaseActivity activity;
        final Context context;
        final ProgressDialog dialog;
        final DalnotixApplication application;
        final Runnable runnable;

        public LogoutTask(DalnotixApplication application, Context context, ProgressDialog dialog, Runnable runnable, BaseActivity activity, boolean retainContent) {
            this.application = application;
            this.context = context;
            this.dialog = dialog;
            this.runnable = runnable;
            this.activity = activity;
            this.retainContent = retainContent;
        }

        @Override
        public void run() {
            // Without a token there is no server session, so the logout finishes at once;
            // otherwise it finishes when the session reports completion.
            if (!application.apiClient.hasAccessToken()) {
                logoutOnUiThread();
            }
            else {
                SessionManager session = application.getSession();
                // The observer is added before logout starts so that a completion reported during
                // the logout call still reaches it.
                session.addObserver(null, new SessionCompleteCallback(this, session));
                session.logout(retainContent, application);
            }
        }

        private void logoutOnUiThread() {
            // With an activity, the finish runs on its UI thread, where the dialog is dismissed;
            // without one it runs on the calling thread.
            if (this.activity != null) {
                activity.runOnUiThread(new UiThreadLogoutRunnable(this));
            } else {
                finishLogout();
            }
        }

        public void finishLogout() {
            // The push token is removed only when a context exists, in the public flavor, and when
            // a token manager was created.
            if (context != null && Flavor.isPublicFlavor() && application.pushTokenManager != null) {
                application.pushTokenManager.removePushNotificationToken(context);
            }
            if (Flavor.isPublicFlavor() && Flavor.isLegacyFlavor()) {
                AnalyticsUtils analyticsUtils = new AnalyticsUtils();
                analyticsUtils.removeUserId(application.getSharedPreferences("UserKeyAnalytics", Context.MODE_PRIVATE));
                DalnotixApplication.setUserIdSaved(false);
            }

            application.clearNoticeState();
            application.clearPermissionPrefs();

            // Logged before the reset while the Firebase instance and analytics data source still
            // exist.
            application.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.LOGOUT.getLookupKey());
            // Relies on createHandle having set downloadNotification, which happens once a
            // download service has started.
            application.downloadNotification.cancelAllNotifications();
            // Services are stopped before resetState drops the old profile and loads a new one
            // through the logout branch, and the session is cleared last so the next getSession
            // uses the new profile's context.
            application.shutdownServices();
            application.resetState(null);
            application.clearSession();

            if (dialog != null) {
                dialog.dismiss();
            }
            application.setAnalyticsEnabled(true);
            AnalyticsDataSource.Companion.destroyAnalyticsDataSouce();
            // The caller's runnable runs last, after the dialog is dismissed and state is reset;
            // it must not be null.
            runnable.run();
        }
    }

    public class SessionCompleteCallback implements SessionManager.SessionObserver {

        private final LogoutTask task;
        private final SessionManager session;

        public SessionCompleteCallback(LogoutTask task, SessionManager session) {
            this.task = task;
            this.session = session;
        }

        @Override
        public void onSessionComplete() {
            // The observer removes itself first so later completions do not start the logout
            // again.
            session.removeObserver(this);
            task.logoutOnUiThread();
        }
    }

    public static class UiThreadLogoutRunnable implements Runnable {

        private final LogoutTask task;

        public UiThreadLogoutRunnable(LogoutTask logoutTask) {
            task = logoutTask;
        }

        @Override
        public void run() {
            // Runs finishLogout on whichever thread the activity posts it to.
            task.finishLogout();
        }
    }

    public void setAnalyticsEnabled(boolean enabled) {
            analyticsEnabled = enabled;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;

    }

    public void logFirebaseEvent(String eventName) {
        // A null name, for example from an event key with no mapping, is skipped instead of being
        // passed to Firebase.
        if (eventName != null) {
            firebaseAnalytics.logEvent(eventName, null);
        }
    }

    public void logFirebaseEventWithParams(Pair<String, Bundle> eventParametersPair) {
        if (eventParametersPair != null) {
            firebaseAnalytics.logEvent(eventParametersPair.getFirst(), eventParametersPair.getSecond());
        }
    }

    public void logAnalyticsEvent(EventTypes type, String eventKey, String... values) {
        // Navigation, app and conversion events map to a bare event name; every other type passes
        // its values as a parameter bundle.
        switch (type) {
            case NAVIGATION_EVENT:
            case APP_EVENT:
            case CONVERSION_EVENT:
                logFirebaseEvent(AnalyticsDataSource.Companion.getInstance(getAssets()).getFirebaseAnalyticsEvent(type, eventKey));
                break;
            default:
                logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(getAssets()).getFirebaseAnalyticsEventWithParams(type, eventKey, values));
                break;
        }
    }

    /**
     * Logs an analytics event.
     * @param loggable The event to log
     */
    @Override
    public void logEvent(EventInfo.Loggable loggable) {
        // A fresh context lets the two-argument version fill in user and site ids.
        logEvent(loggable, new Event.Context());
    }

    /**
     * Logs an analytics event.
     * @param loggable The event to log
     * @param context The event context (optional)
     */
    @Override
    public void logEvent(EventInfo.Loggable loggable, Event.Context context) {

        // Fills the user id from the account only when the caller left it empty and a profile is
        // loaded; a null context skips all filling.
        if (context != null && context.userId == null && userProfile != null) {
            final ApiContext apiContext = userProfile.getApiContext();

            if (apiContext != null) {
                final Account account = apiContext.getAccount();

                if (account != null) {
                    context.userId = account.s9id;
                }
            }
        }

        // The site id is added only in the public flavor, again without overwriting a value the
        // caller set.
        if(Flavor.isPublicFlavor() && context != null && context.siteId == null && userProfile != null) {
            final ApiContext apiContext = userProfile.getApiContext();

            if (apiContext != null) {
                final String siteId = apiContext.getSiteId();

                if (siteId != null) {
                    context.siteId = siteId;
                }
            }
        }

        // Real-time events go to their own store and request an immediate upload; all others wait
        // for the batched uploader's interval.
        if (EventInfo.isRealTimeEvent(loggable)) {
            realTimeEventLogger.logEvent(loggable, context);
            realTimeEventSyncer.sync(true);
        }
        else {
            eventLogger.logEvent(loggable, context);
        }
    }
}
