/*
 * Describes a markup grammar as a tree of Tag nodes and walks a pull parser through it while
 * driving an Emitter. Each Tag lists accepted attributes, single child tags and repeated child
 * tags with their plural field names; the builder methods return the Tag for chaining. parse
 * checks the current start tag, makes a child emitter or, for pass-through tags, reuses the
 * parent's, forwards attributes, recurses into known children, skips unknown ones and calls emit
 * at the end. Text-only and raw-XML tags send their content to appendText under the tag's own
 * name.
 */
package com.dalnotix.android.s9ml;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Tag {
    /**
     * Pairs a repeated child tag with the field name its values are collected under, e.g. tag
     * "slide" under "slides".
     */
    public static class TagPluralFormPair {
        public Tag tag;
        public String pluralForm;

        public TagPluralFormPair(String pluralForm, Tag tag) {
            this.tag = tag;
            this.pluralForm = pluralForm;
        }
    }

    // Metadata
    public String mName;

    // Acceptance criteria
    public Set<String> mAcceptedAttrNames;
    /**
     * Keyed by child tag name; registering two tags with one name keeps the last.
     */
    public Map<String, Tag> mAcceptedSingleTags;
    /**
     * Keyed by the child's tag name, not by the plural form.
     */
    public Map<String, TagPluralFormPair> mAcceptedOneOrMoreTags;

    // Behavior modifications
    public boolean mIsPassThroughTag;
    /**
     * When set, only text events reach the emitter, emit is not called for this tag, and the
     * accept methods throw.
     */
    public boolean mTextOnly;
    /**
     * When set, the element's whole content is copied as XML text instead of being parsed.
     */
    public boolean mAcceptXmlAsText;

    public Tag(String name) {
        mName = name;
        mAcceptedAttrNames = new HashSet<String>();
        mAcceptedSingleTags = new HashMap<String, Tag>();
        mAcceptedOneOrMoreTags = new HashMap<String, TagPluralFormPair>();
    }

    // Basic implementation of escaping XML
    public static String escapeXml(String inputXml) {
        // "&" is replaced first so the entities added afterwards are not escaped again. For
        // example, "a<b&c" becomes "a&lt;b&amp;c".
        return inputXml.replaceAll("&", "&amp;")
                .replaceAll("'", "&apos;")
                .replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;");
    }

    /**
     * Reads the raw XML up to the end of the enclosing element and returns it
     * as a string.
     */
    public static String getInnerXml(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Depth starts at 1 because the caller is already inside the enclosing element; the
        // END_TAG that brings it to 0 belongs to that element, is not copied, and is where the
        // parser is left.
        StringBuilder xml = new StringBuilder();
        int depth = 1;
        boolean lastTagWasSelfClosed = false;
        while (depth != 0) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    ++depth;
                    StringBuilder attrs = new StringBuilder();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attrs.append(parser.getAttributeName(i) + "=\"" +
                                escapeXml(parser.getAttributeValue(i)) + "\" ");
                    }
                    // A space follows the name and each attribute, so an element with x="1" is
                    // written as <a x="1" > and an empty element as <br />.
                    xml.append("<" + parser.getName() + " " + attrs.toString());
                    // The parser still reports an END_TAG for a self-closed element; this flag
                    // keeps a second closing tag from being written.
                    lastTagWasSelfClosed = parser.isEmptyElementTag();
                    if (lastTagWasSelfClosed) {
                        xml.append("/>");
                    } else {
                        xml.append(">");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    --depth;
                    if (depth > 0 && !lastTagWasSelfClosed) {
                        xml.append("</" + parser.getName() + ">");
                    }
                    lastTagWasSelfClosed = false;
                    break;
                default:
                    // Text that begins with a newline and is all whitespace, such as indentation
                    // between tags, is dropped; other text is escaped and kept.
                    String s = escapeXml(parser.getText());
                    if (s.charAt(0) != '\n' || s.trim().length() > 0) {
                        xml.append(s);
                    }
                    break;
            }

            if (depth != 0) {
                // Not advancing after the final END_TAG leaves the parser on it for the caller's
                // loop.
                parser.next();
            }
        }
        return xml.toString();
    }

    /**
     * Must start on a START_TAG; consumes the element with all nested content and stops on its
     * matching END_TAG, so the caller's next() moves past it.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public Tag acceptAttr(String attrName) {
        if (mTextOnly) {
            throw new AssertionError("Tag is set to text-only");
        }
        mAcceptedAttrNames.add(attrName);
        return this;
    }

    public Tag acceptAttrs(String... attrNames) {
        if (mTextOnly) {
            throw new AssertionError("Tag is set to text-only");
        }
        for (String name : attrNames) {
            mAcceptedAttrNames.add(name);
        }
        return this;
    }

    public Tag acceptOne(Tag t) {
        if (mTextOnly) {
            throw new AssertionError("Tag is set to text-only");
        }
        mAcceptedSingleTags.put(t.getName(), t);
        return this;
    }

    public Tag acceptOneOrMore(String pluralForm, Tag t) {
        if (mTextOnly) {
            throw new AssertionError("Tag is set to text-only");
        }
        mAcceptedOneOrMoreTags.put(t.getName(), new TagPluralFormPair(pluralForm, t));
        return this;
    }

    /**
     * Text-only tags are also pass-through, so their text goes to the parent's emitter under this
     * tag's name, e.g. a title element fills the parent's title field.
     */
    public Tag acceptOnlyText() {
        mTextOnly = true;
        mIsPassThroughTag = true;
        return this;
    }

    /**
     * Pass-through as well, so the inner XML is stored as text in the parent's field named after
     * this tag.
     */
    public Tag acceptXmlAsText() {
        mAcceptXmlAsText = true;
        mIsPassThroughTag = true;
        return this;
    }

    // Assembles a set of all names identified by the recursive structure
    // rooted at this tag
    public void collectUniqueIdentifiers(Set<String> setOfIds, Set<Tag> tagsVisited) {
        // Recording the tag before recursing stops endless recursion when tags refer to each other
        // in a cycle, such as a tag that accepts itself.
        tagsVisited.add(this);
        setOfIds.add(mName);
        setOfIds.addAll(mAcceptedAttrNames);
        Set<Map.Entry<String, Tag>> singleItems = mAcceptedSingleTags.entrySet();
        for (Map.Entry<String, Tag> e : singleItems) {
            setOfIds.add(e.getKey());
            if (!tagsVisited.contains(e.getValue())) {
                e.getValue().collectUniqueIdentifiers(setOfIds, tagsVisited);
            }
        }
        Set<Map.Entry<String, TagPluralFormPair>> multiItems = mAcceptedOneOrMoreTags.entrySet();
        for (Map.Entry<String, TagPluralFormPair> e : multiItems) {
            TagPluralFormPair tpfp = e.getValue();
            setOfIds.add(e.getKey());
            setOfIds.add(tpfp.pluralForm);
            if (!tagsVisited.contains(tpfp.tag)) {
                tpfp.tag.collectUniqueIdentifiers(setOfIds, tagsVisited);
            }
        }
    }

    public String getName() {
        return mName;
    }

    /**
     * The parser must be on a START_TAG named mName or require throws; it ends on this element's
     * END_TAG. Returns the emitter that took the content, a new child or the given one for
     * pass-through tags, which callers compare with their own to decide whether to attach it.
     */
    public Emitter parse(XmlPullParser parser, Emitter emitter)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, mName);

        if (!mIsPassThroughTag) {
            // A normal tag gets a fresh object, whose class newChild finds from mName and the
            // parent's class.
            emitter = emitter.newChild(mName);
        } else {
            // A pass-through tag reuses the parent emitter and tells it the field name, so
            // polymorphic children nested here are resolved through AllowedTags.
            emitter.passThrough(mName);
        }

        // Only declared attributes are read; any others on the element are ignored.
        for (String name : mAcceptedAttrNames) {
            String val = parser.getAttributeValue(null, name);
            if (val != null) {
                emitter.addAttribute(name, val);
            }
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            if (mAcceptXmlAsText) {
                String text = getInnerXml(parser);
                emitter.appendText(mName, text);
                // getInnerXml stops on this element's END_TAG, so the loop is left without another
                // next().
                break;
            }

            // Ignore anything that is not a START_TAG
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                // In the case of accepting only text, we need to specifically add text here.
                if (parser.getEventType() == XmlPullParser.TEXT && mTextOnly) {
                    final String text = parser.getText();
                    emitter.appendText(mName, text);
                }
                continue;
            }

            String name = parser.getName();
            Tag singleTag = mAcceptedSingleTags.get(name);

            if (singleTag != null) {
                Emitter e = singleTag.parse(parser, emitter);
                // A pass-through child returns the same emitter, having written into it directly,
                // so it is not attached again.
                if (e != emitter) {
                    emitter.addSingleChild(name, e);
                }
                continue;
            }

            TagPluralFormPair multiTag = mAcceptedOneOrMoreTags.get(name);
            if (multiTag != null) {
                Emitter e = multiTag.tag.parse(parser, emitter);
                if (e != emitter) {
                    emitter.addOneOrMoreChildren(multiTag.pluralForm, e);
                }
                continue;
            }

            // Unknown elements are consumed whole so their nested tags are not mistaken for
            // accepted ones.
            skip(parser);
        }

        // Text-only tags share the parent's emitter, so emitting here would flush the parent
        // early; the parent emits when its own element ends.
        if (!mTextOnly) {
            emitter.emit();
        }

        if (mIsPassThroughTag) {
            // Clears the pass-through field so later sibling tags are looked up by name again.
            emitter.passThrough(null);
        }
        return emitter;
    }

    public Tag passThrough() {
        mIsPassThroughTag = true;
        return this;
    }

    /**
     * A root tag shares the caller's emitter, so its children fill the object handed to parse
     * rather than a new one.
     */
    public Tag root() {
        return passThrough();
    }

    /**
     * Returns every tag name, attribute name and plural form reachable from this tag.
     */
    public Set<String> uniqueIdentifiers() {
        HashSet<String> result = new HashSet<String>();
        collectUniqueIdentifiers(result, new HashSet<Tag>());
        return result;
    }
}
