/*
 * Shows a page in a WebView with JavaScript enabled and lets callers replace the response for any
 * request through the public interceptor field. The field is read on each request, so it can be
 * set or cleared after onCreate. While it is null, requests load normally.
 */
package com.dalnotix.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

public class SimpleWebActivity extends FragmentActivity {
    public WebView webView; // the web view object
    /**
     * Null by default. When set, its result is returned for every request, and a null result lets
     * the WebView load the resource itself.
     */
    public RequestInterceptor interceptor;

    /**
     * Generic interface for customizing webView behavior.
     */
    public interface RequestInterceptor {
        WebResourceResponse intercept(WebView webView, String url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // allow JS to run

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                if (interceptor != null) {
                    return interceptor.intercept(webView, url);
                }

                return super.shouldInterceptRequest(webView, url);
            }
        });
    }
}
