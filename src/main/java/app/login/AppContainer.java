package app.login;

import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.ContentDownloadService;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.api.ApiContext;

import app.api.v1.ApiClient;
import app.bundle.sync.BundleRenewalManager;
import app.content.download.DownloadNotifier;
import app.content.download.DownloadServiceFactory;
import app.cso.store.CsoSyncManager;
import app.events.EventLogger;
import app.events.ReadingTracker;
import app.library.util.FileLockCache;
import app.library.util.ImageLoader;
import app.library.util.NoticesBadgeNotifier;
import app.library.util.StreamClientManager;
import app.notations.NotationSyncer;
import app.userdata.TeamAlertPreferences;
import app.userdata.UserProfile;

import java.util.concurrent.ExecutorService;

/** Global container of objects whose single instances are shared across the application. */
public class AppContainer {

    /** Shared instance. */
    public static volatile AppContainer instance;

    /** The stream client manager. */
    public StreamClientManager streamClientManager;

    /** The current user's profile, which provides the API context. */
    public UserProfile userProfile;

    /** The API client. */
    public ApiClient apiClient;

    /** The image loader. */
    public ImageLoader imageLoader;

    /** The bundle renewal manager. */
    public BundleRenewalManager bookSession;

    /** The CSO store manager. */
    public CsoStoreManager csoStoreManager;

    /** History of the most recently requested bundle. */
    public ReadingTracker bundleHistory;

    /** The event logger used for bundle histories. */
    public EventLogger eventLogger;

    /** The library. */
    public Library library;

    /** The library manager. */
    public LibraryManager libraryManager;

    /** The notation store. */
    public NotationStore notationStore;

    /** The notation syncer. */
    public NotationSyncer notationSyncer;

    /** The notices badge notifier. */
    public NoticesBadgeNotifier noticesBadgeNotifier;

    /** Creates download handlers. */
    public DownloadServiceFactory downloadFactory;

    /** The class loader. */
    public ClassLoader classLoader;

    /** The executor. */
    public ExecutorService executor;

    /** The team alert preferences. */
    public TeamAlertPreferences teamAlertPreferences;

    /** The CSO sync manager. */
    public CsoSyncManager csoSyncManager;

    /** Ready flag. */
    public boolean ready;

    /**
     * Every field starts null, and ready starts false, until its setter runs. Getters return null
     * before then.
     */
    public AppContainer() {}

