/*
 * Declares the services and repositories that the app looks up, and holds one process-wide
 * locator. instance() builds a DefaultServiceLocator from AppContainer.getInstance() on its first
 * call and returns that same object afterwards. swap replaces the held locator, so later
 * instance() calls return the given one.
 */
package com.dalnotix.android.axis.serviceLocator

import app.login.AppContainer
import app.api.v1.ApiClient
import app.library.util.ImageLoader
import app.library.util.StreamClientManager
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryManager
import java.util.concurrent.Executor

interface ServiceLocator {

    val library: Library
    val libraryManager: LibraryManager
    val networkExecutor: Executor
    val diskIOExecutor: Executor

    val apiService: ApiClient
    val bitmapFetcher: ImageLoader
    val alertsManager: StreamClientManager

    fun getRepository(type: DalnotixRepository.Type): DalnotixRepository

    val isDevModeEnabled: Boolean

    companion object {
        private val LOCK = Any()
        private var instance: ServiceLocator? = null

        fun instance(): ServiceLocator {
            // Holding the lock means concurrent first calls create only one DefaultServiceLocator.
            synchronized(LOCK) {
                if (instance == null) {
                    instance = DefaultServiceLocator(AppContainer.getInstance())
                }
                return instance!!
            }
        }

        fun swap(locator: ServiceLocator) {
            instance = locator
        }
    }
}
