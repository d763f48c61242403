package com.dalnotix.s9object;

/**
 * A title (book) in the user's library, as listed by GET /titles. s9id is the bundle history id;
 * purchaseDate is in seconds.
 */
public class Title
{
    public static class Chapter {
        public String chapterId;
    }

    public String s9id;
    public String title;
    public String shortName;
    public String trackName;
    public String language;
    public String latestBundleId;
    public int latestRevision;
    public double purchaseDate;
    public int chapterCount;
    public int totalChapters;
    public String[] collectionIds;
    public Chapter[] chapters;
}
