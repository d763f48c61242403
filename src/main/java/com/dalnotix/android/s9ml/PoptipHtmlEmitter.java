package com.dalnotix.android.s9ml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Converts a poptip XML into HTML for display by a WebView.
 * Usage:
 *      String html = PoptipHtmlEmitter.convertPartialPoptipToHtml(xmlStr);
 */
public class PoptipHtmlEmitter implements Emitter{

    /**
     * Generates HTML for poptip xml string.  The xml string can be
     * any subset of a poptip (i.e., items like text, items with just
     * links, etc).
     * @param partialPoptip the poptip XML fragment
     * @return a valid html string, or null if an exception occured
     */
    public static String convertPartialPoptipToHtml(String partialPoptip) {
        // Wrap the string in <poptip></poptip> tags so it parses.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version='1.0' encoding='" + UTF_8_ENCODING + "' ?>")
                     .append("<poptip>")
                     .append(partialPoptip)
                     .append("</poptip>");

        // Encode the document as UTF-8 bytes for the parser
        byte[] xmlBytes;
        try {
            xmlBytes = stringBuilder.toString().getBytes(UTF_8_ENCODING);
        } catch (UnsupportedEncodingException e1) {
            throw new AssertionError(e1);
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlBytes);

        PoptipHtmlEmitter emitter = new PoptipHtmlEmitter();
        Parser parser = Parsers.poptipParser();
        try {
            parser.parseXml(stream, emitter);
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        return emitter.getHtml();
    }

    public static final String UTF_8_ENCODING = "UTF-8";
    public StringBuilder mStringBuilder;
    public PoptipHtmlEmitter() {
        mStringBuilder = new StringBuilder();
    }

    @Override
    public void addAttribute(String key, String value) {
        // Both link items use an href+title attribute pair, so they can
        // just be read out when adding to HTML.
    }

    @Override
    public void addOneOrMoreChildren(String tag, Emitter emitter) {
        if (!(emitter instanceof ReflectionObjectEmitter)) {
            throw new AssertionError("Type error");
        }

        Object childObject = ((ReflectionObjectEmitter)emitter).getObject();
        if (!(childObject instanceof HtmlElement)) {
            throw new AssertionError("Type error");
        }

        ((HtmlElement)childObject).addToHtml(mStringBuilder);
    }

    @Override
    public void addSingleChild(String tag, Emitter emitter) {
        // No singular children.
    }

    @Override
    public void appendText(String tag, String text) {
        if (tag.equals("title")) {
            mStringBuilder.insert(0, "<header>" + text + "</header>");
        } else if (tag.equals("text") || tag.equals("linkgroup")) {
            if (tag.equals("text")) {
                // allow the img to be scaled using an emulation of the height and
                // width attributes that Android WebViews ignore
                Matcher heightMatcher = Pattern.compile("(<img.*?)(\\sheight=\"(.*?)em\")(.*?>)",
                                                        Pattern.MULTILINE | Pattern.DOTALL)
                                               .matcher(text);
                if (heightMatcher.find()) {
                    StringBuffer heightSB = new StringBuffer();
                    heightMatcher.appendReplacement(heightSB, "$1 style=\"height:$3em;\"$4");
                    while (heightMatcher.find()) {
                        heightMatcher.appendReplacement(heightSB, "$1 style=\"height:$3em;\"$4");
                    }
                    heightMatcher.appendTail(heightSB);
                    text = heightSB.toString();
                }

                Matcher widthMatcher = Pattern.compile("(<img.*?)(\\swidth=\"(.*?)em\")(.*?>)",
                                                       Pattern.MULTILINE | Pattern.DOTALL)
                                              .matcher(text);
                if (widthMatcher.find()) {
                    StringBuffer widthSB = new StringBuffer();
                    widthMatcher.appendReplacement(widthSB, "$1 style=\"width:$3em;\"$4");
                    while (widthMatcher.find()) {
                        widthMatcher.appendReplacement(widthSB, "$1 style=\"width:$3em;\"$4");
                    }
                    widthMatcher.appendTail(widthSB);
                    text = widthSB.toString();
                }

                // merge the height and width styles when an img carries both
                text = text.replaceAll("(<img[^>]*?)\\sstyle=\"([^\"]*)\"([^>]*?)\\sstyle=\"([^\"]*)\"",
                                       "$1 style=\"$2$4\"$3");
            }

            // Wrap the text in <p></p> for better rendering.
            mStringBuilder.append("<p>");
            mStringBuilder.append(text);
            mStringBuilder.append("</p>");
        }
    }

    @Override
    public void emit() {
        // Nothing to do.
    }

    /**
     * @return the text of the HTML.
     */
    public String getHtml() {
        return mStringBuilder.toString();
    }

    @Override
    public Emitter newChild(String tag) {
        if (tag.equals("img")) {
            return new ReflectionObjectEmitter(new Img());
        } else if (tag.equals("linkgroup")) {
            return new ReflectionObjectEmitter(new LinkGroup());
        } else {
            throw new AssertionError("Unsupported tag: " + tag + ", please check if the tag has slipped into the grammar");
        }
    }

    @Override
    public void passThrough(String tag) {
        // Nothing to do.
    }

    public interface HtmlElement {
        void addToHtml(StringBuilder sb);
    }

    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Corresponds to <img src="" />. */
    public static class Img implements HtmlElement {
        public String src;

        public void addToHtml(StringBuilder sb) {
            sb.append("<div class=\"image\"><img src=\"");
            sb.append(escapeHtml(this.src));
            sb.append("\"></div>");
        }
    }

    /** Corresponds to <a href="" title="" />. */
    public static class Link implements HtmlElement {
        public String href;
        public String title;

        public void addToHtml(StringBuilder sb) {
            sb.append("<a href=\"");
            sb.append(escapeHtml(this.href));
            sb.append("\">");
            if (this.title != null) {
                sb.append(escapeHtml(this.title));
            }
            sb.append("</a>");
        }
    }

    /** Corresponds to <linkgroup><link></link> ...</linkgroup>. */
    public static class LinkGroup implements HtmlElement {
        public String title;
        public Link[] links;

        @Override
        public void addToHtml(StringBuilder sb) {
            sb.append("<div class=\"linkgroup\">");
            if (title != null) {
                sb.append("<div class=\"grouptitle\">");
                sb.append(escapeHtml(title));
                sb.append("</div>");
            }

            if (links != null && links.length > 0) {
                sb.append("<ul>");
                for (Link link : links) {
                    sb.append("<li>");
                    link.addToHtml(sb);
                    sb.append("</li>");
                }
                sb.append("</ul>");
            }
            sb.append("</div>");
        }
    }
}
