/*
 * Collects a free-text message for the FeedbackData passed in the launching intent, shows any
 * selected text with it, and submits the result through the API client's feedback service. Two
 * signals decide whether submitting is allowed: the connection monitor's observer and the text
 * watcher both call setSubmitEnabled, and isConnected keeps the latest connection state for the
 * watcher to read. Submission can start from the toolbar menu item or from the send button, and
 * the flag passed along picks which analytics event is logged. A successful response sets
 * RESULT_OK and finishes, while a failure or an error response shows a toast and leaves the screen
 * open.
 */
package com.dalnotix.android

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.Observer
import app.ui.binding.FeedbackBinding
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.api.FeedbackData
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackActivity : LoggedInActivity() {

    /**
     * Nullable so it can be cleared in onDestroy, and getBinding asserts it is non-null, so
     * getBinding may only be called between onCreate and onDestroy.
     */
    private var binding: FeedbackBinding? = null

    private lateinit var feedback: FeedbackData

    /**
     * Starts as true, so typing can enable submit before the monitor has reported any state.
     */
    private var isConnected = true

    private fun getBinding(): FeedbackBinding {
        return binding!!
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeedbackBinding.inflate(layoutInflater)
        setContentView(getBinding().root)

        // The extra is required, and the !! throws a NullPointerException at creation if the
        // caller left it out.
        feedback = intent.getParcelableExtra<FeedbackData>("com.dalnotix.android.FEEDBACK_EXTRA")!!
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        getBinding().feedbackToolbar.setNavigationOnClickListener { finish() }

        getBinding().feedbackToolbar.apply {
            inflateMenu(R.menu.feedback_submit)
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.menu_item_submit -> {
                        sendFeedback(false)
                    }
                }
                return@setOnMenuItemClickListener true
            }
        }

        feedback.selection?.let {
            getBinding().highlightedText.apply {
                text = it
                // show the highlighted text if there is any
                visibility = View.VISIBLE
            }
        }

        // When connected, submit is enabled only for non-blank text: for example, connected with "
        // " gives isNullOrBlank true, so submit stays disabled. When offline, submit is disabled
        // and the no-internet panel is shown.
        ConnectionStateMonitor(this).observe(this, Observer {
            setConnected(it)
            var enable = it
            if (enable) enable = getBinding().feedbackText.text.isNullOrBlank().not()
            setSubmitEnabled(enable)
            getBinding().noInternetCourseDetail.root.visibility = if (it) View.GONE else View.VISIBLE
        })

        getBinding().feedbackText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable gives null == false, which is false, so submit is disabled;
                // whitespace-only text trims to empty and is disabled too.
                setSubmitEnabled(s?.trim()?.isEmpty() == false && isConnected)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        // The button path passes true, which logs the document feedback event, while the toolbar
        // menu passes false for the specific content event.
        getBinding().sendFeedback.root.setOnClickListener {
            sendFeedback(true)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // clear focus on the feedback text and hide the keyboard when touching outside of it
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (getBinding().feedbackText.isFocused) {
                val scrollBounds = Rect()
                getBinding().feedbackText.getGlobalVisibleRect(scrollBounds)
                // Only a touch outside the field's visible bounds clears focus and hides the
                // keyboard, so a tap inside the field keeps editing going.
                if (!scrollBounds.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    getBinding().feedbackText.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(getBinding().root.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the touched view still receives it after focus is
        // cleared.
        return super.dispatchTouchEvent(ev)
    }

    private fun sendFeedback(isDocumentFeedback: Boolean) {
        // Shown here and hidden again in both callbacks, so every request outcome removes it.
        getBinding().progressBar.visibility = View.VISIBLE

        val context = DalnotixApplication.getInstance(this)
        val feedbackService = context.apiClient.feedbackService
        feedbackService
            .submitFeedback(feedback.copy(message = getBinding().feedbackText.text.toString()))
            .enqueue(object : Callback<NodeResponse<Any>> {
                override fun onFailure(call: Call<NodeResponse<Any>>, t: Throwable) {
                    // Uses binding? rather than getBinding() because the reply can arrive after
                    // onDestroy has nulled the binding.
                    binding?.progressBar?.visibility = View.GONE
                    showErrorToast()
                }

                override fun onResponse(call: Call<NodeResponse<Any>>, response: Response<NodeResponse<Any>>) {
                    binding?.progressBar?.visibility = View.GONE
                    // A non-2xx reply does not log an event or finish; it only shows the toast, so
                    // the user's text stays in place.
                    if (response.isSuccessful) {
                        if (isDocumentFeedback) {
                            context.logAnalyticsEvent(EventTypes.CONVERSION_EVENT, ConversionEvents.DOCUMENT_CONTENT_FEEDBACK.lookupKey)
                        } else {
                            context.logAnalyticsEvent(EventTypes.CONVERSION_EVENT, ConversionEvents.SPECIFIC_CONTENT_FEEDBACK.lookupKey)
                        }
                        // The empty Intent with RESULT_OK tells the caller the feedback was
                        // accepted.
                        setResult(RESULT_OK, Intent())
                        finish()
                    } else {
                        showErrorToast()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    private fun setConnected(isConnected: Boolean) {
        this.isConnected = isConnected
    }

    /**
     * Keeps the toolbar item and the send button in the same state, and dims the button to half
     * opacity when disabled.
     */
    private fun setSubmitEnabled(enable: Boolean) {
        getBinding().feedbackToolbar.apply {
            menu.findItem(R.id.menu_item_submit).apply {
                isEnabled = enable
            }
        }

        getBinding().sendFeedback.root.apply {
            isEnabled = enable
            alpha = if (enable) 1f else 0.5f
        }
    }


    private fun showErrorToast() {
        Toast.makeText(this, resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT).show()
    }

}
