package com.dalnotix.s9object;

/**
 * Answer of GET /searchindex: the build status of a book's search index ("success", "running" or
 * "failure") and, once built, where to download it.
 */
public class SearchIndexInfo
{
    public String status;
    public String indexVersion;
    public Integer revision;
    public String url;
}
