/*
 * Renders captions and figure captions as HTML pages in a reader web view. Static builders wrap
 * formatted spans in a shared head, and the load methods pass the page to loadDataWithBaseURL with
 * baseUrl, which setupBaseDir sets. Before a caption is built, inlineImages swaps each img tag
 * whose src names an HTML file under the base directory for that file's contents. It reads the
 * file through the hosting activity. The regex patterns are compiled once in the constructor and
 * reused on every call.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.dalnotix.android.BaseExhibitActivity;
import com.dalnotix.android.s9ml.object.VideoFigure;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import app.bundle.sync.BundleFile;
import app.library.util.TextFormatter;

import app.core.base.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView for rendering basic captions.
 */
public class CaptionWebView extends ReaderWebView {
    public static final String LOG_TAG = CaptionWebView.class.getSimpleName();

    public Pattern imagePattern;
    public Pattern srcPattern;

    public String baseUrl;

    public CaptionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        compilePatterns();
    }

    /**
     * Shared head for both builders: the font and caption stylesheets plus the reader script, all
     * loaded through the custom asset scheme.
     */
    public static void appendHead(StringBuilder sb) {
        sb.append("<head>");
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"x-s9-android-asset:///fonts/fonts.css\">");
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"x-s9-android-asset:///css/caption.css\">");
        sb.append("<style type=\"text/css\">* { -webkit-user-select: none; }</style>"); // disable default copy/paste
        sb.append("<script type=\"text/javascript\" src=\"x-s9-android-asset:///readerjs/reader.js\"></script>");
        sb.append("</head>");
    }

    /**
     * Target and href fill the designation span in that order. When captionSubcaption is null, an
     * extra line break is added after the designation span.
     */
    public static String buildCaptionHtml(String captionTitle, String captionTarget, String captionHref, String caption,
            String captionCite, String captionSubcaption) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        appendHead(sb);

        String designationEnumeration = TextFormatter.format("<span class=\"designationEnumeration\">%s %s</span>",
                captionTarget, captionHref);
        String titleDescription = TextFormatter.format("<span class=\"title\">%s</span> <span class=\"caption\">| %s</span>", captionTitle,
                caption);
        String body = TextFormatter.format("<span class=\"subcaption\">%s</span> <br /> "
                        + "%s %s <br /> <span class=\"cite\">%s</span>", captionSubcaption,
                designationEnumeration + (captionSubcaption == null ? "<br />" : ""),
                titleDescription, captionCite);

        sb.append("<body>").append(body).append("</body>");
        sb.append("</html>");

        return sb.toString();
    }

    /**
     * Same layout as a caption without the subcaption line, with every field taken from the
     * figure. The figure caption is not passed through inlineImages.
     */
    public static String buildFigureHtml(VideoFigure figure) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        appendHead(sb);

        String designationEnumeration = TextFormatter.format("<span class=\"designationEnumeration\">%s %s</span>",
                figure.designation, figure.enumeration);
        String titleDescription = TextFormatter.format("<span class=\"title\">%s</span> <span class=\"caption\">| %s</span>", figure.title,
                figure.caption);
        String body = TextFormatter.format("%s <br /> %s <br /> <span class=\"cite\">%s</span>", designationEnumeration, titleDescription,
                figure.cite);

        sb.append("<body>").append(body).append("</body>");
        sb.append("</html>");

        return sb.toString();
    }

    /**
     * Both caption and subcaption go through inlineImages before the page is built. baseUrl serves
     * as page base and history URL, so relative links resolve against the bundle directory.
     */
    public void loadCaption(String captionTitle, String captionTarget, String captionHref, String caption,
            String captionCite, String captionSubcaption) {
        loadDataWithBaseURL(baseUrl, buildCaptionHtml(captionTitle, captionTarget, captionHref, inlineImages(caption),
                captionCite, inlineImages(captionSubcaption)), "text/html", "UTF-8", baseUrl);
    }

    /**
     * Null or empty input is returned unchanged. A matched tag is replaced only when substitution
     * was read; otherwise lastIndex stays put and the tag is copied with the next chunk. Example:
     * baseUrl file:/book/ and src="note.html" give /book/note.html. That file is inlined if it
     * lies under /book/, exists in the bundle and is not a directory.
     */
    public final String inlineImages(String html) {
        if (!TextUtils.isEmpty(html)) {
            StringBuilder sb = new StringBuilder();

            Matcher m = imagePattern.matcher(html);
            int lastIndex = 0;
            while (m.find()) {
                // substitute mediaobjects with html pulled out of the relative file
                String substitution = null;

                // attempt to pull src out of the mediaobject tag
                String mediaObject = m.group(1);
                // Searches only the attribute text captured between img and the closing slash.
                Matcher srcMatcher = srcPattern.matcher(mediaObject);

                if (srcMatcher.find()) {
                    String src = srcMatcher.group(1);

                    // Use the base url (page location within the filesystem) to resolve the relative url
                    URI baseUri = URI.create(baseUrl);
                    String path = baseUri.getPath() + src;
                    File file = new File(path);
                    BundleFile bundleFile = new BundleFile(file);

                    if (isWithinDirectory(new File(baseUri.getPath()), file) && bundleFile.hasFile()
                            && !file.isDirectory()) {
                        // get an input stream from the base activity
                        Context context = getContext();
                        BaseExhibitActivity baseActivity = null;
                        if (context instanceof BaseExhibitActivity) {
                            baseActivity = (BaseExhibitActivity) context;
                        } else {
                            // Reached only when a matching bundled file exists and the view's
                            // context is not a BaseExhibitActivity.
                            throw new AssertionError("Not attached to a valid base activity");
                        }

                        InputStream input = baseActivity.openStream(bundleFile);
                        if (input != null) {
                            // read HTML out of relative file
                            try {
                                // A read failure is logged and leaves substitution null, so the
                                // tag is kept. The stream is closed either way.
                                byte[] data = StreamUtils.readBytes(input);
                                substitution = new String(data, "UTF-8");
                            } catch (IOException e) {
                                Log.w(LOG_TAG, null, e);
                            } finally {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    Log.w(LOG_TAG, null, e);
                                }
                            }
                        }
                    }
                }

                // if we found data for substitution mediaobject, replace it
                if (substitution != null) {
                    // append all portions of html up until the mediaobject
                    sb.append(html.substring(lastIndex, m.start()));

                    // append the substitution html (inside html already), then update pointers
                    sb.append(substitution);
                    lastIndex = m.end();
                }
            }
            // Copies the text after the last replaced tag, or the whole input when nothing was
            // replaced.
            sb.append(html.substring(lastIndex, html.length()));

            html = sb.toString();
        }
        return html;
    }

    /**
     * Compares canonical paths, so dot segments are resolved first. Appending the separator keeps
     * a sibling such as /book2 from matching base /book. Any IOException counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            Log.w(LOG_TAG, null, e);
            return false;
        }
    }

    public void loadFigure(VideoFigure figure) {
        loadDataWithBaseURL(baseUrl, buildFigureHtml(figure), "text/html", "UTF-8", baseUrl);
    }

    /**
     * The image pattern matches a self-closing img tag and captures its attributes. The src
     * pattern captures a quoted value ending in html, case-insensitively.
     */
    public final void compilePatterns() {
        imagePattern = Pattern.compile("(?i)<img([^>]+)/>");
        srcPattern = Pattern.compile("\\s*(?i)src\\s*=\\s*\"(([^\"]*.html))\"");
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Falls back to the app cache directory if the URL conversion fails. If that also fails,
     * baseUrl keeps its previous value.
     */
    public void setupBaseDir(File baseDir) {
        // convert to url. if it fails, just default to root of cache
        try {
            URL baseUrl = baseDir.toURI().toURL();
            this.baseUrl = baseUrl.toString();
        } catch (MalformedURLException e) {
            try {
                URL baseUrl = getContext().getCacheDir().toURI().toURL();
                this.baseUrl = baseUrl.toString();
            } catch (MalformedURLException e1) {}
        }
    }
}