    /** Gets the shared instance, creating it on first use.
     *  @return the instance. */
    public static AppContainer getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if (instance == null) {
            synchronized (AppContainer.class) {
                if (instance == null) {
                    instance = new AppContainer();
                }
            }
        }
        return instance;
    }

    /** @return the stream client manager. */
    public StreamClientManager getStreamClientManager() {
        return streamClientManager;
    }

    /** @return the {@link ApiContext} for the current user. */
    public ApiContext getApiContext() {
        // Requires setUserProfile to have been called first. Otherwise userProfile is null and
        // this throws NullPointerException.
        return userProfile.getApiContext();
    }

    /** @return the API client. */
    public ApiClient getApiClient() {
        return apiClient;
    }

    /** @return the image loader. */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
    public ImageLoader getBitmapFetcher() { return imageLoader; }

    /** @return the book session. */
    public BundleRenewalManager getBookSession() {
        return bookSession;
    }

    /** @return the CSO store manager. */
    public CsoStoreManager getCsoStoreManager() {
        return csoStoreManager;
    }

    /**
     * Gets the history for a content bundle. If a history for that bundle does not exist, it is created.
     *
     * @param bundleId the requested bundleId.
     * @return the bundle history.
     */
    public ReadingTracker getBundleHistory(String bundleId) {
        // Only one tracker is held at a time. It is reused while its id matches and replaced when
        // another bundle is asked for. For example, requesting "a", then "a", then "b", then "a"
        // creates three trackers. A new tracker takes whatever eventLogger is set at that moment.
        if (bundleHistory == null || !bundleHistory.getBundleHistoryId().equals(bundleId)) {
            bundleHistory = new ReadingTracker(bundleId, eventLogger);
        }
        return bundleHistory;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    /**
     * @return the library.
     */
    public Library getLibrary() {
        return library;
    }

    /**
     * @return the library manager.
     */
    public LibraryManager getLibraryManager() {
        return libraryManager;
    }

    /**
     * @return the note store.
     */
    public NotationStore getNotationStore() {
        return notationStore;
    }

    /**
     * @return the notation syncer.
     */
    public NotationSyncer getNotationSyncer() {
        return notationSyncer;
    }

    /**
     * @return the notices badge notifier.
     */
    public NoticesBadgeNotifier getNoticesBadgeNotifier() {
        return noticesBadgeNotifier;
    }

    /** @return a new download handler, or null if no factory is set. */
    public DownloadNotifier createDownloadHandler(ContentDownloadService service) {
        // Callers must handle null when no factory has been set.
        return (downloadFactory != null)
               ? downloadFactory.createHandle(service)
               : null;
    }

    /** @return the class loader. */
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /** @return the executor. */
    public ExecutorService getExecutor() {
        return executor;
    }

    /** @return the team alert preferences. */
    public TeamAlertPreferences getTeamAlertPreferences() {
        return teamAlertPreferences;
    }

    /** @return the CSO sync manager. */
    public CsoSyncManager getCsoSyncManager() {
        return csoSyncManager;
    }

    /** @return the user profile. */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    /** @return the ready flag. */
    public boolean isReady() {
        return ready;
    }

    /** Clears the bundle history. */
    public void clearBundleHistory() {
        // The next getBundleHistory call creates a new tracker, even for the same bundle id.
        bundleHistory = null;
    }

    /** Sets the user profile.
     * @param userProfile the user profile. */
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /** Sets the download factory. @param factory the factory. */
    public void setDownloadFactory(DownloadServiceFactory factory) {
        downloadFactory = factory;
    }

    /** Sets the executor. @param executor the executor. */
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /** Sets the stream client manager. @param streamClientManager the manager. */
    public void setStreamClientManager(StreamClientManager streamClientManager) {
        this.streamClientManager = streamClientManager;
    }

    /** Sets the API client. @param apiClient the client. */
    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** Sets the image loader. @param imageLoader the loader. */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Sets the book session. @param session the session. */
    public void setBookSession(BundleRenewalManager session) {
        bookSession = session;
    }

    /** Sets the CSO store. @param storeManager the store manager. */
    public void setCsoStoreManager(CsoStoreManager storeManager) {
        csoStoreManager = storeManager;
    }

    /** Sets the ready flag. @param ready the flag. */
    public void setReady(boolean ready) {
        // No other setter changes this flag, so it has to be set explicitly.
        this.ready = ready;
    }

    /** Sets the library. @param library the library. */
    public void setLibrary(Library library) {
        this.library = library;
    }

    /** Sets the library manager. @param libraryManager the library manager. */
    public void setLibraryManager(LibraryManager libraryManager) {
        this.libraryManager = libraryManager;
    }

    /** Sets the event logger. @param eventLogger the event logger. */
    public void setEventLogger(EventLogger eventLogger) {
        // A tracker that already exists keeps its old logger. Only trackers created after this
        // call use the new one.
        this.eventLogger = eventLogger;
    }

    /** Sets the note store. @param notationStore the note store. */
    public void setNotationStore(NotationStore notationStore) {
        this.notationStore = notationStore;
    }

    /** Sets the notation syncer. @param notationSyncer the syncer. */
    public void setNotationSyncer(NotationSyncer notationSyncer) {
        this.notationSyncer = notationSyncer;
    }

    /** Sets the notices badge notifier. @param noticesBadgeNotifier the notifier. */
    public void setNoticesBadgeNotifier(NoticesBadgeNotifier noticesBadgeNotifier) {
        this.noticesBadgeNotifier = noticesBadgeNotifier;
    }

    /** Sets the class loader. @param classLoader the class loader. */
    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /** Sets the team alert preferences. @param teamAlertPreferences the preferences. */
    public void setTeamAlertPreferences(TeamAlertPreferences teamAlertPreferences) {
        this.teamAlertPreferences = teamAlertPreferences;
    }

    /** Sets the CSO sync manager. @param csoSyncManager the manager. */
    public void setCsoSyncManager(CsoSyncManager csoSyncManager) {
        this.csoSyncManager = csoSyncManager;
    }

    /**
     * Does nothing with the event.
     */
    public void handleSyncEvent(FileLockCache event) {}
}
