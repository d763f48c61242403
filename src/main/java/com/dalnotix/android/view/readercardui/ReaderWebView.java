/*
 * Hosts one reader page. It loads either an exhibit's html file from a content bundle or a built
 * page around a piece of html, serves asset-scheme and file requests itself, and joins reader.js
 * to a ReaderWebViewDelegate through two JavaScript bridges. A request for the exhibit page itself
 * is rewritten by HtmlUtils with the view's current options, so search terms and fonts take effect
 * through a reload. readerReady is set when a non-blank page finishes. Until then callReader drops
 * every setting, navigation and selection call, and applySettings resends the stored values
 * afterwards.
 */
package com.dalnotix.android.view.readercardui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnotix.android.AbstractExhibitActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.view.DisplaySettingsView;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.Notation;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.bounce.PreviewingScrollView;
import app.bundle.sync.BundleFile;
import app.library.util.DebugLog;
import app.login.AppContainer;
import app.login.BlueprintFragment;
import app.login.ReaderOverlay;
import app.web.bridge.ReaderJsBridge;
import app.web.bridge.ReaderNotesBridge;

/**
 * The reader's WebView: loads an exhibit's (chapter) html or a piece of html, serves the
 * x-s9-android-asset:/// scheme from the app's assets and bundle files through the exhibit
 * activity (which decrypts them), and joins the page's reader.js to the native side through
 * {@link ReaderJsBridge} ("s9android") and {@link ReaderNotesBridge} ("s9notes").
 */
public class ReaderWebView extends WebView implements PreviewingScrollView.Previewable {
    public static final String LOG_TAG = ReaderWebView.class.getSimpleName();
    /**
     * Custom scheme for files in the app's assets; interceptRequest serves it and handleLink lets
     * its links load in place.
     */
    public static final String ASSET_SCHEME = "x-s9-android-asset";

    /** Receives the content height measured by the page. */
    public interface HeightCallback {
        void onHeight(int height);
    }

    /**
     * Hooks of the hosts of a reader page. Every hook has a do-nothing default, so each host
     * overrides only the ones it handles.
     */
    public interface ReaderWebViewDelegate {
        default Rect getBoundingRect() { return null; }
        default void openContent(String contentId, String cfi, boolean isInternal) {}
        /**
         * Fallback for navigate_page, used only when navigateToPage returns false.
         */
        default boolean openPage(int pageNumber) { return false; }
        default boolean onNoteIconTapped(Rect position, String noteId, ReaderWebView webView) { return false; }
        default void onFootnoteTapped(String footnote) {}
        default boolean onAnnotationTapped(Rect position, String annotation, ReaderWebView webView) { return false; }
        /**
         * Asked first by get_csos; a null result falls through to findCsos.
         */
        default List<Cso> getCsos(String annotation, String objectId) { return null; }
        default void onCsosLoaded(List<Cso> csos) {}
        default void onLinkTapped(int linkType, ReaderWebView webView, String recipeURL) {}
        default void onRecipeRequested(String recipeUrl) {}
        default void onPageLoaded(ReaderWebView webView) {}
        default boolean onOutLinkTapped(String outLinkUrl, String presentingBpId, Rect tappedRect, ReaderWebView webView) { return false; }
        default void onWebViewLoaded(ReaderWebView webView) {}
        default void setHtmlFormLockingSubObjectId(String subObjectId) {}
        default void unlockHtmlForm(String subObjectId) {}
        default void onExhibitsLoaded(List<Cso> csoList) {}
        default boolean onGlossaryTermTapped(Rect rect, String name, ReaderWebView webView) { return false; }
        default List<Cso> searchExhibits(String term, String scope) { return null; }
        default void scrollToWebPosition(int yDelta, ReaderWebView webView, String anchorId) {}
        default boolean onRemarkTapped(Rect rect, String remarkId, ReaderWebView webView) { return false; }
        default boolean onLegacyPoptipTapped(String type, String content, Rect rect, ReaderWebView webView) { return false; }
        /**
         * Tried first by navigate_page; returning false passes the page number on to openPage.
         */
        default boolean navigateToPage(int pageNumber) { return false; }
        /**
         * The first of five touch hooks that onTouchEvent asks in order. The first to return true
         * consumes the event.
         */
        default boolean dispatchContentTouch(MotionEvent ev, ReaderWebView webView) { return false; }
        default void onLinkSelected(String href, String anchor, boolean resource) {}
        default void openUrl(String uri) {}
        default void openExhibit(String exhibitId, String targetUri, boolean animated) {}
        default boolean onWebViewTouch(MotionEvent motionEvent, ReaderWebView webView) { return false; }
        default boolean onReaderTouch(MotionEvent event, ReaderWebView webView) { return false; }
        default boolean onLayerTouch(MotionEvent event, ReaderWebView webView) { return false; }
        default boolean onPoptipWebViewTouch(MotionEvent event, ReaderWebView webView) { return false; }
        /**
         * Receives a page message only when onMessageReceived returns false.
         */
        default void onMessage(String message) {}
        default List<Cso> findCsos(String expressionEvaluator, String expression) { return null; }
        default void onCsosChanged(List<Cso> csos) {}
        default boolean onElementTapped(Rect rectFrame, String messageTypeName, ReaderWebView webView) { return false; }
        default boolean onElementLongPressed(Rect rectFrame, String messageTypeName, ReaderWebView webView) { return false; }
        default void onTimeUpdate(int time, ReaderWebView webView, String messageTypeName) {}
        default boolean onPageNumberSelected(int pageIndex) { return false; }
        default boolean onMessageReceived(String message, String messageTypeName, Rect rectFrame, ReaderWebView webView) { return false; }
    }

