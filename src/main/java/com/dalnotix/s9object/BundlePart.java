/*
 * Holds one bundle part's id, key, checksum, chapter, expiration, temporary URL and sizes. Offset
 * is boxed, so it can be null.
 */
package com.dalnotix.s9object;

public class BundlePart
{
    public String s9id;
    public String userBundleKey;
    public String checksum;
    public String chapterId;
    public double expiration;
    public String temporaryUrl;
    
    public Integer  offset;
    public int      size;
    public int      uncompressedSize;
    public boolean  contentUpdate;
}
