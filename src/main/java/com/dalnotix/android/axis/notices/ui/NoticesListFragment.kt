/*
 * Shows the list of notices held by an activity-scoped view model. It saves each emitted list for
 * offline use and opens a notice's detail screen, either when the user taps a row or on its own
 * when a push-supplied notice id appears in the list. onCreate picks the pending id and toolbar
 * icon from the navigation arguments. onCreateView then wires the adapter, pull-to-refresh and
 * three LiveData observers, which share the progress bar and refresh spinner. A network error or a
 * lost connection swaps in the list kept in shared preferences, and opening an unread notice marks
 * it read first.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.login.AppContainer
import app.ui.binding.NoticesListBinding
import app.library.util.ImageLoader
import com.dalnotix.android.R
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.NoticesEvents
import com.dalnotix.android.axis.notices.NoticesAdapter
import com.dalnotix.android.axis.notices.NoticesSharedPreferenceDataSource
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModel
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.api.Notice

class NoticesListFragment : Fragment() {

    /**
     * Scoped to the host activity, so it and its load flag outlive this fragment's view, for
     * example while the detail screen is shown.
     */
    internal val model: NoticesViewModel by activityViewModels()

    /**
     * Id of a notice to open once, as soon as it shows up in an emitted list; null means nothing
     * is pending.
     */
    private var pushNoticeId: String? = null

    // When initial loading is disabled, the progress bar is hidden from the start
    private val navigationArgs: NoticesListFragmentArgs by navArgs()
    private val args: NoticesListFragmentArgs by navArgs()

    private var _binding: NoticesListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because onDestroyView sets the backing
     * field to null.
     */
    private val binding get() = _binding!!

    private lateinit var bitmapFetcher: ImageLoader
    private lateinit var sharedPreferenceDataSource: NoticesSharedPreferenceDataSource

    private lateinit var libraryManager: LibraryManager


    private val key = "created"
    /**
     * Close icon by default; onCreate swaps in the back arrow when the fragment was opened from an
     * alert, before onCreateView applies it.
     */
    private var toolBarResource: Int = R.drawable.ic_close_black

    private fun displayNotices() {
        binding.noNoticesImage.visibility = View.GONE
        binding.noticesListProgress.visibility = View.GONE
    }

    private fun noNoticesUi() {
        binding.noNoticesImage.visibility = View.VISIBLE
        binding.noticesListProgress.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Once onSaveInstanceState has stored the flag, a recreated fragment drops the push id, so
        // the notice is not opened a second time.
        pushNoticeId = if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            null
        } else {
            args.noticeId
        }

        if (args.fromAlert) {
            toolBarResource = R.drawable.ic_arrow_back_black
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = NoticesListBinding.inflate(inflater, container, false)


        (activity as NoticesHelper?)?.apply {
            updateToolBar(resources.getDrawable(toolBarResource, activity?.theme))
        }

        sharedPreferenceDataSource = NoticesSharedPreferenceDataSource(requireContext())

        // The list is loaded only on the first view creation while the shared flag is set. Later
        // views, such as the one shown after returning from detail, also clear the push id so they
        // do not navigate again.
        if (model.getLoad()) {
            model.loadNoticesList()
            model.setLoad(false)
        } else {
            pushNoticeId = null
        }

        if (pushNoticeId == "") {
            pushNoticeId = null
        }

        if (navigationArgs.initialLoadingDisabled) {
            binding.noticesListProgress.visibility = View.GONE
        }

        val appContainer = AppContainer.getInstance()
        bitmapFetcher = appContainer.bitmapFetcher
        libraryManager = appContainer.libraryManager

        val iFaceNotice = object : NoticesAdapter.NoticeFlowInterface {
            // Logs the title with a status label before opening the notice. An unread notice with
            // priority "URGENT" matches case-insensitively and yields "Urgent", an unread "Normal"
            // one yields "New", and any notice with lastReadAt set yields "Read".
            override fun noticeClicked(notice: Notice) {
                (activity as NoticesHelper).logAnalyticsNoticesEvents(
                    NoticesEvents.SELECT_NOTICE.lookupKey,
                    *arrayOf(
                        notice.title!!,
                        if (notice.lastReadAt != null) {
                            "Read"
                        } else {
                            if (notice.priority.equals(
                                    "Urgent", true
                                )
                            ) {
                                "Urgent"
                            } else {
                                "New"
                            }
                        }
                    )
                )
                readAndNavigateToDetails(notice)
            }

            override fun getNoticeThumbBitmap(
                s9ImageId: String, height: Int, width: Int, onFetch: ImageLoader.BitmapListener
            ) {
                model.getNoticeThumbnailBitmap(s9ImageId, height, width, onFetch)
            }

            override fun getNoticeThumbId(notice: Notice): String? {
                return model.getNoticeThumbId(notice)
            }
        }

        val adapter = NoticesAdapter(iFaceNotice, bitmapFetcher, libraryManager)

        // A refresh starts only while the view model reports a connection; otherwise the spinner
        // is stopped at once.
        binding.noticesRefresh.setOnRefreshListener {
            if (model.internetConnection.value!!) {
                model.noticesRefresh()
                binding.noticesListProgress.visibility = View.GONE
            } else {
                binding.noticesRefresh.isRefreshing = false
            }
        }

        model.noticesList.observe(viewLifecycleOwner, Observer {
            if (it.isEmpty()) {
                noNoticesUi()
            } else {
                // The adapter is cleared first, and toList then hands it a new list instance
                // rather than the emitted one.
                adapter.submitList(null)
                adapter.submitList(it.toList())

                pushNoticeId?.let { id ->
                    displayNotices()
                    // singleOrNull gives null when no notice, or more than one, has the id, so
                    // navigation happens only on exactly one match.
                    val filteredNotice = it.singleOrNull { notice ->
                        notice.noticeId == id
                    }
                    filteredNotice?.let { notice ->
                        // Opened once: a later emission (the notice marked read) must not navigate again.
                        pushNoticeId = null
                        readAndNavigateToDetails(notice)
                    }
                }
            }

            // Every emission is stored, including an empty one, and this stored list is what the
            // error and offline branches read back.
            sharedPreferenceDataSource.updateNoticesData(it)
        })

        // LOADED stops the spinner and shows the list. The error branch first feeds the stored
        // offline list back into the view model, then stops both indicators.
        model.noticesNetworkState.observe(viewLifecycleOwner, Observer {
            if (it == NetworkState.LOADED) {
                binding.noticesRefresh.isRefreshing = false
                binding.noticesListRecycler.visibility = View.VISIBLE
            } else if (it == NetworkState.error(it.msg)) {

                model.setOfflineNoticesList(sharedPreferenceDataSource.getOfflineNoticesList())

                binding.noticesRefresh.isRefreshing = false
                binding.noticesListRecycler.visibility = View.VISIBLE
                binding.noticesListProgress.visibility = View.GONE
            }
        })

        // Only a switch to offline acts, and the offline list is swapped in only while the first
        // load still shows its progress bar.
        model.internetConnection.observe(viewLifecycleOwner, Observer {
            //If internet connection becomes false
            if (!it) {
                binding.noticesRefresh.isRefreshing = false

                //While the loading indicator is showing, fall back to the offline notices
                if (binding.noticesListProgress.visibility == View.VISIBLE) {
                    binding.noticesListProgress.visibility = View.GONE

                    model.setOfflineNoticesList(sharedPreferenceDataSource.getOfflineNoticesList())

                    binding.noticesListRecycler.visibility = View.VISIBLE
                }
            }
        })

        binding.noticesListRecycler.adapter = adapter

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(key, true)
    }

    /**
     * Marks the notice read only when it has no read time yet, then navigates to the detail
     * destination with the notice as its argument.
     */
    internal fun readAndNavigateToDetails(notice: Notice) {
        if (notice.lastReadAt == null) {
            model.readNotice(notice)
        }

        val action = NoticesListFragmentDirections.actionNoticesListFragmentToNoticeDetail(notice)
        findNavController().navigate(action)
    }
}

/**
 * Same text as the status labels sent in the select-notice analytics event.
 */
const val NEW = "New"
const val URGENT = "Urgent"
const val READ = "Read"