    /**
     * Set after construction through setReaderWebViewDelegate, so every use checks for null. While
     * it is null, taps and messages from the page are dropped and get_csos returns an empty list.
     */
    public ReaderWebViewDelegate delegate;
    public ReaderJsBridge jsBridge;
    public ReaderNotesBridge notesBridge;
    public Activity hostActivity;
    /**
     * Decides whether the page rewrite adds the highlight scripts, and whether a ReaderOverlay
     * host gets this view attached.
     */
    public boolean notesEnabled = true;

    public String baseUrl;
    /**
     * The exact url of the loaded exhibit page; only a request with this url string is rewritten.
     * It stays null until an exhibit is loaded.
     */
    public String pageUrl;
    public String chapterId;
    public String exhibitId;
    public String currentSectionId;
    /**
     * False from the start of a load until onPageFinished reports a non-blank page; while it is
     * false, callReader drops its call.
     */
    public boolean readerReady;

    /**
     * Values of zero or below mean no limit in onMeasure. The minimum also sets a floor under
     * requestContentHeight's result.
     */
    public int s9MinimumHeight = -1;
    public int s9MaximumHeight = -1;

    /**
     * Multiplier sent to reader.js as font_size and put into the rewrite options; it starts from
     * the saved display setting.
     */
    public double fontSizeScale;
    public boolean pageNumbers;
    public boolean useCustomFont = true;
    public boolean networkAvailable = true;
    public int scrollOffset;
    /** The next scroll to a position in this page keeps clear of the action bar and preview. */
    public boolean adjustScrollForHeader = true;

    public String searchPattern;
    public boolean searchCaseSensitive;
    public boolean searchWholeWord;

    public ActionMode actionMode;
    public boolean selectionActive;
    /**
     * Counts for the current selection, reported by reader.js through updateSelectionMenu; they
     * choose the highlight and note menu titles.
     */
    public int highlightCount;
    public int noteCount;
    /**
     * Set when the note menu item is chosen, so that the next saveNote opens the note editor for
     * the new notation. Cleared by that saveNote or by the editor.
     */
    public boolean creatingNote;
    /**
     * The notation last tapped or focused; deleteHighlight acts on it.
     */
    public String selectedNotationId;
    /**
     * Selection bounds in device pixels from updateToolbar; a copy goes to onOutLinkTapped.
     */
    public final Rect selectionRect = new Rect();

    public ReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // reader.js and both bridges need JavaScript, and file access lets the page load the
        // bundle's file: urls.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new ReaderWebViewClient());

        // Injected objects appear in JavaScript only for pages loaded after
        // addJavascriptInterface, so the bridges are added here, before any load.
        jsBridge = new ReaderJsBridge(this);
        notesBridge = new ReaderNotesBridge(this);
        addJavascriptInterface(jsBridge, "s9android");
        addJavascriptInterface(notesBridge, "s9notes");
        // Must follow the creation of jsBridge, which holds the table of bridged methods.
        registerBridgedMethods();
        fontSizeScale = DisplaySettingsView.loadFontSizeScale(context);
        // An Activity context gives the view a host before setupWithActivity runs; any other
        // context leaves hostActivity null.
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    // region setup

