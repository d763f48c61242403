/*
 * Holds one library search suggestion, with Gson JSON keys fixed by SerializedName.
 */
package com.dalnotix.s9object;

import com.google.gson.annotations.SerializedName;

public class LibrarySuggestionResult {
    @SerializedName("type")
    public String type;
    @SerializedName("suggestion")
    public String suggestion;
    @SerializedName("rawSuggestion")
    public String rawSuggestion;
    @SerializedName("bundleHistoryId")
    public String bundleHistoryId;

    /**
     * Sets only type and leaves suggestion, rawSuggestion and bundleHistoryId null.
     */
    public LibrarySuggestionResult(String type) {
        this.type = type;
    }

    /**
     * Stores suggestedTerm in suggestion; neither constructor sets rawSuggestion.
     */
    public LibrarySuggestionResult(String type, String bundleHistoryId, String suggestedTerm) {
        this.type = type;
        this.bundleHistoryId = bundleHistoryId;
        this.suggestion = suggestedTerm;
    }
}
