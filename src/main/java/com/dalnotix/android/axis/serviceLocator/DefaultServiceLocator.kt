/*
 * Supplies the app's shared services and repositories by forwarding to an AppContainer. Most
 * properties read the container again on every access, while the two executors and the API client
 * are held by this locator itself. getRepository wires these services into a new repository on
 * each call, so a caller that needs shared repository state must keep the object it gets.
 */
package com.dalnotix.android.axis.serviceLocator

import app.login.AppContainer
import app.api.v1.ApiClient
import app.library.util.ImageLoader
import app.library.util.StreamClientManager
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.login.repository.LauncherRepository
import com.dalnotix.android.axis.login.repository.SiteRepository
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.axis.notices.repository.NoticesRepository
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryManager
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DefaultServiceLocator constructor(val app: AppContainer) : ServiceLocator {
    /**
     * With a single thread, disk tasks run one at a time in the order they are submitted.
     */
    private val DISK_IO = Executors.newSingleThreadExecutor()
    /**
     * Up to five network tasks run at once, and further tasks wait in the pool's queue.
     */
    private val NETWORK_IO = Executors.newFixedThreadPool(5)

    override val library: Library
        get() = app.library

    override val libraryManager: LibraryManager
        get() = app.libraryManager

    override val apiService: ApiClient
        get() = api

    override val diskIOExecutor: Executor
        get() = DISK_IO

    override val networkExecutor: Executor
        get() = NETWORK_IO

    override val bitmapFetcher: ImageLoader
        get() = app.bitmapFetcher

    override val alertsManager: StreamClientManager
        get() = app.streamClientManager

    /**
     * apiService is app.apiClient, read on first use and then kept even if the container's
     * value changes later.
     */
    private val api by lazy {
        app.apiClient
    }

    /**
     * Every call constructs a new object, so two calls with the same type give separate
     * repositories. The when has no else branch, so adding a Type constant without a case here
     * fails to compile.
     */
    override fun getRepository(type: DalnotixRepository.Type): DalnotixRepository {
        return when (type) {
            DalnotixRepository.Type.LEARNING -> {
                // The API context and its account are read from the container at the moment the
                // repository is built.
                LearningRepository(
                    apiService,
                    networkExecutor,
                    app.apiContext,
                    app.apiContext.account,
                    app.teamAlertPreferences
                )
            }
            DalnotixRepository.Type.NOTICES -> {
                NoticesRepository(
                    apiService,
                    bitmapFetcher
                )
            }
            DalnotixRepository.Type.ALERTS -> {
                AlertsRepository(
                    apiService,
                    alertsManager,
                    app.teamAlertPreferences,
                    app.library
                )
            }
            DalnotixRepository.Type.CONTENT_STATUS -> LibraryContentRepository(library, libraryManager)
            DalnotixRepository.Type.SITE -> {
                // Receives isDevModeEnabled as a plain Boolean, which is app.isReady at the time
                // of this call, so that repository does not see later changes.
                SiteRepository(
                    apiService,
                    isDevModeEnabled
                )
            }
            DalnotixRepository.Type.LAUNCHER ->
                LauncherRepository(
                    apiService,
                    app.apiContext
                )
        }
    }

    /**
     * Not cached: each read asks the container again.
     */
    override val isDevModeEnabled: Boolean
        get() = app.isReady
}