    public void setReaderWebViewDelegate(ReaderWebViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Binds the page to its activity; notes and highlights are on only when enableNotes is true.
     */
    public void setupWithActivity(Activity activity, Boolean enableNotes) {
        hostActivity = activity;
        // A null Boolean counts as false and turns notes off.
        notesEnabled = enableNotes != null && enableNotes;
        // Only a ReaderOverlay host with notes enabled receives the view.
        if (activity instanceof ReaderOverlay && notesEnabled) {
            ((ReaderOverlay) activity).attachWebView(this);
        }
    }

    public void initialize(Activity activity, boolean enableNotes) {
        setupWithActivity(activity, enableNotes);
    }

    /**
     * Relative links and images resolve against this directory.
     */
    public void setupBaseDir(File baseDir) {
        baseUrl = Uri.fromFile(baseDir).toString() + "/";
    }

    public void setS9MinimumHeight(int height) {
        s9MinimumHeight = height;
        // The limits are applied in onMeasure, so a new layout pass is needed.
        requestLayout();
    }

    public void setS9MaximumHeight(int height) {
        s9MaximumHeight = height;
        requestLayout();
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    // endregion

    // region loading

    public void clearContent() {
        // Cleared first so that calls made during the blank load are dropped; onPageFinished
        // ignores about:blank and leaves the flag false.
        readerReady = false;
        loadUrl("about:blank");
    }

    public void reset() {
        // Forgets the exhibit and the selection state, so a reused view keeps none of the previous
        // page's counts or action mode. The search pattern, section id, page url and settings
        // stay.
        clearContent();
        chapterId = null;
        exhibitId = null;
        highlightCount = 0;
        noteCount = 0;
        selectionActive = false;
        actionMode = null;
    }

    /**
     * Loads the html page of the exhibit from the bundle; the page itself is read (decrypted)
     * and rewritten with the reader's scripts in {@link #openPage(File)}.
     */
    public void loadExhibit(ContentBundle contentBundle, BookNavigator.ExhibitItem exhibit) {
        chapterId = exhibit.chapterId;
        exhibitId = exhibit.id;
        // Page-bound calls are dropped until the new page finishes.
        readerReady = false;
        try {
            File chapterDir = contentBundle.getContentFile(exhibit.chapterId);
            String uri = HtmlUtils.findExhibitFileUri(chapterDir, exhibit.id);
            // An empty uri means no page was found for the exhibit. chapterId and exhibitId are
            // already switched, but pageUrl keeps its previous value.
            if (uri.isEmpty()) {
                DebugLog.logError(LOG_TAG, "No page for exhibit " + exhibit.id);
                return;
            }
            // interceptRequest compares each request with pageUrl to find the one to rewrite.
            pageUrl = uri;
            baseUrl = uri.substring(0, uri.lastIndexOf('/') + 1);
            loadUrl(uri);
        } catch (Exception e) {
            DebugLog.logErrorWithException(LOG_TAG, "Cannot load exhibit " + exhibit.id, e);
        }
    }

    /**
     * Loads a piece of html styled with the given stylesheet from the assets' css folder.
     */
    public void loadHtml(String html, String cssName, File baseDir) throws IOException {
        if (baseDir != null) {
            setupBaseDir(baseDir);
        }
        // A missing stylesheet throws IOException before anything is loaded.
        String css = readAsset("css/" + cssName);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>");
        sb.append("<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
        if (useCustomFont) {
            // Fonts and reader.js use the asset scheme, so interceptRequest serves them from the
            // app's assets.
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"x-s9-android-asset:///fonts/fonts.css\" />");
        }
        sb.append("<style type=\"text/css\">").append(css).append("</style>");
        sb.append("<script type=\"text/javascript\" src=\"x-s9-android-asset:///readerjs/reader.js\"></script>");
        sb.append("</head><body>").append(html == null ? "" : html).append("</body></html>");
        // The document is handed over directly rather than requested under pageUrl, so it is not
        // rewritten; its reader head is the one built here.
        loadDataWithBaseURL(baseUrl, sb.toString(), "text/html", "UTF-8", null);
    }

    public final String readAsset(String path) throws IOException {
        InputStream in = getContext().getAssets().open(path);
        try {
            // The whole asset is collected as bytes before decoding, so a UTF-8 character split
            // across two 8 KB reads still decodes correctly.
            byte[] buffer = new byte[8192];
            StringBuilder sb = new StringBuilder();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            sb.append(out.toString("UTF-8"));
            return sb.toString();
        } finally {
            in.close();
        }
    }

    /**
     * Serves the reader's own assets and the bundle's files; the exhibit page gets the reader's
     * head (scripts, styles, settings, sync state, search marks).
     */
    public class ReaderWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A null from interceptRequest leaves the request to the WebView's own loading.
            WebResourceResponse response = interceptRequest(request.getUrl());
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // True stops the WebView from navigating itself. Only asset-scheme links, and
            // x-dalnotix links the host declines, load in place.
            return handleLink(request.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // clearContent's blank page must not mark the reader ready or reach the delegate.
            if ("about:blank".equals(url)) {
                return;
            }
            readerReady = true;
            // Settings changed while no page was ready were only stored; this sends all of them to
            // the new page.
            applySettings();
            if (delegate != null) {
                delegate.onPageLoaded(ReaderWebView.this);
                delegate.onWebViewLoaded(ReaderWebView.this);
            }
            if (currentSectionId != null) {
                // The section id is not cleared, so every later page load scrolls to it again
                // until it is changed.
                scrollToFragment(currentSectionId);
            }
            // The content height is known only now, so the view is measured again.
            requestLayout();
        }
    }

    public final WebResourceResponse interceptRequest(Uri uri) {
        String scheme = uri.getScheme();
        String path = uri.getPath();
        // Opaque urls such as about:blank have no path and are left to the WebView.
        if (path == null) {
            return null;
        }
        try {
            if (ASSET_SCHEME.equals(scheme)) {
                String assetPath = path.startsWith("/") ? path.substring(1) : path;
                return new WebResourceResponse(mimeTypeOf(assetPath), "UTF-8",
                        getContext().getAssets().open(assetPath));
            }
            if ("file".equals(scheme)) {
                // The url path is taken as an absolute file path, and openStream may decrypt the
                // file.
                File file = new File(path);
                InputStream in = openStream(file);
                if (in == null) {
                    return null;
                }
                // Only the exhibit page gets the reader's scripts and options; images, styles and
                // other files pass through unchanged.
                if (uri.toString().equals(pageUrl)) {
                    in = new ByteArrayInputStream(HtmlUtils.rewriteHtml(in, createRewriteOptions(), Locale.getDefault(), false));
                }
                return new WebResourceResponse(mimeTypeOf(path), "UTF-8", in);
            }
        } catch (IOException e) {
            // A missing asset or a failed rewrite is logged, and the request then goes back to the
            // WebView.
            DebugLog.logErrorWithException(LOG_TAG, "Cannot serve " + uri, e);
        }
        return null;
    }

    /** Bundle files go through the exhibit activity, which decrypts them. */
    public final InputStream openStream(File file) {
        Context context = getContext();
        if (context instanceof AbstractExhibitActivity) {
            // An exhibit activity opens the file, decrypting it when needed.
            return ((AbstractExhibitActivity) context).openStream(new BundleFile(file));
        }
        BundleFile bundleFile = new BundleFile(file);
        // Without an exhibit activity, only an existing unencrypted file is served; null sends the
        // url back to the WebView.
        return bundleFile.hasFile() && !bundleFile.isEncrypted() ? bundleFile.openPlain() : null;
    }

    public final HtmlUtils.RewriteOptions createRewriteOptions() {
        HtmlUtils.RewriteOptions options = new HtmlUtils.RewriteOptions();
        // The options copy the view's settings at the moment the page is requested, which is why
        // changing them needs a reload.
        options.includeFonts = useCustomFont;
        options.highlightScripts = notesEnabled;
        options.includeAudio = true;
        options.fontSizeMultiplier = getFontSizeMultiplier();
        options.searchPattern = searchPattern;
        // WebReaderActivity passes its boldHighlight (a search result opened) as this flag.
        options.boldHighlight = searchCaseSensitive;
        return options;
    }

    public final double getFontSizeMultiplier() {
        return fontSizeScale;
    }

    public static String mimeTypeOf(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // Script, style and page types are fixed here. Other extensions are lower-cased and looked
        // up, so cover.PNG gives image/png, and a missing or unknown extension gives
        // application/octet-stream.
        if ("js".equals(extension)) {
            return "text/javascript";
        } else if ("css".equals(extension)) {
            return "text/css";
        } else if ("html".equals(extension) || "htm".equals(extension) || "xhtml".equals(extension)) {
            return "text/html";
        }
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return type != null ? type : "application/octet-stream";
    }

    /** Links inside the bundle open content; others leave the app. */
    public final boolean handleLink(Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            String target = new File(uri.getPath()).getParentFile().getName();
            if (delegate != null) {
                delegate.onLinkSelected(uri.getPath(), uri.getFragment(), false);
                delegate.openContent(target, uri.getFragment(), true);
            }
            // A file link never loads inside this view, even when there is no delegate.
            return true;
        }
        if (ASSET_SCHEME.equals(scheme)) {
            return false;
        }
        // x-dalnotix links go to a BlueprintHost context, whose answer decides whether the WebView
        // loads them.
        if ("x-dalnotix".equals(scheme) && getContext() instanceof BlueprintFragment.BlueprintHost) {
            return ((BlueprintFragment.BlueprintHost) getContext()).handleLocationLink(uri.toString());
        }
        // The delegate may take the link as an out link; otherwise it goes to the system as an
        // ACTION_VIEW intent.
        if (delegate != null && delegate.onOutLinkTapped(uri.toString(), exhibitId, new Rect(selectionRect), this)) {
            return true;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            DebugLog.logErrorWithException(LOG_TAG, "Cannot open " + uri, e);
        }
        // Returned even when no activity can open the url, so the WebView never tries to load it.
        return true;
    }

