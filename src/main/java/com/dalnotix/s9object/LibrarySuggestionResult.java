package com.dalnotix.s9object;

import e.b.d.u.c_2;

public class LibrarySuggestionResult {
    @c_2("type")
    public String type;
    @c_2("suggestion")
    public String suggestion;
    @c_2("rawSuggestion")
    public String rawSuggestion;
    @c_2("bundleHistoryId")
    public String bundleHistoryId;

    /**
     * Leaves suggestion, rawSuggestion and bundleHistoryId null.
     */
    public LibrarySuggestionResult(String type) {
        this.type = type;
    }

    /**
     * suggestedTerm is stored as suggestion. rawSuggestion stays null under both constructors.
     */
    public LibrarySuggestionResult(String type, String bundleHistoryId, String suggestedTerm) {
        this.type = type;
        this.bundleHistoryId = bundleHistoryId;
        this.suggestion = suggestedTerm;
    }
}
