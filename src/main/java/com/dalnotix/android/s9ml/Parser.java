/*
 * Reads an XML document with Android's pull parser, moves to the first start tag and hands the
 * parser to the root Tag, which feeds the Emitter. The File overloads open a buffered stream and
 * close it in a finally block, even when parsing throws.
 */
package com.dalnotix.android.s9ml;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Drives a Tag grammar over an S9ML document and feeds the given Emitter. */
public class Parser {
    private final Tag mRoot;

    public Parser(Tag root) {
        mRoot = root;
    }

    public void parseXml(InputStream stream, Emitter emitter) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(stream, null);
        moveToRootTag(parser);
        mRoot.parse(parser, emitter);
    }

    public void parseXml(File file, Emitter emitter) throws XmlPullParserException, IOException {
        InputStream stream = new BufferedInputStream(new FileInputStream(file));
        try {
            parseXml(stream, emitter);
        } finally {
            stream.close();
        }
    }

    /** Returns the name of the document's root element, e.g. "imagefigure". */
    public static String getRootTagName(File file) throws XmlPullParserException, IOException {
        InputStream stream = new BufferedInputStream(new FileInputStream(file));
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            moveToRootTag(parser);
            // Valid here because moveToRootTag has just left the parser on a START_TAG event.
            return parser.getName();
        } finally {
            stream.close();
        }
    }

    /**
     * Advances event by event until the first start tag. If the document ends first, as with an
     * empty file, it throws XmlPullParserException.
     */
    private static void moveToRootTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No root element", parser, null);
            }
            event = parser.next();
        }
    }
}
