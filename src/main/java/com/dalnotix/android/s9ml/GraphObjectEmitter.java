/*
 * Writes parsed structured data into graph nodes through a GraphDatabase.Editor. Attributes and
 * single children are stored on mObject at once under symbol keys made from the tag, while text
 * and repeated children are buffered per tag and only written when emit() runs, so emit must come
 * after the last append. newChild creates a fresh node for each child, and the parent reads it
 * back with getObject when the child is added.
 */
package com.dalnotix.android.s9ml;

import app.graph.GraphDatabase;
import app.graph.GraphNode;
import app.graph.NamedKey;
import app.graph.ParamBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Creates an in-memory graph representation of structured data. */
public class GraphObjectEmitter implements Emitter {
    public static final String TAG = "GraphObjectEmitter";
    /**
     * The node that receives every key; null when built with the one-argument constructor, in
     * which case the add methods throw and emit does nothing.
     */
    public GraphNode mObject;
    /** Lazily initialized the first time text is appended. */
    public Map<String, StringBuilder> mBuildingStringMap;
    /**
     * Per-tag lists of child nodes from addOneOrMoreChildren, created on first use and turned into
     * array nodes by emit.
     */
    public Map<String, List<Object>> mBuildingArrayMap;
    public GraphDatabase.Editor mEditor;

    /**
     * Leaves mObject null, so this emitter can only hand out children through newChild; adding
     * data to it throws.
     */
    public GraphObjectEmitter(GraphDatabase.Editor editor) {
        mEditor = editor;
    }

    public GraphObjectEmitter(GraphDatabase.Editor editor, GraphNode object) {
        mEditor = editor;
        mObject = object;
    }

    public void addAttribute(String tag, String value) {
        if (mObject == null)
            throw new AssertionError("No backing object");
        NamedKey key = mEditor.createSymbol(tag);
        mObject.putByKey(mEditor, key, value);
    }

    public void addOneOrMoreChildren(String tag, Emitter emitter) {
        if (mObject == null)
            throw new AssertionError("No backing object");
        // The child must be a GraphObjectEmitter, as returned by newChild, because only those
        // carry a GraphNode.
        if (!(emitter instanceof GraphObjectEmitter))
            throw new AssertionError("Type mismatch");
        GraphObjectEmitter gemitter = (GraphObjectEmitter)emitter;
        if (mBuildingArrayMap == null)
            mBuildingArrayMap = new HashMap<String, List<Object>>();
        List<Object> array = mBuildingArrayMap.get(tag);
        if (array == null) {
            array = new ArrayList<Object>();
            mBuildingArrayMap.put(tag, array);
        }
        // Call order is kept: three repeated children under one tag give a list of three nodes in
        // arrival order.
        array.add(gemitter.getObject());
    }

    public void addSingleChild(String tag, Emitter emitter) {
        if (mObject == null)
            throw new AssertionError("No backing object");
        if (!(emitter instanceof GraphObjectEmitter))
            throw new AssertionError("Type mismatch");
        GraphObjectEmitter gemitter = (GraphObjectEmitter)emitter;
        NamedKey key = mEditor.createSymbol(tag);
        // Stored immediately, unlike repeated children, which wait for emit.
        mObject.putByKey(mEditor, key, gemitter.getObject());
    }

    public void appendText(String tag, String value) {
        if (mObject == null)
            throw new AssertionError("No backing object");
        if (mBuildingStringMap == null)
            mBuildingStringMap = new HashMap<String, StringBuilder>();
        StringBuilder builder = mBuildingStringMap.get(tag);
        if (builder == null) {
            builder = new StringBuilder();
            mBuildingStringMap.put(tag, builder);
        }
        // Chunks for one tag are concatenated, e.g. "ab" then "c" becomes "abc", and the whole
        // string is stored in emit.
        builder.append(value);
    }

    public void emit() {
        // An emitter without a backing node has nothing to write.
        if (mObject == null)
            return;
        if (mBuildingStringMap != null) {
            for (Map.Entry<String, StringBuilder> entry: mBuildingStringMap.entrySet()) {
                NamedKey key = mEditor.createSymbol(entry.getKey());
                mObject.putByKey(mEditor, key, entry.getValue().toString());
            }
        }
        if (mBuildingArrayMap != null) {
            for (Map.Entry<String, List<Object>> entry: mBuildingArrayMap.entrySet()) {
                NamedKey key = mEditor.createSymbol(entry.getKey());
                List<Object> array = entry.getValue();
                // Each tag's list becomes its own new node: the collected nodes are passed in list
                // order to ParamBinder.bindAll for that node, which is then stored under the tag's
                // key.
                final GraphNode arrayObject = mEditor.createObject();
                ParamBinder binder = new ParamBinder(arrayObject);
                binder.bindAll(mEditor, array.toArray());
                mObject.putByKey(mEditor, key, arrayObject);
            }
        }
    }

    public GraphNode getObject() {
        return mObject;
    }

    @Override
    public Emitter newChild(String tag) {
        // Each child gets a fresh node from the same editor; the tag is unused here because the
        // parent names the key when it adds the child.
        return new GraphObjectEmitter(mEditor, mEditor.createObject());
    }

    public void passThrough(String tag) {
    }
}