    // endregion

    // region reader.js calls and bridged methods

    public final void callReader(String method, Object... arguments) {
        // Calls are dropped, not queued, before the page is ready. Setters that store their value
        // first have it resent by applySettings.
        if (readerReady) {
            jsBridge.callReaderjs(method, arguments, null);
        }
    }

    public final void applySettings() {
        callReader("font_size", getFontSizeMultiplier());
        callReader("page_numbers", pageNumbers);
        callReader("network_available", networkAvailable);
        callReader("scroll_offset", scrollOffset);
    }

    public final Rect rectOf(Object rect) {
        return ReaderJsBridge.getRectFromJsObject(rect, getResources().getDisplayMetrics());
    }

    /**
     * Out-of-range indexes and nulls give null. Any other value becomes text through
     * String.valueOf, so a JavaScript number such as 3.0 becomes "3.0".
     */
    public static String stringArg(List<Object> arguments, int index) {
        return arguments != null && arguments.size() > index && arguments.get(index) != null
                ? String.valueOf(arguments.get(index)) : null;
    }

    public static int intArg(List<Object> arguments, int index) {
        Object value = arguments != null && arguments.size() > index ? arguments.get(index) : null;
        // Numbers are truncated, so 2.7 gives 2; strings such as "2", and missing values, give 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static Object arg(List<Object> arguments, int index) {
        return arguments != null && arguments.size() > index ? arguments.get(index) : null;
    }

