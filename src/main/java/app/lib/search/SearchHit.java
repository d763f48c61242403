package app.lib.search;

import java.util.Set;

/** One hit of a book search: the matching content object, with its snippet and search terms. */
public class SearchHit {
    public String unit;
    public String chapter;
    public String chapterId;
    public String bpId;
    public String bpType;
    public String bpDesignation;
    public String bpEnumeration;
    public String bpTitle;

    public String matchText;
    public Set<String> includeTerms;
    public Set<String> excludeTerms;

    public String getMatchText() {
        return matchText;
    }

    public Set<String> getIncludeTerms() {
        return includeTerms;
    }

    public Set<String> getExcludeTerms() {
        return excludeTerms;
    }
}
