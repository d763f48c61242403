/*
 * Shows one notice's details and lets the user download or open the content it points to. The
 * notice comes from the navigation arguments or the saved state and is handed to a fragment-scoped
 * details view model. onCreateView subscribes to that model's live data, so each emitted state
 * drives the next step: download status picks the open or download button, a missing table of
 * contents starts a bundle download, a missing exhibit starts a chapter download, and a present
 * one opens the reader. Library and download callbacks come back through DocDownloadListener and
 * LibraryObserver, which toggle the spinner, show a failure toast or call back into the view
 * model.
 */
package com.dalnotix.android.axis.notices.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DeepLinkDispatcherActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.NoticesEvents
import com.dalnotix.android.axis.notices.NoticesUtils
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.axis.notices.viewmodel.NoticeDetailsViewModel
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModel
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModelFactory
import com.dalnotix.android.library.ContentUpdateCheckService
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.api.Notice
import com.dalnotix.s9object.BundlePart
import com.dalnotix.android.R
import app.login.AppContainer
import app.ui.binding.NoticeDetailBinding
import app.content.download.BundleUpdateListener
import app.content.download.DownloadListener
import app.content.download.DownloadStatus2
import app.library.util.EventObserver
import app.library.util.ReadUrls

class NoticeDetailFragment : Fragment() {
    /**
     * Set in onCreate before any view work; onCreateView and setUpInitialData read it, so nothing
     * may touch it earlier.
     */
    private lateinit var currentNotice: Notice
    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * code reachable from late callbacks checks _binding first.
     */
    private var _binding: NoticeDetailBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity and shared with the activity's other fragments, while
     * noticeDetailsViewModel below is scoped to this fragment alone.
     */
    private lateinit var noticesViewModel: NoticesViewModel
    private lateinit var noticeDetailsViewModel: NoticeDetailsViewModel
    val args: NoticeDetailFragmentArgs by navArgs()
    /**
     * Set when openDocument launches the reader, so that onResume after returning swaps the
     * spinner back for the details.
     */
    private var downloadCompleted: Boolean = false
    /**
     * At most one observer is held here; updateTitle replaces it, and its own finish and failure
     * callbacks unregister it.
     */
    private var libraryObserver: LibraryManager.LibraryUpdateListener? = null
    private lateinit var libraryManager: LibraryManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fresh start reads the navigation argument; a recreation reads the parcel that
        // onSaveInstanceState stored under NOTICE_SELECTED, so the non-null assertion relies on
        // that write.
        currentNotice = if (savedInstanceState == null) {
            args.notice
        } else {
            savedInstanceState.getParcelable<Notice>(NOTICE_SELECTED)!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(NOTICE_SELECTED, currentNotice)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reads the same saved parcel again; on a fresh start the value from onCreate is kept.
        if (savedInstanceState != null) {
            currentNotice = savedInstanceState.getParcelable<Notice>(NOTICE_SELECTED)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, as the fragment manager adds the returned root to the
        // container itself.
        _binding = NoticeDetailBinding.inflate(inflater, container, false)

        libraryManager = AppContainer.getInstance().libraryManager
        val noticesViewModelFactory = NoticesViewModelFactory()

        // Keyed to the activity so that read-status events and the connection state are shared
        // beyond this fragment.
        noticesViewModel =
            ViewModelProvider(
                requireActivity(),
                noticesViewModelFactory
            ).get(NoticesViewModel::class.java)

        noticeDetailsViewModel =
            ViewModelProvider(
                this,
                noticesViewModelFactory
            ).get(NoticeDetailsViewModel::class.java)

        // Hands the notice to the fragment-scoped model before any of the loading calls below run.
        noticeDetailsViewModel.setSingleNotice(currentNotice)

        (activity as NoticesHelper?)?.run {
            // Only runs when an activity is attached; the cast assumes the host implements
            // NoticesHelper.
            updateToolBar(
                resources.getDrawable(
                    R.drawable.ic_arrow_back_black,
                    activity?.theme
                )
            )
        }

        displayPriorityLabel()
        setUpInitialData()

        // Any status other than INKDOC_DOWNLOADED, including a null one, shows the download
        // button.
        noticeDetailsViewModel.isDownloaded
            .observe(
                viewLifecycleOwner,
                Observer {
                    if (it == LibraryContentRepository.ContentStatus.INKDOC_DOWNLOADED) {
                        setupOpenButton()
                    } else {
                        setupDownloadButton()
                    }
                }
            )

        noticeDetailsViewModel.noticeToc.observe(viewLifecycleOwner, Observer {
            // With no table of contents, a listener for this bundle is registered before the
            // bundle download starts, so its callbacks reach DocDownloadListener; otherwise the
            // exhibit is looked up from the table.
            if (it == null) {
                libraryManager.addBundleDownloadListener(
                    currentNotice.bundleHistoryId,
                    DocDownloadListener()
                )
                libraryManager.downloadBundle(
                    activity,
                    currentNotice.bundleHistoryId,
                    false
                )
            } else {
                noticeDetailsViewModel.getExhibit(it)
            }
        })

        noticeDetailsViewModel.noticeExhibitDownload.observe(viewLifecycleOwner, Observer {
            // False means the exhibit is not on the device, so its chapter is downloaded using the
            // chapter id held in noticeExhibitId, which may be null; true opens the reader
            // straight away.
            if (!it) {
                libraryManager.let { manager ->
                    manager.addChapterDownloadListener(
                        currentNotice.bundleHistoryId,
                        noticeDetailsViewModel.noticeExhibitId.value?.chapterId,
                        DocDownloadListener()
                    )
                    manager.downloadChapter(
                        activity,
                        currentNotice.bundleHistoryId,
                        noticeDetailsViewModel.noticeExhibitId.value?.chapterId
                    )
                }
            } else {
                openDocument()
            }
        })

        noticeDetailsViewModel.noticeUpdateBundle.observe(viewLifecycleOwner, Observer {
            if (it) {
                updateBundle()
            }
        })

        // Logs the urgent-read conversion only when marking the notice read reached LOADED and
        // that notice's priority is exactly "urgent".
        noticesViewModel.noticesMarkedReadNetworkState.observe(viewLifecycleOwner, EventObserver {
                readStatusPair: Pair<NetworkState, Notice> ->

            if (readStatusPair.first == NetworkState.LOADED &&
                readStatusPair.second.priority == "urgent"
            ) {
                DalnotixApplication.getInstance(requireContext()).logAnalyticsEvent(
                    EventTypes.CONVERSION_EVENT,
                    ConversionEvents.URGENT_NOTICE_READ.lookupKey
                )
            }
        })

        noticeDetailsViewModel.noticeCheckForLatest.observe(viewLifecycleOwner, Observer {
            // Registers a listener for content updates before queueing the check, so
            // onContentUpdateFound can route the result to updateBundle or updateTitle.
            if (it) {
                libraryManager
                    .addContentUpdateListener(DocDownloadListener())
                ContentUpdateCheckService.enqueueContentCheck(activity, true)
            }
        })

        noticeDetailsViewModel.noticeFetchTitle.observe(viewLifecycleOwner, Observer {
            if (it) {
                updateTitle()
            }
        })

        noticesViewModel.internetConnection.observe(viewLifecycleOwner, Observer {
            // On tablets the toolbar download action follows the inverse of the connection flag;
            // on phones only a button still showing the download text is changed, becoming
            // unclickable and dimmed to 0.3 alpha when offline, and the open button is left as is.
            if ((activity as NoticesHelper).isTablet()) {
                (activity as NoticesHelper).setActionDownloadVisibility(!it)
            } else {
                if (binding.contentDetail.btnDownloadBundleDetail.text == getString(R.string.axis_notices_download_content_button_text)) {
                    binding.contentDetail.btnDownloadBundleDetail.isClickable = it
                    if (!it) {
                        binding.contentDetail.btnDownloadBundleDetail.alpha = 0.3F
                    } else binding.contentDetail.btnDownloadBundleDetail.alpha = 1F
                }
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the binding first, so posted work and callbacks that check _binding stop touching
        // views.
        _binding = null
        noticeDetailsViewModel.resetNoticeBitmap()
    }

    override fun onResume() {
        super.onResume()

        if (downloadCompleted) {
            hideProgress()
        }
    }

    private fun setUpInitialData() {
        // Requests the content status; the answer arrives through the isDownloaded observer
        // registered in onCreateView.
        noticeDetailsViewModel.getNoticeContentStatus(currentNotice)
        binding.contentDetail.noticeDetailTitle.text = currentNotice.title
        // Assumes the message is non-null and renders its HTML in compact mode.
        binding.contentDetail.noticeDetailDescription.text =
            HtmlCompat.fromHtml(currentNotice.message!!, HtmlCompat.FROM_HTML_MODE_COMPACT)
        binding.contentDetail.bundleTitle.text = currentNotice.exhibitTitle
        binding.contentDetail.bundleSubtitle.text = currentNotice.bundleTitle

        // Uses the same dimension for width and height, so the thumbnail is requested as a square.
        noticeDetailsViewModel.getNoticeBitmap(
            noticesViewModel.getNoticeThumbId(currentNotice),
            resources.getDimensionPixelSize(R.dimen.notice_detail_image_size),
            resources.getDimensionPixelSize(R.dimen.notice_detail_image_size)
        )

        // This observer is registered on every view creation and tied to viewLifecycleOwner; a
        // bitmap is set through a post onto the image view, and null hides both the image and its
        // background.
        noticeDetailsViewModel.noticeBitmap.observe(viewLifecycleOwner, Observer { bitmap ->
            if (bitmap != null) {
                binding.contentDetail.noticeDetailBundleImg.post {
                    binding.contentDetail.noticeDetailBundleImg.visibility = View.VISIBLE
                    binding.contentDetail.noticeDetailBundleImgBackground.visibility = View.VISIBLE
                    binding.contentDetail.noticeDetailBundleImg.setImageBitmap(bitmap)
                }
            } else {
                binding.contentDetail.noticeDetailBundleImgBackground.visibility = View.GONE
                binding.contentDetail.noticeDetailBundleImg.visibility = View.GONE
            }
        })
    }

    private fun updateTitle() {
        // Any earlier observer is unregistered before it is replaced, so only one is registered
        // at a time.
        removeLibraryObserver()
        // The observer is registered before updateSingleTitle so the finish or failure callback
        // for this update is delivered to it.
        libraryObserver = LibraryObserver()
        libraryManager.addLibraryUpdateListener(libraryObserver)
        libraryManager.updateSingleTitle(currentNotice.bundleHistoryId)
    }

    private fun removeLibraryObserver() {
        // Does not clear the field; updateTitle overwrites it on the next registration.
        libraryObserver?.let { libraryManager.removeLibraryUpdateListener(it) }
    }

    private fun showProgress() {
        // Returns early because download callbacks can arrive after onDestroyView has cleared the
        // binding.
        if (_binding == null) return
        binding.progressBar.visibility = View.VISIBLE
        binding.contentDetail.root.visibility = View.GONE
    }

    private fun hideProgress() {
        if (_binding == null) return
        binding.progressBar.visibility = View.GONE
        binding.contentDetail.root.visibility = View.VISIBLE
    }

    private fun setupOpenButton() {
        // On tablets there is no in-layout button; opening is wired to the toolbar menu instead.
        if ((activity as NoticesHelper).isTablet()) {
            openButtonClicked()
        } else {
            binding.contentDetail.btnDownloadBundleDetail.text =
                getString(R.string.axis_notices_open_content_button_text)
            binding.contentDetail.btnDownloadBundleDetail.setTextColor(resources.getColor(R.color.white, null))
            binding.contentDetail.btnDownloadBundleDetail.background =
                resources.getDrawable(R.drawable.open_button_notices, null)
            binding.contentDetail.btnDownloadBundleDetail.setOnClickListener {
                (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.OPEN_NOTICE.lookupKey)
                openDocument()
            }
        }
    }

    /**
     * Hides the toolbar download action and makes a click on any toolbar menu item open the
     * document.
     */
    private fun openButtonClicked() {
        (activity as NoticesHelper).setDownloadButtonVisibility(false)
        (activity as NoticesHelper).detailToolbar.setOnMenuItemClickListener {
            (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.OPEN_NOTICE.lookupKey)
            openDocument()
            true
        }
    }

    private fun setupDownloadButton() {
        // Shows the toolbar download action and makes any menu click start the download, then
        // updates the action visibility.
        if ((activity as NoticesHelper).isTablet()) {
            (activity as NoticesHelper).setDownloadButtonVisibility(true)
            (activity as NoticesHelper).detailToolbar.setOnMenuItemClickListener {
                (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.DOWNLOAD_NOTICE.lookupKey)
                startDownload()
                (activity as NoticesHelper).setActionDownloadVisibility(true)
                true
            }
        } else {
            binding.contentDetail.btnDownloadBundleDetail.text =
                getString(R.string.axis_notices_download_content_button_text)
            binding.contentDetail.btnDownloadBundleDetail.setTextColor(
                resources.getColor(
                    R.color.dalnotix_1_warm_blue,
                    null
                )
            )
            binding.contentDetail.btnDownloadBundleDetail.background =
                resources.getDrawable(R.drawable.download_button_notices, null)
            binding.contentDetail.btnDownloadBundleDetail.setOnClickListener {
                (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.DOWNLOAD_NOTICE.lookupKey)
                startDownload()
            }
        }
    }

    private fun startDownload() {
        // The spinner replaces the details until a progress, failure or resume callback hides it
        // again.
        showProgress()
        noticeDetailsViewModel.downloadContent()
    }

    private fun openDocument() {
        // Refreshes the content status before leaving, so the buttons are updated from
        // isDownloaded.
        noticeDetailsViewModel.getNoticeContentStatus(currentNotice)
        val axis = DalnotixApplication.getInstance(context)

        // Prefers the notice's own exhibit id and otherwise asks the model for the bundle's first
        // exhibit; both paths assert bundleHistoryId is non-null.
        val chapterId =
            if (currentNotice.exhibitId != null) {
                currentNotice.exhibitId
            } else {
                noticeDetailsViewModel.getFirstExhibitId(currentNotice.bundleHistoryId!!)
            }

        // A null or empty chapter id falls back to the chapter URL for the bundle; any other id
        // builds a page URL, for example exhibit "c1" gives pageUrl(bundleHistoryId, "c1", axis).
        val readUrl = if (chapterId.isNullOrEmpty()) {
            ReadUrls.chapterUrl(currentNotice.bundleHistoryId!!, axis)
        } else {
            ReadUrls.pageUrl(currentNotice.bundleHistoryId!!, chapterId, axis)
        }

        // The read URL is carried as intent data and dispatched by DeepLinkDispatcherActivity.
        val intent = Intent(activity, DeepLinkDispatcherActivity::class.java)
        intent.data = Uri.parse(readUrl)
        // Set before launching so onResume on return hides the spinner left by a download.
        downloadCompleted = true
        val decoratedIntent = decorateIntent(intent, requireContext())
        // Started from the activity with OPEN_NEW_ACTIVITY, so the result is delivered to the
        // activity and not this fragment.
        activity?.startActivityForResult(decoratedIntent, NoticesActivity.OPEN_NEW_ACTIVITY)
    }

    // Starts a new task when the intent resolves to an activity outside this app
    private fun decorateIntent(intent: Intent, c: Context): Intent {
        var decoratedIntent = intent

        val currentPackage = c.packageName
        // Compares the app's own package with the package of the activity the intent resolves to.
        val resolvedPackage = decoratedIntent.resolveActivity(c.packageManager)?.packageName ?: ""
        if (currentPackage != resolvedPackage) {
            decoratedIntent = decoratedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return decoratedIntent
    }

    private fun displayPriorityLabel() {
        // The match is exact, so any other spelling or casing hides the label; an urgent notice
        // also gets a larger divider margin.
        if (currentNotice.priority == "urgent") {
            changeDividerMargin()
            binding.contentDetail.urgentLabel.visibility = View.VISIBLE
        } else {
            binding.contentDetail.urgentLabel.visibility = View.GONE
        }
    }

    private fun changeDividerMargin() {
        val params =
            (binding.contentDetail.dividerLine.layoutParams as ConstraintLayout.LayoutParams)
        // getDimension returns pixels as a float, truncated here to whole pixels.
        params.topMargin = resources.getDimension(
            R.dimen.margin_34dp
        ).toInt()
        // Reassigning the params applies the new margin and requests a layout pass.
        binding.contentDetail.dividerLine.layoutParams = params
    }

    private fun updateBundle() {
        // Only acts when auto update is disabled; otherwise this method does nothing.
        if (!AppContainer.getInstance().apiContext.isAutoUpdateEnabled(requireContext())) {
            // Two separate listener instances are created, one registered as a bundle listener and
            // one as a download listener.
            libraryManager.addBundleListener(
                currentNotice.bundleHistoryId,
                DocDownloadListener()
            )

            libraryManager.addBundleDownloadListener(
                currentNotice.bundleHistoryId,
                DocDownloadListener()
            )

            // Skipped when the fragment is detached, as queueing needs an activity.
            activity?.let { libraryManager.queueBundleDownload(it, currentNotice.bundleHistoryId, false) }
        }
    }

    private fun displayFailedDownloadToast() {
        if (_binding == null) return
        // Posted onto the root view's queue, so the toast and hideProgress run on the UI thread.
        binding.root.post {
            val toast = Toast.makeText(
                context,
                resources.getString(R.string.content_download_notification_failed_text),
                Toast.LENGTH_SHORT
            )
            // Centres the toast text by treating the first child of the toast's view as its
            // TextView.
            val layout = toast.view as LinearLayout
            if (layout.childCount > 0) {
                val textView = layout.getChildAt(0) as TextView
                textView.gravity = Gravity.CENTER
            }
            toast.show()
            hideProgress()
        }
    }

    /**
     * Failure unregisters and shows the toast; finishing unregisters and starts the content
     * download; start and update events are ignored.
     */
    inner class LibraryObserver : LibraryManager.LibraryUpdateListener {
        override fun onLibraryUpdateStarted() {
        }

        override fun onLibraryUpdateFailed(exception: LibraryManager.LibraryUpdateException?) {
            removeLibraryObserver()
            displayFailedDownloadToast()
        }

        override fun onLibraryUpdateFinished() {
            removeLibraryObserver()
            noticeDetailsViewModel.downloadContent()
        }

        override fun onLibraryUpdated() {
        }
    }

    /**
     * One class answers download, bundle-update and content-update callbacks, and a new instance
     * is made for each registration.
     */
    inner class DocDownloadListener : DownloadListener, BundleUpdateListener,
        LibraryManager.ContentUpdateListener {

        override fun onBundleUpdated(bundleHistoryId: String?) {
            // Ignores updates for other bundles; for this one it unregisters itself and asks the
            // model for the table of contents again.
            if (currentNotice.bundleHistoryId.equals(bundleHistoryId)) {
                libraryManager.removeBundleListener(this)
                libraryManager.removeDownloadListener(this)
                noticeDetailsViewModel.getJustToc()
            }
        }

        override fun onContentUpdateFound(
            bundleHistoryId: String?,
            bundlePartList: MutableList<BundlePart>?
        ) {
            // A non-null id matching this notice's bundle refreshes the bundle; any other id,
            // including null, refreshes the title.
            if (bundleHistoryId != null && bundleHistoryId == currentNotice.bundleHistoryId) {
                updateBundle()
            } else {
                updateTitle()
            }
        }

        override fun onUpdateUnpacked(info: DownloadStatus2?) {
            val bHID: String? = currentNotice.bundleHistoryId
            // Starts the automatic bundle download only when the unpacked status names this
            // notice's bundle.
            if (bHID != null && info != null && info.bundleHistoryId != null && info.bundleHistoryId == bHID) {
                libraryManager.downloadAutoBundle(activity?.applicationContext, bHID, false)
            }
        }

        override fun onDownloadQueued(info: DownloadStatus2?) {
        }

        override fun onDownloadProgress(info: DownloadStatus2) {
            // A state of 1000 hides the spinner and shows the details; any other state shows the
            // spinner.
            val showProgressBar = info.state == 1000

            if (showProgressBar) {
                hideProgress()
            } else if (!showProgressBar) {
                showProgress()
            }
        }

        override fun onStart(started: Boolean) {
        }

        override fun onDownloadCancelled(info: DownloadStatus2?) {
            // Shows the failure toast without unregistering this listener.
            displayFailedDownloadToast()
        }

        override fun onDownloadFailed(info: DownloadStatus2?) {
            // Unregisters from both download and bundle lists before showing the toast.
            libraryManager.removeDownloadListener(this)
            libraryManager.removeBundleListener(this)
            displayFailedDownloadToast()
        }

        override fun onError(error: Throwable?) {
            // Only the content-update registration is removed here.
            libraryManager.removeContentUpdateListener(this)
            displayFailedDownloadToast()
        }

        override fun onDownloadFinished(info: DownloadStatus2) {
            // Unregisters once the finished download is standalone or is the chapter that
            // noticeExhibitId expects.
            if (info.isStandalone() || NoticesUtils().downloadIsForExpectedChapterId(
                    info,
                    noticeDetailsViewModel.noticeExhibitId.value?.chapterId
                )
            ) libraryManager.removeDownloadListener(this)

            // State 1000 for the expected chapter opens the reader and skips the table-of-contents
            // reload below.
            if (info.state == 1000 &&
                NoticesUtils().downloadIsForExpectedChapterId(
                    info,
                    noticeDetailsViewModel.noticeExhibitId.value?.chapterId
                )
            ) {
                openDocument()
                return
            }

            // A finished standalone download that did not open the reader reloads the table of
            // contents, which restarts the exhibit lookup.
            if (info.isStandalone()) {
                noticeDetailsViewModel.getJustToc()
            }
        }

        override fun onStopContentUpdateCheck(): Boolean {
            // Always returns true, whatever update is in progress.
            return true
        }
    }

    companion object {
        /**
         * Bundle key under which the current notice is saved and restored.
         */
        const val NOTICE_SELECTED: String = "navigated_notice"
    }
}