    /**
     * Native methods reader.js reaches through s9android.performNativeMethod; each is handed to
     * the delegate on the UI thread.
     */
    public final void registerBridgedMethods() {
        // Answers the page directly with the current flag.
        jsBridge.registerBridgedMethod("should_show_page_number", arguments -> pageNumbers);
        jsBridge.registerBridgedMethod("page_height", arguments -> {
            // Posted so that the layout request runs on the UI thread.
            post(this::requestLayout);
            return null;
        });
        jsBridge.registerBridgedMethod("glossary_term", arguments -> {
            // Argument 0 is the term and argument 1 its rectangle in the page. remark, note_icon,
            // annotation, element_tapped and element_long_pressed use the same order.
            post(() -> { if (delegate != null) delegate.onGlossaryTermTapped(rectOf(arg(arguments, 1)), stringArg(arguments, 0), this); });
            return null;
        });
        jsBridge.registerBridgedMethod("remark", arguments -> {
            post(() -> { if (delegate != null) delegate.onRemarkTapped(rectOf(arg(arguments, 1)), stringArg(arguments, 0), this); });
            return null;
        });
        jsBridge.registerBridgedMethod("poptip", arguments -> {
            // Here the rectangle is argument 2, after the type and the content.
            post(() -> { if (delegate != null) delegate.onLegacyPoptipTapped(stringArg(arguments, 0), stringArg(arguments, 1), rectOf(arg(arguments, 2)), this); });
            return null;
        });
        jsBridge.registerBridgedMethod("note_icon", arguments -> {
            post(() -> { if (delegate != null) delegate.onNoteIconTapped(rectOf(arg(arguments, 1)), stringArg(arguments, 0), this); });
            return null;
        });
        jsBridge.registerBridgedMethod("annotation", arguments -> {
            post(() -> { if (delegate != null) delegate.onAnnotationTapped(rectOf(arg(arguments, 1)), stringArg(arguments, 0), this); });
            return null;
        });
        jsBridge.registerBridgedMethod("footnote", arguments -> {
            post(() -> { if (delegate != null) delegate.onFootnoteTapped(stringArg(arguments, 0)); });
            return null;
        });
        jsBridge.registerBridgedMethod("scroll_to", arguments -> {
            post(() -> { if (delegate != null) delegate.scrollToWebPosition(intArg(arguments, 0), this, stringArg(arguments, 1)); });
            return null;
        });
        jsBridge.registerBridgedMethod("navigate_page", arguments -> {
            post(() -> {
                // navigateToPage is tried first, and openPage is asked only when it declines.
                if (delegate != null && !delegate.navigateToPage(intArg(arguments, 0))) {
                    delegate.openPage(intArg(arguments, 0));
                }
            });
            return null;
        });
        jsBridge.registerBridgedMethod("lock_form", arguments -> {
            post(() -> { if (delegate != null) delegate.setHtmlFormLockingSubObjectId(stringArg(arguments, 0)); });
            return null;
        });
        jsBridge.registerBridgedMethod("unlock_form", arguments -> {
            post(() -> { if (delegate != null) delegate.unlockHtmlForm(stringArg(arguments, 0)); });
            return null;
        });
        jsBridge.registerBridgedMethod("save_csos", arguments -> {
            // Parsed before posting. A null argument parses to null, and then nothing reaches the
            // delegate.
            Cso[] csos = new Gson().fromJson(stringArg(arguments, 0), Cso[].class);
            post(() -> {
                if (delegate != null && csos != null) {
                    Context context = getContext();
                    for (Cso cso : csos) {
                        // Objects without ids are tied to the current exhibit and, inside an
                        // exhibit activity, to its bundle history.
                        if (cso.objectId == null) {
                            cso.objectId = exhibitId;
                        }
                        if (cso.rootId == null && context instanceof AbstractExhibitActivity) {
                            cso.rootId = ((AbstractExhibitActivity) context).getBundleHistoryId();
                        }
                    }
                    delegate.onExhibitsLoaded(Arrays.asList(csos));
                }
            });
            return null;
        });
        jsBridge.registerBridgedMethod("get_csos", arguments -> {
            // Returns its result to the page instead of posting, so the delegate is called on
            // whatever thread the bridge call runs on.
            if (delegate == null) {
                return Collections.emptyList();
            }
            List<Cso> csos = delegate.getCsos(stringArg(arguments, 0), stringArg(arguments, 1));
            if (csos == null) {
                // A null from getCsos falls back to findCsos with the same two arguments.
                csos = delegate.findCsos(stringArg(arguments, 0), stringArg(arguments, 1));
            }
            return csos;
        });
        jsBridge.registerBridgedMethod("search_exhibits", arguments ->
                delegate == null ? null : delegate.searchExhibits(stringArg(arguments, 0), stringArg(arguments, 1)));
        jsBridge.registerBridgedMethod("recipe", arguments -> {
            post(() -> {
                if (delegate != null) {
                    // Both hooks receive the recipe url; a missing link type gives 0.
                    delegate.onLinkTapped(intArg(arguments, 1), this, stringArg(arguments, 0));
                    delegate.onRecipeRequested(stringArg(arguments, 0));
                }
            });
            return null;
        });
        jsBridge.registerBridgedMethod("element_tapped", arguments -> {
            post(() -> { if (delegate != null) delegate.onElementTapped(rectOf(arg(arguments, 1)), stringArg(arguments, 0), this); });
            return null;
        });
        jsBridge.registerBridgedMethod("element_long_pressed", arguments -> {
            post(() -> { if (delegate != null) delegate.onElementLongPressed(rectOf(arg(arguments, 1)), stringArg(arguments, 0), this); });
            return null;
        });
        jsBridge.registerBridgedMethod("time_update", arguments -> {
            post(() -> { if (delegate != null) delegate.onTimeUpdate(intArg(arguments, 0), this, stringArg(arguments, 1)); });
            return null;
        });
        jsBridge.registerBridgedMethod("message", arguments -> {
            post(() -> {
                // onMessage runs only when onMessageReceived declines the message.
                if (delegate != null && !delegate.onMessageReceived(stringArg(arguments, 0), stringArg(arguments, 1), rectOf(arg(arguments, 2)), this)) {
                    delegate.onMessage(stringArg(arguments, 0));
                }
            });
            return null;
        });
        jsBridge.registerBridgedMethod("page_number_selected", arguments -> {
            post(() -> { if (delegate != null) delegate.onPageNumberSelected(intArg(arguments, 0)); });
            return null;
        });
    }

