/*
 * Captures one filename while a parser walks a document, from either a fileName attribute or
 * fileName text; every other callback is ignored.
 */
package com.dalnotix.android.s9ml;

/**
 * Emitter which gets the S9ML filename.
 */
public class FilenameEmitter implements Emitter {
    public String mFilename;

    @Override
    public void addAttribute(String key, String value) {
        if (key.equals("fileName"))
            mFilename = value;
    }

    @Override
    public void addOneOrMoreChildren(String tag, Emitter emitter) {
    }

    @Override
    public void addSingleChild(String tag, Emitter child) {
    }

    @Override
    public void appendText(String tag, String value) {
        // Each call replaces the value rather than appending, so the last fileName seen wins.
        if (tag.equals("fileName"))
            mFilename = value;
    }

    @Override
    public void emit() {
    }

    public String getFilename() {
        return mFilename;
    }

    @Override
    public Emitter newChild(String tag) {
        // Returning this makes nested tags report into the same instance, so a fileName at any
        // depth is captured.
        return this;
    }

    @Override
    public void passThrough(String tag) {
    }
}
