/*
 * Shows one course step that links to a document, fills its description, duration, step count and
 * completion state from the navigation argument, and lets the user mark the step complete or open
 * the link in an embedded WebView. Completion runs through a fragment-scoped view model built from
 * the activity-scoped model's selected assignment. When that call reports LOADED, the fragment
 * navigates up, and the assignment the view model publishes is copied back into the shared model.
 * Opening the link swaps the scroll content for the WebView, whose client decides per request
 * whether a link stays inside or goes to an external app. A back callback unwinds in order: web
 * history, then closing the WebView, then leaving fullscreen video, then leaving the step.
 */
package com.dalnotix.android.axis.learning.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.webkit.WebViewClientCompat

import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import app.ui.binding.InkdocStepBinding
import app.library.util.DebugLog
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep

class InkdocStepFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so the binding getter below throws
     * outside that window.
     */
    private var _binding: InkdocStepBinding? = null
    private val binding get() = _binding!!
    /**
     * Created per fragment by the factory, apart from the activity-scoped model below; it runs the
     * completion request and publishes the refreshed assignment.
     */
    private lateinit var viewModelContract: StepViewModelContract
    private val args: InkdocStepFragmentArgs by navArgs()
    private lateinit var inkDocStep: CourseAssignmentStep
    /**
     * Shared with the host activity and other fragments; holds the selected assignment,
     * connectivity and back-navigation state.
     */
    private val model: CourseDetailViewModel by activityViewModels()
    private var factory: CourseDetailViewModelProviderFactory? = null
    private lateinit var webChromeClient: WebChromeClient
    /**
     * Stored by onShowCustomView and read by onHideCustomView, so hiding must follow a show that
     * had a non-null view, or this lateinit throws.
     */
    private lateinit var customCallback: WebChromeClient.CustomViewCallback
    /**
     * Set when back closes the WebView; the next page that finishes loading while the WebView is
     * visible drops its history and resets the flag, so back cannot land on the blank page or the
     * earlier document.
     */
    private var clearHistory: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = InkdocStepBinding.inflate(inflater, container, false)


        inkDocStep = args.inkDocStep

        // Requires the shared model to already hold a selected assignment; the !! throws
        // otherwise.
        factory = CourseDetailViewModelProviderFactory(
            model.selectedCourseAssignment.value!!,
            ServiceLocator.instance()
                .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        )

        // Scoped to this fragment, so the factory takes effect only the first time; a recreated
        // view gets the same instance back.
        viewModelContract =
            ViewModelProvider(this, factory!!).get(CourseDetailViewModel::class.java)

        (activity as CourseDetailActivity?)?.updateToolBar(
            title = inkDocStep.title
        )

        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
            EventTypes.STEP_DETAILS_EVENT, StepDetailsEvents.SCREEN_NAME.lookupKey
        )

        // Registers its observers and back callback against viewLifecycleOwner, so they are
        // dropped when the view is destroyed and registered again on the next onCreateView.
        displayData()

        // A null value leaves both buttons as they are; only true or false changes them.
        model.internetConnection.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(isConnected: Boolean?) {
                if (isConnected == true) {
                    binding.markCompleteButtonLayout.markCompleteButton.enableButton(true)
                    binding.linkLayout.linkOpenButton.enableButton(true)
                } else if (isConnected == false) {
                    binding.markCompleteButtonLayout.markCompleteButton.enableButton(false)
                    binding.linkLayout.linkOpenButton.enableButton(false)
                }
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun displayData() {
        // The description must be non-null here; the !! throws otherwise.
        binding.stepTitlePart.description.text =
            FormatHtmlString.fromHtml(inkDocStep.description!!)

        // The minute estimate is truncated to Int before conversion, and the two plural resources
        // cover the hour and minute forms.
        binding.stepTitlePart.duration.setCustomView(
            true,
            CourseDetailsUtils().convertMinutesToHours(inkDocStep.estimatedTimeInMinutes.toInt()),
            R.plurals.steps_durationInHours,
            R.plurals.steps_durationInMinutesFull
        )

        // Null when the fragment is detached, which leaves the count text empty.
        val stepsCount = (activity as CourseDetailActivity?)?.getStepCount(inkDocStep)
        binding.stepTitlePart.stepsCount.text = stepsCount

        // A completion timestamp marks the step done, so the badge replaces the button and the
        // step cannot be completed twice from here.
        if (inkDocStep.assigneeCompletionTimestamp != null) {
            binding.stepCompletedBadge.root.visibility = View.VISIBLE
            binding.markCompleteButtonLayout.root.visibility = View.GONE
        } else {
            binding.stepCompletedBadge.root.visibility = View.GONE
            binding.markCompleteButtonLayout.root.visibility = View.VISIBLE
        }

        // With no URL the whole link row is hidden, so the open button cannot be reached.
        if (inkDocStep.inkDoc != null && !inkDocStep.inkDoc?.url.isNullOrEmpty()) {
            binding.linkLayout.linkText.text = inkDocStep.inkDoc?.url
        } else {
            binding.linkLayout.root.visibility = View.GONE
        }

        viewModelContract.stepCompletionState
            .observe(viewLifecycleOwner, object : Observer<NetworkState> {
                override fun onChanged(state: NetworkState) {
                    // LOADING shows the spinner; LOADED logs, records the step for back navigation
                    // and leaves the step; any other state hides the spinner and shows a generic
                    // error toast.
                    if (state == NetworkState.LOADING) {
                        binding.progressBar.visibility = View.VISIBLE
                    } else if (state == NetworkState.LOADED) {
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                            EventTypes.STEP_DETAILS_EVENT,
                            StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey
                        )
                        binding.progressBar.visibility = View.GONE
                        (activity as CourseDetailActivity?)?.updateToolbarVisibility()
                        model.updateBackNavigationState(args.inkDocStep)
                        findNavController().navigateUp()
                    } else {
                        binding.progressBar.visibility = View.GONE
                        Toast.makeText(
                            context, resources
                                .getString(R.string.common_error_message), Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })

        //MARK COMPLETE BUTTON
        binding.markCompleteButtonLayout.markCompleteButton.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val assignment = HashMap<String, String>()
                // The completion request carries an empty map as its body.
                viewModelContract.completeStep(
                    inkDocStep.assignedCourseId,
                    inkDocStep.assignedCourseStepId,
                    assignment
                )
            }
        })

        viewModelContract.courseAssignment.observe(viewLifecycleOwner, object :
            Observer<CourseAssignment?> {
            override fun onChanged(courseAssignment: CourseAssignment?) {
                // Pushes the refreshed assignment into the shared model so screens reading it
                // after navigateUp see the completed step.
                model.selectedCourseAssignment.value = courseAssignment
            }
        })

        binding.linkLayout.linkOpenButton.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("SetJavaScriptEnabled")
            override fun onClick(v: View?) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.STEP_DETAILS_EVENT,
                    StepDetailsEvents.OPEN_BUTTON.lookupKey
                )
                // Also protects the !! in loadWebView from a missing document or URL.
                if (inkDocStep.inkDoc != null && inkDocStep.inkDoc?.url != null) {
                    loadWebView()
                }
            }
        })

        //Handles the back navigation for this Fragment
        activity?.let {
            it.onBackPressedDispatcher.addCallback(viewLifecycleOwner, object :
                OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // During fullscreen video the WebView is INVISIBLE rather than VISIBLE, so
                    // that case falls through to the custom-view branch.
                    if (binding.webView.visibility == View.VISIBLE) {
                        if (binding.webView.canGoBack()) {
                            binding.webView.goBack()
                        } else {
                            // Loading a blank page stops the current document before the WebView
                            // is hidden; the flag then removes this entry from history on a later
                            // load.
                            binding.webView.loadUrl("about:blank")
                            clearHistory = true
                            binding.webView.visibility = View.GONE
                            binding.progressBar.visibility = View.GONE
                            binding.scrollview.visibility = View.VISIBLE
                            (activity as CourseDetailActivity?)?.updateToolbarVisibility()
                        }
                    } else if (binding.customLayout.visibility == View.VISIBLE) {
                        // Leaves fullscreen video and restores the WebView without leaving the
                        // step.
                        webChromeClient.onHideCustomView()
                    } else {
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                            EventTypes.STEP_DETAILS_EVENT,
                            StepDetailsEvents.EXIT_STEP.lookupKey,
                            *arrayOf(
                                inkDocStep.title,
                                (activity as CourseDetailActivity?)?.getStepCount(inkDocStep)
                                    .toString()
                            )
                        )
                        // Only reached when neither the WebView nor the fullscreen layout is
                        // showing.
                        findNavController().navigateUp()
                    }
                }
            })
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebUrl(targetUrl: String) {

        // A new client replaces the old one each time the link is opened.
        binding.webView.webViewClient = object : WebViewClientCompat() {

            override fun onPageFinished(view: WebView?, url: String?) {
                if (view != null) {
                    // Uses the nullable binding because page callbacks can arrive after the view
                    // is destroyed.
                    _binding?.progressBar?.visibility = View.GONE
                    if (clearHistory && view.visibility == View.VISIBLE) {
                        view.clearHistory()
                        clearHistory = false
                    }
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (view != null) {
                    _binding?.progressBar?.visibility = View.VISIBLE
                }
                super.onPageStarted(view, url, favicon)
            }

            @SuppressLint("ResourceType")
            override fun onReceivedHttpError(
                view: WebView, request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                DebugLog.logVerbose("Https Error :", errorResponse.statusCode.toString())
                super.onReceivedHttpError(view, request, errorResponse)
            }

            @SuppressLint("ResourceType")
            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling aborts the load of any page that reports a certificate error.
                DebugLog.logVerbose("Ssl Error:", handler?.obtainMessage().toString())
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Every request is rewritten first; for example a query
                // a=1&isRenderedInFullHeightIframe=true becomes
                // a=1&isRenderedInFullHeightIframe=false.
                val uri = request.url
                val updatedUrl = modifyUriParameter(uri)
                // The check is case-insensitive and runs on the whole URL string: URLs containing
                // the token constant's value stay in this WebView, all others go to an external
                // app.
                if (!updatedUrl.contains(dalnotixContent, true)) {
                    if (activity != null) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updatedUrl))
                        // If no installed app can handle the view intent, the link is only logged
                        // and nothing opens.
                        if (intent.resolveActivity(activity!!.packageManager) != null) {
                            activity?.startActivity(intent)
                        } else {
                            DebugLog.logVerbose("TAG", "No Intent available to handle action")
                        }
                    }
                } else {
                    view.loadUrl(updatedUrl)
                }
                // Returning true in every case means the WebView never loads the original request
                // itself, only the rewritten one in the else branch.
                return true
            }
        }

        // Handles HTML fullscreen video by moving the page's custom view into customLayout and
        // back.
        webChromeClient = object : WebChromeClient() {
            override fun onHideCustomView() {
                super.onHideCustomView()
                //as video is in fullscreen enabling orientation for portrait devices
                //to exit fullscreen mode
                if (resources.getBoolean(R.bool.portrait_only)) {
                    (activity as CourseDetailActivity?)?.setVideoOrientation(true)
                }

                //Restore the screen.
                activity?.window?.decorView?.systemUiVisibility = View.VISIBLE
                // Reverses onShowCustomView: the WebView returns and the fullscreen view is
                // detached before the page is told it is hidden.
                binding.webView.visibility = View.VISIBLE
                binding.customLayout.visibility = View.GONE
                binding.customLayout.removeAllViews()
                // Tells the page fullscreen has ended; it uses the callback stored by the last
                // show.
                customCallback.onCustomViewHidden()
            }

            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) {
                // The orientation change runs even when view is null, but nothing is shown and no
                // callback is stored in that case.
                super.onShowCustomView(view, callback)
                //as video is in fullscreen disabling orientation for portrait devices
                if (resources.getBoolean(R.bool.portrait_only)) {
                    (activity as CourseDetailActivity?)?.setVideoOrientation(false)
                }
                if (view != null) {
                    // INVISIBLE rather than GONE keeps the WebView's layout while the video covers
                    // the screen, and makes the back callback skip the WebView branch.
                    binding.webView.visibility = View.INVISIBLE
                    activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                    binding.customLayout.visibility = View.VISIBLE
                    binding.customLayout.addView(view)
                    // A null callback with a non-null view throws here.
                    customCallback = callback!!
                }
            }
        }

        binding.webView.webChromeClient = webChromeClient

        val webSettings: WebSettings = binding.webView.settings
        // JavaScript and DOM storage let the document page run its scripts; wide viewport and
        // pinch zoom without on-screen buttons suit a page sized for a desktop screen.
        webSettings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
        }

        // Dropping history before the first load means back from the first page closes the WebView
        // instead of returning to a previously opened document.
        binding.webView.clearHistory()
        // Cached resources are used even when stale; the network is used only for resources not in
        // the cache.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        binding.webView.isVerticalScrollBarEnabled = true
        val uri = Uri.parse(targetUrl)
        // The first page goes through the same query rewrite as later link clicks.
        binding.webView.loadUrl(modifyUriParameter(uri))
    }

    /**
     * Loads the WebView when the open button is clicked
     */
    private fun loadWebView() {
        (activity as CourseDetailActivity?)?.updateToolbarVisibility(true)
        binding.scrollview.visibility = View.GONE
        binding.webView.visibility = View.VISIBLE
        // Safe only because the click handler checked both the document and its URL before calling
        // this.
        val targetUrl: String = inkDocStep.inkDoc!!.url!!
        loadWebUrl(targetUrl)
    }

    /**
     * Returns the Uri as a string with the value of the query parameter `url_parameter`
     * set to [newValue].
     *
     * If `url_parameter` is not found in the Uri, the original Uri is returned without changes.
     */
    private fun modifyUriParameter(uri: Uri, newValue: String = "false"): String {
        // Android returns the unique decoded names in order of first occurrence, which fixes the
        // order of the rebuilt query.
        val queryParameters = uri.queryParameterNames

        if (queryParameters.contains(url_parameter)) {
            // The query is rebuilt from scratch: a=1&b=2&a=3&isRenderedInFullHeightIframe=true
            // becomes a=1&a=3&b=2&isRenderedInFullHeightIframe=false, since repeated names are
            // grouped at their first position.
            val urlBuilder = uri.buildUpon().clearQuery()
            var parameterFound = false

            for (param in queryParameters) {
                if (param == url_parameter) {
                    // The flag parameter gets exactly one value even if it appeared several times.
                    urlBuilder.appendQueryParameter(param, newValue)
                    parameterFound = true
                } else {
                    // Every value of a name that repeats in the query is kept.
                    for (value in uri.getQueryParameters(param)) {
                        urlBuilder.appendQueryParameter(param, value)
                    }
                }
            }

            if (!parameterFound) {
                urlBuilder.appendQueryParameter(url_parameter, newValue)
            }

            return urlBuilder.build().toString()
        }

        // Without the flag parameter the URL is returned as parsed, with no rewrite.
        return uri.toString()
    }

    companion object {
        /**
         * Matched case-insensitively anywhere in a requested URL to decide that the WebView loads
         * it itself.
         */
        const val dalnotixContent = "jwtToken"
        /**
         * The query flag whose value modifyUriParameter forces to "false" on every load.
         */
        const val url_parameter = "isRenderedInFullHeightIframe"
    }

}