    // endregion

    // region reader settings and navigation

    public void setFontSize(int fontSizeSetting) {
        // Stored even before the page is ready, so applySettings can send it later.
        fontSizeScale = DisplaySettingsView.fontSizeScale(fontSizeSetting);
        callReader("font_size", getFontSizeMultiplier());
    }

    public void setPageNumbers(boolean shown) {
        pageNumbers = shown;
        callReader("page_numbers", shown);
    }

    public void setUseCustomFont(boolean useCustomFont) {
        // Fonts come in through the page rewrite, so a change reloads a loaded exhibit page;
        // setting the same value does nothing.
        if (this.useCustomFont != useCustomFont) {
            this.useCustomFont = useCustomFont;
            if (readerReady && pageUrl != null) {
                reload();
            }
        }
    }

    public void setNetworkAvailable(boolean available) {
        networkAvailable = available;
        callReader("network_available", available);
    }

    public void setCurrentSectionId(String sectionId) {
        currentSectionId = sectionId;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
        callReader("scroll_offset", offset);
    }

    public void setFormObjects(List<Cso> csos) {
        // The list goes to the page as one JSON string, and the delegate hears of it even when the
        // page is not ready to receive it.
        callReader("sync", new Gson().toJson(csos));
        if (delegate != null) {
            delegate.onCsosLoaded(csos);
            delegate.onCsosChanged(csos);
        }
    }

