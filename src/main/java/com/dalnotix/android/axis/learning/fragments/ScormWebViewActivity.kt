package com.dalnotix.android.axis.learning.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.webkit.WebViewClientCompat
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.R
import app.ui.binding.CustomErrorDialogBinding
import app.ui.binding.ScormWebViewBinding
import app.library.util.DebugLog
import java.net.URISyntaxException

class ScormWebViewActivity : LoggedInActivity() {

    companion object {
        const val TAG = "ScormWebViewActivity"
    }

    private lateinit var scormUrl: String
    private var _binding: ScormWebViewBinding? = null
    /**
     * Reading binding before onCreate assigns _binding throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ScormWebViewBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        // The !! makes a missing link extra crash at startup instead of loading an empty page.
        scormUrl = intent.getStringExtra("scorm_link_to_open")!!
        val actionBar: Toolbar = binding.toolbar
        actionBar.apply {
            navigationIcon = this@ScormWebViewActivity.resources.getDrawable(R.drawable.ic_arrow_back_white, theme)
            title = intent.getStringExtra("scorm_title_to_display")
        }
        // The toolbar arrow goes back the same way as the system back button.
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        showWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun showWebView() {
        val webView = binding.webView
        webView.visibility = View.VISIBLE
        webView.webChromeClient = WebChromeClient()
        // Each call to showWebView assigns a new client, which replaces the previous one, so
        // reloading does not add a second set of handlers.
        webView.webViewClient = object : WebViewClientCompat() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progressBar.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            // A load error reported here hides the WebView and opens the error dialog.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                DebugLog.logVerbose("Failure Url :", failingUrl)
                displayError()
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                DebugLog.logVerbose("Ssl Error:", handler.toString() + "error:" + error)
                // Any certificate error stops the load; unlike onReceivedError, this path shows no
                // dialog.
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (url.startsWith("intent://")) {
                    try {
                        val intentUrl = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        val fallbackUrl = intentUrl.getStringExtra("browser_fallback_url")
                        if (fallbackUrl != null && "https".equals(Uri.parse(fallbackUrl).scheme, ignoreCase = true)) {
                            view.loadUrl(fallbackUrl)
                            return true
                        } else {
                            displayError()
                        }
                    } catch (e: URISyntaxException) {
                        DebugLog.logVerbose(TAG, e.reason)
                        displayError()
                    }
                    return true
                } else if (url.startsWith("https")) {
                    view.loadUrl(url)
                } else {
                    displayError()
                    return true
                }
                return false
            }
        }
        // JavaScript is enabled so page scripts run. Overview mode together with the wide viewport
        // fits wide pages to the screen width.
        webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        // The cache, including disk files, and the history are cleared before every load, so a
        // reload fetches the content again from the start.
        webView.clearCache(true);
        webView.clearHistory()
        webView.loadUrl(scormUrl);
        webView.apply {
            isVerticalScrollBarEnabled = true;
            isHorizontalScrollBarEnabled = true;
        }
    }

    private fun displayError() {
        val webView = binding.webView
        webView.visibility = View.GONE
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val dialogBinding = CustomErrorDialogBinding.inflate(layoutInflater)
        builder.apply {
            setView(dialogBinding.root)
            // Because the dialog is not cancelable, only its two buttons can close it.
            setCancelable(false)
        }
        val customAlertDialog = builder.create()
        customAlertDialog.show()
        dialogBinding.reloadButton.setOnClickListener {
            // showWebView makes the WebView visible again and reloads scormUrl from the beginning.
            showWebView()
            customAlertDialog.dismiss()
        }
        dialogBinding.cancelButton.setOnClickListener {
            customAlertDialog.dismiss()
            // The dialog is dismissed first, then the activity handles back and leaves this
            // screen.
            onBackPressed()
        }
    }
}
