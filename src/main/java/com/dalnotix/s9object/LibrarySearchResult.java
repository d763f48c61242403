/*
 * Holds one library search hit whose JSON keys Gson takes from the SerializedName annotations,
 * with book, chapter and exhibit labels and highlighting tokens all kept as plain text.
 */
package com.dalnotix.s9object;

import com.google.gson.annotations.SerializedName;

/**
 * Each SerializedName string repeats its field name, so keep the two equal when renaming a field. Both token
 * arrays stay null unless assigned.
 */
public class LibrarySearchResult {
    /**
     * No constructor is declared, so Java supplies a no-argument one and every field starts null.
     */
    @SerializedName("bundleHistoryId")
    public String bundleHistoryId;
    @SerializedName("author")
    public String author;
    @SerializedName("title")
    public String title;
    @SerializedName("exhibitId")
    public String exhibitId;
    @SerializedName("chapterId")
    public String chapterId;
    @SerializedName("chapterEnumeration")
    public String chapterEnumeration;
    @SerializedName("chapterDesignation")
    public String chapterDesignation;
    @SerializedName("exhibitEnumeration")
    public String exhibitEnumeration;
    @SerializedName("exhibitDesignation")
    public String exhibitDesignation;
    @SerializedName("contents")
    public String contents;
    @SerializedName("type")
    public String type;
    @SerializedName("bookTitle")
    public String bookTitle;
    @SerializedName("chapterTitle")
    public String chapterTitle;
    @SerializedName("exhibitTitle")
    public String exhibitTitle;
    @SerializedName("highlightingTokens")
    public String[] highlightingTokens;
    /**
     * Kept separate from highlightingTokens, so a result can carry either list, both or neither.
     */
    @SerializedName("highlightingCJKTokens")
    public String[] highlightingCJKTokens;
}
