/*
 * Holds one user notation and builds the two request bodies sent for it: CreateParams for a new
 * notation and UpdateParams for an edit. Each params object copies its fields when it is
 * constructed, so later edits to the notation do not change a body that was already built. equals,
 * hashCode and compareTo let notations be compared, hashed and sorted.
 */
package com.dalnotix.s9object;

import java.util.Objects;

/**
 * A note or highlight on a book. clientId is the local key; s9id is set once the server has it.
 * displayDate is in seconds, lastModified in milliseconds. Natural order: by displayDate, then
 * clientId.
 */
public class Notation implements Comparable<Notation>
{
    /**
     * Copies the fields needed to create the notation; s9id, active, needsPush, lastModified,
     * producerId and rootNotationId are not included.
     */
    public static class CreateParams {
        public String clientId;
        public String bundleHistoryId;
        public String exhibitId;
        public String startNodeId;
        public int startIndex;
        public String text;
        public String contents;
        public double displayDate;

        public CreateParams(Notation notation) {
            this.clientId = notation.clientId;
            this.bundleHistoryId = notation.bundleHistoryId;
            this.exhibitId = notation.exhibitId;
            this.startNodeId = notation.startNodeId;
            this.startIndex = notation.startIndex;
            this.text = notation.text;
            this.contents = notation.contents;
            this.displayDate = notation.displayDate;
        }
    }

    /**
     * Only the parts a user can change once the notation exists.
     */
    public static class UpdateParams {
        public String contents;
        public double displayDate;

        public UpdateParams(Notation notation) {
            this.contents = notation.contents;
            this.displayDate = notation.displayDate;
        }
    }

    public String s9id;
    public String clientId;
    public String bundleHistoryId;
    public String exhibitId;
    public String startNodeId;
    public int startIndex;
    public String text;
    public String contents;
    public double displayDate;
    public boolean active = true;
    public boolean needsPush;
    public long lastModified;
    public String producerId;
    public String rootNotationId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Notation)) return false;
        Notation other = (Notation) o;
        // Every field takes part, including bookkeeping ones such as needsPush and lastModified,
        // so two copies that differ only in sync state are not equal.
        return startIndex == other.startIndex
                && Double.compare(displayDate, other.displayDate) == 0
                && active == other.active
                && needsPush == other.needsPush
                && lastModified == other.lastModified
                && Objects.equals(s9id, other.s9id)
                && Objects.equals(clientId, other.clientId)
                && Objects.equals(bundleHistoryId, other.bundleHistoryId)
                && Objects.equals(exhibitId, other.exhibitId)
                && Objects.equals(startNodeId, other.startNodeId)
                && Objects.equals(text, other.text)
                && Objects.equals(contents, other.contents)
                && Objects.equals(producerId, other.producerId)
                && Objects.equals(rootNotationId, other.rootNotationId);
    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields that equals checks, so equal notations still hash
        // alike; contents, active and the sync fields do not change the hash.
        return Objects.hash(s9id, clientId, bundleHistoryId, exhibitId, startNodeId, startIndex, displayDate);
    }

    @Override
    public int compareTo(Notation other) {
        int byDate = Double.compare(displayDate, other.displayDate);
        if (byDate != 0) return byDate;
        // String.valueOf turns a null clientId into "null", so it compares as that text instead of
        // throwing; for example, two notations both dated 100.0 with ids "a" and "b" sort "a"
        // first.
        return String.valueOf(clientId).compareTo(String.valueOf(other.clientId));
    }
}