    /** Search terms are marked when the page is (re)loaded. */
    public void highlightSearch(String query, boolean caseSensitive, boolean wholeWord) {
        // The pattern is put into the rewrite options, so marks appear only through a reload. If
        // no page is ready yet, the next load picks the pattern up.
        searchPattern = query;
        searchCaseSensitive = caseSensitive;
        searchWholeWord = wholeWord;
        if (readerReady) {
            reload();
        }
    }

    public void scrollToFragment(String fragmentId) {
        // Each scroll started from here turns the header adjustment back on.
        adjustScrollForHeader = true;
        callReader("scroll_to_fragment", fragmentId);
    }

    public void scrollToHighlight(String highlightId) {
        adjustScrollForHeader = true;
        callReader("scroll_to_highlight", highlightId);
    }

    public void refresh() {
        // Does nothing until an exhibit has been loaded, since only loadExhibit sets pageUrl.
        if (pageUrl != null) {
            reload();
        }
    }

    public void refreshHighlights() {
        callReader("refresh_highlights");
    }

    public void refreshNotations() {
        callReader("refresh_notations");
    }

    public void refreshLayout() {
        requestLayout();
        callReader("refresh_layout");
    }

    public void requestContentHeight(final HeightCallback callback) {
        // The page reports CSS pixels, so the value is scaled by density: 1200 at density 2 gives
        // 2400.
        evaluateJavascript("document.body ? document.body.scrollHeight : 0", value -> {
            int height;
            try {
                height = (int) (Float.parseFloat(value) * getResources().getDisplayMetrics().density);
            } catch (NumberFormatException e) {
                // A non-numeric reply, such as "null", falls back to the WebView's own content
                // height.
                height = (int) (getContentHeight() * getResources().getDisplayMetrics().density);
            }
            // The minimum is unset at -1, and then leaves any height of zero or more unchanged.
            callback.onHeight(Math.max(height, s9MinimumHeight));
        });
    }

