/*
 * Shows the terms of use, bundled as an HTML asset, in a WebView under a toolbar. onResume reads
 * the asset, passes it through HtmlUtils and loads the result with the cache directory as base
 * URL. If reading fails, a fatal error dialog shows the exception message. A link to the privacy
 * policy opens through SupportLinks; other links load inside the WebView.
 */
package com.dalnotix.android;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.dalnotix.android.utils.HtmlUtils;

import app.library.util.DialogUtils;
import app.library.util.SupportLinks;

import java.io.IOException;
import java.io.InputStream;

public class TermsActivity extends BaseActivity {

    public WebView webView; // the web view object

    /**
     * Expects the layout's toolbar to already have a navigation icon, which is tinted with the
     * white color; tapping it acts like the back button.
     */
    public final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.setTitle(getString(R.string.terms_of_service));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Handle a link to the privacy policy
                if ("https://www.vendor.example/privacy/".equals(url)) {
                    SupportLinks.openPrivacyPolicy(TermsActivity.this);
                    return true;
                }
                return false; // default handling
            }
        });
        setupToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the page is read and reloaded each time the activity comes
            // back to the foreground.
            InputStream termsFileInputStream = this.getAssets().open("termsofuse.html");

            byte[] htmlBytes = HtmlUtils.rewriteHtmlWithOptions(termsFileInputStream, true, null);
            // Decoded as UTF-8 to match the encoding passed to loadDataWithBaseURL.
            String html = new String(htmlBytes, "UTF-8");
            // Relative references in the page resolve against the cache directory; the same URL is
            // also passed as the history URL.
            String baseURL = getCacheDir().toURI().toString();
            webView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", baseURL);
        } catch (IOException e) {
            DialogUtils.showDialogFromActivity(
                    this,
                    getString(R.string.error_type_fatal),
                    getString(R.string.error_cannot_open_page,
                            getString(R.string.terms_of_service),
                            e.getMessage()),
                    true,
                    "adialog");
        }
    }

}
