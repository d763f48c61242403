package com.dalnotix.s9object;

import e.b.d.u.c_2;

/**
 * Each c_2 string repeats its field name, so keep the two equal when renaming a field. Both token
 * arrays stay null unless assigned.
 */
public class LibrarySearchResult {
    @c_2("bundleHistoryId")
    public String bundleHistoryId;
    @c_2("author")
    public String author;
    @c_2("title")
    public String title;
    @c_2("exhibitId")
    public String exhibitId;
    @c_2("chapterId")
    public String chapterId;
    @c_2("chapterEnumeration")
    public String chapterEnumeration;
    @c_2("chapterDesignation")
    public String chapterDesignation;
    @c_2("exhibitEnumeration")
    public String exhibitEnumeration;
    @c_2("exhibitDesignation")
    public String exhibitDesignation;
    @c_2("contents")
    public String contents;
    @c_2("type")
    public String type;
    @c_2("bookTitle")
    public String bookTitle;
    @c_2("chapterTitle")
    public String chapterTitle;
    @c_2("exhibitTitle")
    public String exhibitTitle;
    @c_2("highlightingTokens")
    public String[] highlightingTokens;
    @c_2("highlightingCJKTokens")
    public String[] highlightingCJKTokens;
}
