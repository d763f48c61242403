package com.dalnotix.android.s9ml;

/**
 * Builds an object from streaming structured data.
 */
public interface Emitter {
    /** Adds an attribute to the node under construction. */
    void addAttribute(String key, String value);

    void addOneOrMoreChildren(String tag, Emitter emitter);

    void addSingleChild(String tag, Emitter child);

    void appendText(String tag, String value);

    /** Emits the object constructed during parsing. */
    void emit();

    /** Returns an "Emitter" to process a child node. */
    Emitter newChild(String tag);

    /** Passes through a tag, i.e. a tag that Emitter should ignore. */
    void passThrough(String tag);
}
