/*
 * Describes a published bundle: its metadata, revision numbers and a tree of parts. The tree has a
 * GA section plus units, and units hold chapters; both GA and chapters carry device parts with
 * sizes and file ids. Chapters compare equal by chapter id and title, and nulls are handled.
 */
package com.dalnotix.s9object;

import java.util.Objects;

public class Bundle
{
    public static class WebFileInfo {
        public String bucket;
        public String backend;
        public String fileId;
    }

    public static class DevicePart {
        public int size;
        public int uncompressedSize;
        public String thumbnailId;
        public String fileId;
    }

    public static class GA {
        public DevicePart[] deviceParts;
        public String title;
    }

    public static class Chapter {
        public String bundlePartId;
        public String chapterId;
        public String title;
        public String enumeration;
        public String designation;
        public DevicePart[] deviceParts;

        @Override
        public boolean equals(Object o) {
            // Only chapterId and title count, so chapters that differ only in part id,
            // enumeration, designation or device parts are equal.
            if (o == null) return false;
            if (!(o instanceof Chapter)) return false;
            final Chapter otherChapter = (Chapter)o;
            return Objects.equals(otherChapter.chapterId, this.chapterId) &&
                    Objects.equals(otherChapter.title, this.title);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal chapters hash alike. Example: with both
            // fields null the result is (17+0)*31+0 = 527.
            return (17 + Objects.hashCode(chapterId)) * 31 + Objects.hashCode(title);
        }
    }

    public static class Unit {
        public String unitId;
        public String title;
        public String enumeration;
        public String designation;
        public Chapter[] chapters;
    }

    public static class Parts {
        public GA ga;
        public Unit[] units;
    }
    
    public String s9id;
    public String commit;
    public double publicationDate;
    public String thumbnailId;
    public String title;
    public String author;
    public String publisher;
    public String edition;

    public String bundleHistoryId;
    public int revision;
    public int trackBuildNumber;
    

    public String s9version;
    public Parts parts;
    public boolean updateEnabled;
}