    public boolean isReaderReady() {
        return readerReady;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getExhibitId() {
        return exhibitId;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Each limit applies only when positive. The maximum is checked second, so a maximum below
        // the minimum wins: min 500 and max 300 give 300.
        if (s9MinimumHeight > 0 && height < s9MinimumHeight) {
            height = s9MinimumHeight;
        }
        if (s9MaximumHeight > 0 && height > s9MaximumHeight) {
            height = s9MaximumHeight;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hooks are asked in order, and the first true skips the rest and bypasses the
        // WebView's own handling.
        if (delegate != null && (delegate.dispatchContentTouch(event, this) || delegate.onWebViewTouch(event, this)
                || delegate.onReaderTouch(event, this) || delegate.onLayerTouch(event, this)
                || delegate.onPoptipWebViewTouch(event, this))) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    // endregion

    // region selection, notes and highlights

    public void setActionMode(ActionMode mode) {
        actionMode = mode;
        // A selection counts as active exactly while an action mode is held.
        selectionActive = mode != null;
    }

    public boolean hasSelection() {
        return selectionActive;
    }

    public boolean hasHighlight() {
        return highlightCount > 0;
    }

    public CharSequence getHighLightTitle() {
        return getResources().getString(hasHighlight() ? R.string.menu_remove_highlight : R.string.menu_add_highlight);
    }

    public CharSequence getNoteTitle() {
        return getResources().getString(noteCount > 0 ? R.string.menu_edit_note : R.string.menu_add_note);
    }

    /** Handles the highlight menu of the selection's action mode. */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_add_highlight) {
            // A single item toggles: it removes the highlight when the selection already has one.
            callReader(hasHighlight() ? "remove_highlight" : "add_highlight");
        } else if (id == R.id.menu_add_note) {
            // Set before the call so that saveNote, when the page stores the new note, opens the
            // editor.
            creatingNote = true;
            callReader("add_note");
        } else if (id == R.id.menu_copy) {
            callReader("copy_selection");
        } else if (id == R.id.menu_search) {
            callReader("search_selection");
        } else if (id == R.id.menu_feedBack) {
            callReader("feedback_selection");
        } else {
            return false;
        }
        // Every handled item closes the action mode; unknown items return false and leave it open.
        mode.finish();
        return true;
    }

    public void clearSelection() {
        selectionActive = false;
        callReader("clear_selection");
    }

    public void deleteHighlight(boolean animated) {
        // Acts on the notation last set by focusNotation or openToolbar, or on null if neither has
        // run.
        callReader("delete_highlight", selectedNotationId, animated);
    }

    public void setCreatingNote(boolean creating) {
        creatingNote = creating;
    }

    public void focusNotation(String notationId) {
        selectedNotationId = notationId;
        callReader("focus_notation", notationId);
    }

    /** A highlight was tapped: shows the selection menu over it. */
    public void openToolbar(String highlightId, float x, float y, float minY, float maxY) {
        // The tapped highlight becomes the target of deleteHighlight.
        selectedNotationId = highlightId;
        selectionActive = true;
        Context context = getContext();
        // Only a WebReaderActivity host shows the menu, which gets the highlight's top and its
        // height, maxY minus minY.
        if (context instanceof WebReaderActivity) {
            // Page (CSS) pixels: the highlight menu scales them by the reader's zoom.
            ((WebReaderActivity) context).setCurrentWebView(this);
            ((WebReaderActivity) context).showSelectionMenu((int) x, (int) minY, 0, (int) (maxY - minY), 0);
        }
    }

    public void closeSelectionMenu() {
        selectionActive = false;
        // Dropping the reference after finishing makes a later invalidateToolbar do nothing.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public void invalidateToolbar() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    public void updateToolbar(int minX, int maxX, int minY, int maxY) {
        float density = getResources().getDisplayMetrics().density;
        // reader.js gives CSS pixels, scaled here by density so selectionRect is in device pixels:
        // 100 at density 3 is 300.
        selectionRect.set((int) (minX * density), (int) (minY * density), (int) (maxX * density), (int) (maxY * density));
        // A box with no width and no height ends the selection.
        selectionActive = maxX > minX || maxY > minY;
        invalidateToolbar();
    }

    public void updateSelectionMenu(int highlightCount, int noteCount) {
        this.highlightCount = highlightCount;
        // Refreshes the menu so its titles switch between add and remove, or add and edit.
        this.noteCount = noteCount;
        invalidateToolbar();
    }

    /** A note or highlight made in the page is stored (and synced by the NotationSyncer). */
    public void saveNote(String noteJson, float x, float minY, float maxY) {
        Notation note = new Gson().fromJson(noteJson, Notation.class);
        if (note == null) {
            return;
        }
        // Ids the page leaves out are filled from the current exhibit and the activity's bundle
        // history.
        if (note.exhibitId == null) {
            note.exhibitId = exhibitId;
        }
        Context context = getContext();
        if (note.bundleHistoryId == null && context instanceof AbstractExhibitActivity) {
            note.bundleHistoryId = ((AbstractExhibitActivity) context).getBundleHistoryId();
        }
        AppContainer.getInstance().getNotationStore().saveNotation(note);
        // Only a note started from the menu opens the editor, and highlights saved any other way
        // are just stored. The editor is given the selection's top and its height, maxY minus
        // minY.
        if (creatingNote && context instanceof ReaderOverlay) {
            creatingNote = false;
            ((ReaderOverlay) context).showNotation(note, this, x, minY, maxY - minY, maxY, getWidth());
        }
    }

    public void removeNote(String clientId) {
        AppContainer.getInstance().getNotationStore().markInactive(clientId);
    }

    public void setClipboardText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** The page's rating widget: the rating goes to analytics. */
    public void sendFeedbackData(String rating, String feedback, double isbn, String guid, double siteId) {
        Bundle params = new Bundle();
        params.putString("rating", rating);
        params.putString("feedback", feedback);
        params.putDouble("isbn", isbn);
        params.putString("guid", guid);
        params.putDouble("site_id", siteId);
        params.putString("exhibit_id", exhibitId);
        // Logged as a content_rating event with the current exhibit id added.
        DalnotixApplication.getInstance(getContext()).logFirebaseEventWithParams(new kotlin.Pair<>("content_rating", params));
    }

    // endregion
}
