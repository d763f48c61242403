/*
 * Prepares stored HTML pages for display in a WebView. rewriteHtml reads the whole stream and
 * swaps "</head>" for a block of viewport, stylesheet and script tags chosen by RewriteOptions. It
 * then either highlights search hits in the body through highlightSearchTerms, or strips sandbox
 * attributes from iframes. highlightSearchTerms re-serialises the markup with a relaxed pull
 * parser, escaping all text with escapeXml and wrapping hits in mark tags through highlightWords
 * (stemmed, word by word) or highlightMatches (raw regex hits). The class also opens possibly
 * encrypted bundle files and resolves an exhibit's content file URI from its .s9ml manifest.
 */
package com.dalnotix.android.utils;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Xml;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.s9ml.FilenameEmitter;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.Parsers;

import com.google.gson.Gson;
import app.bundle.sync.BundleFile;
import app.bundle.sync.AesUtil;
import app.library.util.SearchStemmer;
import app.cso.store.CsoMaps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtmlUtils {

    public static final String LOG_TAG = HtmlUtils.class.getSimpleName();

    /**
     * Opening tag placed before each highlighted hit. The highlight methods close it with a
     * literal "</mark>". The bold variant adds one more class and is chosen when boldHighlight is
     * set.
     */
    public static final String HIGHLIGHT_MARK = String.format("<mark class=\"%s\">", "s9-searchterm s9-visible");

    public static final String HIGHLIGHT_MARK_BOLD = String.format("<mark class=\"%s\">", "s9-searchterm s9-visible s9-boldtext");

    /**
     * A link span drawn without an underline. Its constructor passes a null URL, so an instance
     * carries no link target of its own.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The super call turns underlining on for links, so it has to be switched off after
            // that call.
            ds.setUnderlineText(false);
        }


        protected URLSpanNoUnderline() {
            super((String) null);
        }
    }

    /**
     * Rewrites HTML content, injecting head fragments for configured resources specified.
     * Runtime assertion is thrown if no params are given.
     */
    public static byte[] rewriteHtml(final InputStream htmlInputStream,
                                     final RewriteOptions params,
                                     final Locale locale,
                                     final boolean plainText) throws IOException {
        if (params == null) {
            // Invalid execution path, indicating a coder error. Fail.
            throw new AssertionError("HTML rewrite parameter must not be null");
        }

        // The whole document is held in memory, read in 32 KB chunks. The stream is closed here,
        // so callers must not reuse it.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Allocate space to hold 32k of data
        final int bufferSize = 1024 * 32;
        byte[] data = new byte[bufferSize];

        int count;
        while ((count = htmlInputStream.read(data)) != -1) {
            buffer.write(data, 0, count);
        }
        // finally close input stream
        htmlInputStream.close();

        double fontSizeMod = 1.1;       // default font size modifier

        StringBuilder sb = new StringBuilder();
        // set viewport size
        sb.append("<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");

        if (params.includeFonts) {
            // Add the font-face style
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"x-s9-android-asset:///fonts/fonts.css\" />");
        }
        // style the reader
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"x-s9-android-asset:///readerjs/reader.css\" />");

        // With highlightScripts, the highlight stylesheet and the Margin and Highlighter scripts
        // are loaded. Without it, text selection is disabled for every element, and the textarea
        // and input rule added later turns it back on for those fields.
        if (params.highlightScripts) {
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"x-s9-android-asset:///css/highlight.css\" />");
        } else {
            // disable text selection
            sb.append("<style type=\"text/css\">* { -webkit-user-select: none; }</style>");
        }


        // Sync groups are serialised with the CsoMaps Gson schema. A null group or null entry list
        // stays "[]", so the page script always receives arrays.
        Gson json = CsoMaps.buildSchema();

        String syncObjectListJson = "[]";
        String syncGlobalListJson = "[]";

        CsoMaps.CsoGroups groups = params.syncState;

        if (groups != null) {
            if (groups.objectEntries != null) {
                syncObjectListJson = json.toJson(groups.objectEntries);
            }

            if (groups.rootEntries != null) {
                syncGlobalListJson = json.toJson(groups.rootEntries);
            }
        }

        // Add fontSize modifier and sync state
        sb.append("<script type=\"text/javascript\">window.SystemConfig = {");
        if (params != null) {
            // Replaces the 1.1 default, which RewriteOptions also uses as its own default.
            fontSizeMod = params.fontSizeMultiplier;
        }

        // With default options and no sync state, this emits window.SystemConfig =
        // {fontSizeMultiplier:"1.1",sync:[],syncGlobal:[]}, with the multiplier quoted as a
        // string.
        sb.append("fontSizeMultiplier:\"").append(fontSizeMod).append("\"").append(",");
        sb.append("sync:").append(syncObjectListJson).append(",");
        sb.append("syncGlobal:").append(syncGlobalListJson);
        sb.append("};</script>");


        if (params.includeAudio) {
            // Style audio tags
            sb.append("<script type=\"text/javascript\" src=\"x-s9-android-asset:///audio/audio.js\"></script>");
        }

        if (params.highlightScripts) {
            sb.append("<script type=\"text/javascript\" src=\"x-s9-android-asset:///notes_and_highlights/Margin.js\"></script>");
            sb.append("<script type=\"text/javascript\" src=\"x-s9-android-asset:///notes_and_highlights/Highlighter.js\"></script>");
        }

        // Add the base script (reader.js):
        sb.append("<script type=\"text/javascript\" src=\"x-s9-android-asset:///readerjs/reader.js\"></script>");

        // When the page loads, it asks the native bridge for should_show_page_number and passes
        // the parsed answer to System.androidTrigger under 'page_numbers'.
        sb.append("<script type=\"text/javascript\">window.addEventListener('load', function() { var pn = JSON.parse(s9android.performNativeMethod(JSON.stringify({ method: 'should_show_page_number', arguments: [] }))); System.androidTrigger('-1', 'page_numbers', pn); });</script>");

        sb.append("<style type=\"text/css\">html { text-rendering:auto; }</style>");

        if (params.hardwareAcceleration) {
            // A 3D transform puts the page on its own compositing layer.
            sb.append("<style type=\"text/css\">html { -webkit-transform: translate3d(0,0,0) !important; }</style>");
        }
                
        // Allow text to be selectable inside the textareas and inputs
        sb.append("<style type=\"text/css\">textarea, input { -webkit-user-select: text; }</style>");

        // Both the custom script URL and the inline script are inserted verbatim, without
        // escaping.
        if (params.customScriptUrl != null) {
            sb.append("<script src=\"").append(params.customScriptUrl).append("\"></script>");
        }

        if (params.customScript != null) {
            sb.append("<script>").append(params.customScript).append("</script>");
        }

        // Inject the head fields
        sb.append("</head>");

        // The fragment ends with "</head>", so the replace below keeps the closing tag. For
        // example, "<head><title>x</title></head>" becomes "<head><title>x</title><meta
        // …/>…</head>". Every "</head>" is replaced, and HTML without one gets nothing injected.
        String rewrittenHead = sb.toString();
        // Rewrite the head element
        String rewritten = new String(buffer.toByteArray(), "UTF-8").replace("</head>", rewrittenHead);

        // The greedy body pattern spans from the first "<body" to the last "</body>". The
        // replacement is quoted so that "$" or "\" in page text is not read as a group reference.
        // In this branch, iframe sandbox attributes are dropped by the parser in
        // highlightSearchTerms instead.
        if (params.searchPattern != null) {
            // search highlight required - parse body
            Matcher m = Pattern.compile("<body.*?>.*</body>", Pattern.MULTILINE | Pattern.DOTALL).matcher(rewritten);

            // Replace the <body> element with its highlighted version
            StringBuffer matches = new StringBuffer();
            if (m.find()) {
                String bodyContent = m.group(0);
                String highlighted = highlightSearchTerms(bodyContent, params.searchPattern, locale, plainText, params.boldHighlight);
                m.appendReplacement(matches, Matcher.quoteReplacement(highlighted));
            }

            // If no body element was found, appendTail copies the whole string, leaving the page
            // unhighlighted.
            m.appendTail(matches);
            rewritten = matches.toString();
        } else {
            // Remove sandbox attributes from iframes
            Matcher m = Pattern.compile("(<iframe.*?)(\\ssandbox=\".*?\")(.*?>)", Pattern.MULTILINE | Pattern.DOTALL).matcher(rewritten);
            // Group 1 keeps the tag up to the attribute and group 3 keeps the rest. For example,
            // <iframe src="a" sandbox="allow-scripts"> becomes <iframe src="a">.
            if (m.find()) {
                StringBuffer matches = new StringBuffer();
                m.appendReplacement(matches, "$1$3");
                while (m.find())
                    m.appendReplacement(matches, "$1$3");

                m.appendTail(matches);
                rewritten = matches.toString();
            }
        }

        // convert back to bytes
        return rewritten.getBytes("UTF-8");
    }

    /**
     * Uses default options apart from fonts and the script URL, with the default locale and
     * word-based highlighting.
     */
    public static byte[] rewriteHtmlWithOptions(final InputStream inputStream, final boolean includeFonts, final String customUrl) throws IOException {
        RewriteOptions options = new RewriteOptions();
        options.includeFonts = includeFonts;
        options.customScriptUrl = customUrl;
        return rewriteHtml(inputStream, options, Locale.getDefault(), false);
    }

    /**
     * Settings read by rewriteHtml. searchPattern is a regular expression, and leaving it null
     * skips highlighting.
     */
    public static class RewriteOptions {
        public boolean includeFonts = true;
        public boolean highlightScripts = false;
        public boolean hardwareAcceleration;
        public double fontSizeMultiplier = 1.1;
        public String searchPattern;
        public boolean boldHighlight;
        public String customScriptUrl;
        public String customScript;
        public boolean includeAudio = false;
        public CsoMaps.CsoGroups syncState;
    }

    /**
     * Escapes XML special characters; can be used instead of e.g. apache-commons
     * @param html html source
     * @return xml/html escaped result to embed as unicode text
     */
    public static String escapeXml(String html) {
        // "&" is replaced first so entities made by later steps are not escaped again: "<" becomes
        // "&lt;", not "&amp;lt;". These characters have no special regex meaning, so replaceAll
        // treats them literally.
        return html
                .replaceAll("&", "&amp;")
                .replaceAll("'", "&apos;")
                .replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;");
    }

    /**
     * Called when the stored key cannot be decrypted or fails verification against the file.
     */
    public interface ErrorCallback {
        void onError();
    }

    /**
     * Returns null after recording a Crashlytics exception when the file is absent. Unencrypted
     * files open as a plain stream, and encrypted ones open decrypted only when the key both
     * decrypts and verifies. The caller owns and closes the returned stream.
     */
    public static InputStream openEncryptedFile(BundleFile file, String encKey, String iv, ErrorCallback errorCallback) {
        if (!file.hasFile()) {
            File requested = file.getFile();
            String path = requested != null ? requested.getAbsolutePath() : "<null>";
            Exception ex = new Exception("Missing file: " + path);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }

        if (!file.isEncrypted()) {
            return file.openPlain();
        }

        // Attempt to decrypt the secret key:
        byte[] key = AesUtil.decrypt(iv, encKey);
        // A null result means the encrypted key could not be decrypted with the given IV.
        if (key == null) {
            if (errorCallback != null) {
                errorCallback.onError();
            }
        } else if (!file.verifyKey(key)) {
            // Key verification failed. Key data invalid or decryption failed.
            if (errorCallback != null) {
                errorCallback.onError();
            }
        } else {
            // Either caught exception falls through to the final null, and errorCallback is not
            // invoked.
            try {
                // Key checks out - good to go.
                return file.openDecrypted(key);
            } catch (InvalidKeyException ex) {
                // key already verified, should never get here
            } catch (InvalidAlgorithmParameterException ex2) {
                // key already verified, should never get here
            }
        }

        return null;
    }

    /**
     * currentFilePath names a directory under rootDirectory whose manifest shares its name. For
     * root /data/b and path "ex/ex1", it reads /data/b/ex/ex1/ex1.s9ml. It returns a file URI for
     * the file name the emitter reports, "" when none is reported, and throws
     * FileNotFoundException when the manifest is absent.
     */
    public static String findExhibitFileUri(final File rootDirectory, final String currentFilePath) throws IOException, XmlPullParserException {
        String currentFileUri = "";
        final File currentDirectory = new File(rootDirectory, currentFilePath);
        final File manifest = new File(currentDirectory, currentDirectory.getName() + ".s9ml");
        if (!manifest.exists()) {
            throw new FileNotFoundException("Exhibit file not found");
        }
        Parser parser = Parsers.readingParser();
        FilenameEmitter emitter = new FilenameEmitter();
        parser.parseXml(manifest, emitter);
        String filename = emitter.getFilename();
        if (filename!=null){
            File content = new File(currentDirectory, filename);
            currentFileUri = Uri.fromFile(content).toString();
        }
        return  currentFileUri;
    }

    /**
     * Walks the text node's word boundaries, joining "$" with the digits after it and joining
     * hyphenated words. Segments that start with a letter are stemmed before the pattern must
     * match them whole. done marks how far the original text has been copied, so text between hits
     * is escaped exactly once.
     */
    public static StringBuilder highlightWords(StringBuilder buffer,
                                               XmlPullParser xpp,
                                               Pattern pattern,
                                               Locale locale,
                                               String highlightMark) {
        String text = xpp.getText();

        int done = 0;
        int text_length = text.length();
        BreakIterator b = BreakIterator.getWordInstance(locale);
        b.setText(text);
        int start = b.first();

        // lastWordChar holds the first character of the segment that begins at start. '\0' stands
        // in when start is at or past the end of the text.
        char lastWordChar = start < text_length ? text.charAt(start) : '\0';

        int end = b.next();

        for (; end != BreakIterator.DONE; end = b.next()) {
            char lastmidChar = end < text_length ? text.charAt(end) : '\0';
            // A skipped boundary leaves start and lastWordChar unchanged, so the segment grows. In
            // "$25", the break after "$" is skipped and the candidate becomes "$25".
            if (lastWordChar == '$') {
                // Keep a '$' together with the digits that follow it
                if (Character.isDigit(lastmidChar))
                    continue;
            }
            else if (lastmidChar == '-' && Character.isLetterOrDigit(lastWordChar)) {
                // Keep hyphenated words together
                char nextChar = end+1 < text_length ? text.charAt(end+1) : '\0';
                // In "well-known", the break at 4 sees '-' followed by 'k', so b.next() steps past
                // the hyphen. The loop's next() then reaches 10, and the word becomes
                // "well-known".
                if (Character.isLetterOrDigit(nextChar)) {
                    b.next();
                    continue;
                }
            }

            // Whitespace segments are never tested. Punctuation and digit segments are matched
            // without stemming.
            if (!Character.isWhitespace(lastWordChar)) {
                String word = text.substring(start, end);
                String candidate = word;

                if (Character.isLetter(lastWordChar)) {
                    // Match the pattern against the rendered version of the word
                    candidate = SearchStemmer.stem(word);
                }

                Matcher foo = pattern.matcher(candidate);

                // matches() needs the pattern to cover the whole candidate, compared
                // case-insensitively. The original word, not its stem, is written inside the mark.
                if (foo.matches()) {
                    buffer.append(escapeXml(text.substring(done, start)));
                    buffer.append(highlightMark);
                    buffer.append(escapeXml(word));
                    buffer.append("</mark>");
                    done = end;
                }
            }

            lastWordChar = lastmidChar;
            start = end;
        }

        // Copies the escaped text after the last hit, or all of it when nothing matched.
        buffer.append(escapeXml(text.substring(done, text.length())));

        return buffer;
    }

    /**
     * Marks every non-overlapping, case-sensitive regex hit in the text node. For text "a<b cat"
     * and pattern "cat", it appends "a&lt;b " followed by the mark tag, "cat" and "</mark>".
     */
    public static StringBuilder highlightMatches(StringBuilder buffer,
                                               XmlPullParser xpp,
                                               Pattern searchPattern,
                                               String highlightMark) {
        String text = xpp.getText();
        Matcher m = searchPattern.matcher(text);
        int last = 0;
        while (m.find()) {
            buffer.append(escapeXml(text.substring(last, m.start())));
            buffer.append(highlightMark).append(escapeXml(m.group())).append("</mark>");
            last = m.end();
        }

        buffer.append(escapeXml(text.substring(last)));
        return buffer;
    }

    /**
     * Any exception, such as an invalid pattern or unparseable markup, is logged, and the content
     * is returned unchanged. rgx, case-insensitive, serves word mode, and exactRgx,
     * case-sensitive, serves plain-text mode.
     */
    public static String highlightSearchTerms(String content, String pattern, Locale locale, boolean plainText, boolean boldText) {
        try {
            Pattern rgx = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            Pattern exactRgx = Pattern.compile(pattern);
            StringBuilder sb = new StringBuilder();

            final StringReader contentStringReader = new StringReader(content);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);
            // Relaxed mode lets Android's parser accept HTML that is not well-formed XML.
            factory.setFeature(Xml.FEATURE_RELAXED, true);
            final XmlPullParser parser = factory.newPullParser();
            // With namespace processing off, prefixed tag and attribute names keep their prefixes
            // as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(contentStringReader);

            String highlightMark = boldText ? HIGHLIGHT_MARK_BOLD : HIGHLIGHT_MARK;
            int eventType;
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Every element is written as an explicit start tag. An empty-element tag
                        // is reported as a start tag plus an end tag, so <br/> comes out as
                        // <br></br>. Attribute values are escaped again on output.
                        String name = parser.getName();
                        boolean isIFrame = name.equals("iframe");
                        int attributes = parser.getAttributeCount();
                        sb.append("<").append(name);
                        if (attributes > 0) {
                            // Write out the attribute names and escaped values
                            sb.append(" ");
                            for (int i = 0; i < attributes; i++) {
                                String localName = parser.getAttributeName(i);
                                // Sandbox attributes on iframes are dropped here, because the
                                // regex removal in rewriteHtml only runs when there is no search
                                // pattern.
                                if (isIFrame && localName.equals("sandbox")) {
                                    // Drop sandbox attributes from iframes
                                    continue;
                                }
                                sb.append(localName).append("=\"")
                                        .append(escapeXml(parser.getAttributeValue(i)))
                                        .append("\"");
                                if (i + 1 < attributes) {
                                    sb.append(" ");
                                }
                            }
                        }
                        sb.append(">");
                        break;
                    case XmlPullParser.END_TAG:
                        sb.append("</" + parser.getName() + ">");
                        break;
                    // next() reports only these event types, so comments and processing
                    // instructions are not written to the output. Entity references arrive already
                    // merged into the text.
                    case XmlPullParser.TEXT:
                        if (plainText)
                            highlightMatches(sb, parser, exactRgx, highlightMark);
                        else
                            highlightWords(sb, parser, rgx, locale, highlightMark);

                        break;
                }
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error highlighting search term", e);
        }
        return content;
    }
}
