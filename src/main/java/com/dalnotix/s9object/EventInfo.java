/*
 * Defines the events the program logs. Each is a nested class that implements the empty Loggable
 * marker and carries public fields, filled by its constructor or, for DeepLinkOpened, assigned
 * directly after construction. The only shared state is the unmodifiable REAL_TIME_EVENTS_SET,
 * which holds seven simple class names. isRealTimeEvent compares an event's runtime class name
 * against that set to pick out those kinds. Many content events repeat the same bundleHistoryId,
 * bundleRevision, shortName, trackName and projectRevision fields, while the notice events use
 * bundleVersion and organizationId. An AssessmentResult nests a Cmi, which nests a Score, and
 * DeepLinkErrored is built by copying a DeepLinkOpened.
 */
package com.dalnotix.s9object;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serves only as a namespace: it declares no instance fields or constructor, so nothing here needs
 * an EventInfo instance to be created.
 */
public class EventInfo {
    /**
     * Holds the learner and status part of an AssessmentResult, with its Score nested one level
     * further down; no field is checked, so any of them may be null.
     */
    public static class Cmi implements Loggable {
        public String completion_status;
        public String learner_id;
        public String success_status;
        public Score score;

        /**
         * Parameters come as success_status then completion_status, the reverse of the field
         * order; both are String, so swapped arguments still compile and land in the wrong field,
         * e.g. Cmi(a, b, id, s) stores a in success_status and b in completion_status.
         */
        public Cmi(String success_status, String completion_status,
                   String learner_id, Score score) {
            this.completion_status = completion_status;
            this.learner_id = learner_id;
            this.success_status = success_status;
            this.score = score;
        }
    }

    /**
     * Boxed types let each of the four values be absent as null; scaled is the only fractional
     * one.
     */
    public static class Score implements Loggable {
        public Double scaled;
        public Integer raw;
        public Integer min;
        public Integer max;

        /**
         * Arguments go raw, min, max, scaled and are stored unchecked, so raw need not lie between
         * min and max and scaled is not computed from the other three.
         */
        public Score(Integer raw, Integer min, Integer max, Double scaled) {
            this.raw = raw;
            this.min = min;
            this.max = max;
            this.scaled = scaled;
        }
    }

    /**
     * One of the seven real-time kinds, since its simple name is in REAL_TIME_EVENTS_SET.
     */
    public static class AssessmentResult implements Loggable {
        /**
         * Raw Map with no type arguments, so values read from it come back as Object and need
         * casts; it is stored exactly as passed and not built from additionalInfo.
         */
        public Map parsedAdditionalInfo;

        /**
         * Set independently of parsedAdditionalInfo; nothing in this class keeps the two
         * consistent.
         */
        public String additionalInfo;

        public String bundleHistoryId;
        public String exhibitId;
        public Integer revision;
        public Double revisionDate;
        public String assessmentId;
        public Cmi cmi;

        /**
         * Twelve arguments in a fixed order, with parsedAdditionalInfo and cmi between the string
         * ids and the four bundle fields; since several neighbours share type String, a misordered
         * call compiles without complaint.
         */
        public AssessmentResult(String bundleHistoryId,
                                String exhibitId,
                                Integer revision,
                                Double revisionDate,
                                String assessmentId,
                                String additionalInfo,
                                Map parsedAdditionalInfo,
                                Cmi cmi,
                                Integer bundleRevision,
                                String shortName,
                                String trackName,
                                String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.revision = revision;
            this.revisionDate = revisionDate;
            this.assessmentId = assessmentId;
            this.additionalInfo = additionalInfo;
            this.parsedAdditionalInfo = parsedAdditionalInfo;
            this.cmi = cmi;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }

        /**
         * Declared below the constructor but still assigned by it, because field order in the
         * class body does not limit where a constructor can set a field.
         */
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;
    }

    /**
     * Simple class names of the events that are treated as real-time events.
     */
    public static final Set<String> REAL_TIME_EVENTS_SET =
            Collections.unmodifiableSet(new HashSet<String>() {{
                // Double-brace initialisation: these add calls run in an instance initialiser of
                // an anonymous HashSet subclass before unmodifiableSet wraps it, and afterwards
                // any add or remove on the set throws UnsupportedOperationException.
                add(ExhibitView.class.getSimpleName());
                add(BookOpen.class.getSimpleName());
                add(AssessmentResult.class.getSimpleName());
                add(CourseCompletion.class.getSimpleName());
                add(DeepLinkReceived.class.getSimpleName());
                add(DeepLinkOpened.class.getSimpleName());
                add(DeepLinkErrored.class.getSimpleName());
            }});

    /**
     * Matches by the runtime class's simple name, not by type, so a subclass of a listed class is
     * not real-time while an unrelated class sharing a listed simple name is; a null event throws
     * NullPointerException at getClass. Example: a BookOpen yields "BookOpen", which is listed, so
     * true; a PoptipView yields false.
     */
    public static boolean isRealTimeEvent(Loggable event) {
        return REAL_TIME_EVENTS_SET.contains(event.getClass().getSimpleName());
    }

    /**
     * Real-time, because its simple name is listed in REAL_TIME_EVENTS_SET.
     */
    public static class CourseCompletion implements Loggable {
        /**
         * Raw Map, stored as given; readers get Object values and must cast them.
         */
        public Map assessment;

        public String bundleHistoryId;
        public String exhibitId;
        public String interactiveId;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        /**
         * The assessment map is the fourth argument, between interactiveId and bundleRevision; the
         * three leading ids are all String, so their order is not checked by the compiler.
         */
        public CourseCompletion(String bundleHistoryId, String exhibitId, String interactiveId,
                                Map assessment, Integer bundleRevision, String shortName,
                                String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.interactiveId = interactiveId;
            this.assessment = assessment;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Carries no data, and its name is not in REAL_TIME_EVENTS_SET, so isRealTimeEvent returns
     * false for it.
     */
    public static class Nothing implements Loggable {
    }

    /**
     * Carries only a bundle id and is not a real-time kind.
     */
    public static class SimpleBundleHistory implements Loggable {
        /**
         * The parameter named bundleHistory is what ends up in bundleHistoryId.
         */
        public SimpleBundleHistory(String bundleHistory) {
            this.bundleHistoryId = bundleHistory;
        }

        public String bundleHistoryId;
    }

    /**
     * This class and the three below have no fields, so the class itself is the whole event; none
     * is listed in REAL_TIME_EVENTS_SET.
     */
    public static class SignUp implements Loggable {
    }

    public static class AppLogin implements Loggable {
    }

    public static class FirstLaunch implements Loggable {
    }

    public static class AppActivated implements Loggable {
    }

    /**
     * Not a real-time kind, so isRealTimeEvent returns false for it.
     */
    public static class FormSubmission implements Loggable {
        /**
         * Raw Map stored as passed; values read from it are Object and need casts.
         */
        public Map formData;

        public String bundleHistoryId;
        public String exhibitId;
        public String interactiveId;
        public String formId;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        /**
         * formData comes fifth, after the four String ids, whose relative order the compiler
         * cannot check.
         */
        public FormSubmission(String bundleHistoryId, String exhibitId,
                              String interactiveId, String formId,
                              Map formData, Integer bundleRevision, String shortName, String trackName,
                              String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.interactiveId = interactiveId;
            this.formId = formId;
            this.formData = formData;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Not a real-time kind; value is boxed, so it may be null where the others are plain strings.
     */
    public static class InteractiveEvent implements Loggable {
        public String bundleHistoryId;
        public String exhibitId;
        public String action;
        public String category;
        public String interactiveId;
        public String label;
        public Integer value;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        /**
         * Eleven arguments, with action, category, interactiveId and label as four consecutive
         * Strings, so swapping any of them compiles and stores the values under the wrong names.
         */
        public InteractiveEvent(String bundleHistoryId,
                                String exhibitId,
                                String action,
                                String category,
                                String interactiveId,
                                String label,
                                Integer value,
                                Integer bundleRevision,
                                String shortName,
                                String trackName,
                                String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.action = action;
            this.category = category;
            this.interactiveId = interactiveId;
            this.label = label;
            this.value = value;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Real-time, and carries only the five bundle fields with no chapter or exhibit id.
     */
    public static class BookOpen implements Loggable {
        public String bundleHistoryId;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public BookOpen(String bundleHistoryId, Integer bundleRevision, String shortName,
                        String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Not a real-time kind.
     */
    public static class DownloadStart implements Loggable {
        public String bundleHistoryId;
        public String chapterId;

        /**
         * Typed String here, whereas the other events in this file that have bundleRevision type
         * it as Integer, so a caller holding an Integer must convert it before passing it in.
         */
        public String bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        /**
         * All six arguments are String, including bundleRevision, so any misordering compiles.
         */
        public DownloadStart(String bundleHistoryId, String chapterId, String bundleRevision,
                             String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.chapterId = chapterId;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Same identifiers as DownloadStart, but bundleRevision is Integer here, so one revision value
     * cannot be passed to both constructors without conversion.
     */
    public static class DownloadAndInstallComplete implements Loggable {
        public String bundleHistoryId;
        public String chapterId;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public DownloadAndInstallComplete(String bundleHistoryId, String chapterId,
                                          Integer bundleRevision, String shortName,
                                          String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.chapterId = chapterId;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Real-time, so isRealTimeEvent returns true for it.
     */
    public static class ExhibitView implements Loggable {
        public String bundleHistoryId;
        public String chapterId;
        public String exhibitId;
        public String exhibitType;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public ExhibitView(String bundleHistoryId, String chapterId, String exhibitId,
                           String exhibitType, Integer bundleRevision, String shortName,
                           String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.chapterId = chapterId;
            this.exhibitId = exhibitId;
            this.exhibitType = exhibitType;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Shaped like ExhibitView, with a poptip id and type in place of the exhibit ones, but it is
     * not listed as real-time.
     */
    public static class PoptipView implements Loggable {
        public String bundleHistoryId;
        public String chapterId;
        public String poptipId;
        public String poptipType;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public PoptipView(String bundleHistoryId, String chapterId,
                          String poptipId, String poptipType, Integer bundleRevision,
                          String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.chapterId = chapterId;
            this.poptipId = poptipId;
            this.poptipType = poptipType;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * No fields; the class alone marks the event.
     */
    public static class StoreView implements Loggable {
    }

    /**
     * Not a real-time kind; all measurements are boxed and may be null.
     */
    public static class ExhibitEngagement implements Loggable {
        public String bundleHistoryId;
        public String titleReadingSessionId;
        public String exhibitId;
        public String exhibitReadingSessionId;
        public Integer exhibitHeightPx;
        public Integer exhibitScrollHeightPx;
        /**
         * The only fractional measurement here; the other size and time fields are whole Integers.
         */
        public Double exhibitScrollPosition;
        public Integer exhibitReadingTime;
        public Integer titleReadingTime;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        /**
         * Thirteen arguments; exhibitHeightPx and exhibitScrollHeightPx, and likewise
         * exhibitReadingTime and titleReadingTime, sit side by side with the same type, so a swap
         * compiles silently.
         */
        public ExhibitEngagement(String bundleHistoryId,
                                 String titleReadingSessionId,
                                 String exhibitId,
                                 String exhibitReadingSessionId,
                                 Integer exhibitHeightPx,
                                 Integer exhibitScrollHeightPx,
                                 Double exhibitScrollPosition,
                                 Integer exhibitReadingTime,
                                 Integer titleReadingTime,
                                 Integer bundleRevision,
                                 String shortName,
                                 String trackName,
                                 String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.titleReadingSessionId = titleReadingSessionId;
            this.exhibitId = exhibitId;
            this.exhibitReadingSessionId = exhibitReadingSessionId;
            this.exhibitHeightPx = exhibitHeightPx;
            this.exhibitScrollHeightPx = exhibitScrollHeightPx;
            this.exhibitScrollPosition = exhibitScrollPosition;
            this.exhibitReadingTime = exhibitReadingTime;
            this.titleReadingTime = titleReadingTime;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    public static class ContentSearch implements Loggable {
        /**
         * Plain string constants that no code in this class reads or assigns.
         */
        public static final String INBOOK_SEARCH_EVENT_TYPE = "inbook";
        public static final String MY_LIBRARY_SEARCH_EVENT_TYPE = "library";
        public static final String SEARCH_METHOD_KEYBOARD = "keyboard";
        public static final String SEARCH_METHOD_SUGGESTION = "suggestion";
        public static final String SEARCH_METHOD_JUMP_TO = "jumpTo";
        public static final String SEARCH_METHOD_RECENT_SEARCH = "recent";

        public String searchedTerm;
        public String searchId;
        public String searchType;
        public Integer numberOfResults;
        public String bundleHistoryId;
        public String exhibitId;
        public Boolean matchWholePhrase;
        public String resultType;
        public String pageStart;
        public String count;
        public String searchMethod;
        public String sortBy;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        /**
         * Sets searchMethod, sortBy and the four bundle fields, and leaves matchWholePhrase,
         * resultType, pageStart and count null.
         */
        public ContentSearch(String searchedTerm,
                             String searchId,
                             String searchType,
                             Integer numberOfResults,
                             String bundleHistoryId,
                             String exhibitId,
                             String searchMethod,
                             String sortBy,
                             Integer bundleRevision,
                             String shortName,
                             String trackName,
                             String projectRevision) {
            this.searchedTerm = searchedTerm;
            this.searchId = searchId;
            this.searchType = searchType;
            this.numberOfResults = numberOfResults;
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.searchMethod = searchMethod;
            this.sortBy = sortBy;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }

        /**
         * Sets matchWholePhrase, resultType, pageStart and count, and leaves searchMethod, sortBy,
         * bundleRevision, shortName, trackName and projectRevision null; pageStart and count are
         * Strings, so numbers must be passed as text.
         */
        public ContentSearch(String searchedTerm,
                             String searchId,
                             String searchType,
                             Integer numberOfResults,
                             String bundleHistoryId,
                             String exhibitId,
                             Boolean matchWholePhrase,
                             String resultType,
                             String pageStart,
                             String count) {
            this.searchedTerm = searchedTerm;
            this.searchId = searchId;
            this.searchType = searchType;
            this.numberOfResults = numberOfResults;
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.matchWholePhrase = matchWholePhrase;
            this.resultType = resultType;
            this.pageStart = pageStart;
            this.count = count;
        }
    }

    public static class ContentSearchSelected implements Loggable {
        /**
         * Plain string constants that no code in this class reads or assigns.
         */
        public static final String RESULT_TYPE_TITLE = "title";
        public static final String RESULT_TYPE_PAGE = "page";

        public String searchedTerm;
        public String searchId;
        public String searchType;
        public Integer resultIndex;
        public Integer numberOfResults;
        public String bundleHistoryId;
        public String exhibitId;
        public Boolean isDownloaded;
        public String resultType;
        public Boolean matchWholePhrase;
        public String searchMethod;
        public String sortBy;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        /**
         * Sets searchMethod and sortBy and leaves resultType and matchWholePhrase null. Both
         * constructors take fourteen arguments and differ only in the tenth, String here versus
         * Boolean in the other, so passing two untyped null literals there is ambiguous and will
         * not compile without a cast.
         */
        public ContentSearchSelected(String searchedTerm,
                                     String searchId,
                                     String searchType,
                                     Integer resultIndex,
                                     Integer numberOfResults,
                                     String bundleHistoryId,
                                     String exhibitId,
                                     Boolean isDownloaded,
                                     String searchMethod,
                                     String sortBy,
                                     Integer bundleRevision,
                                     String shortName,
                                     String trackName,
                                     String projectRevision) {
            this.searchedTerm = searchedTerm;
            this.searchId = searchId;
            this.searchType = searchType;
            this.resultIndex = resultIndex;
            this.numberOfResults = numberOfResults;
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.isDownloaded = isDownloaded;
            this.searchMethod = searchMethod;
            this.sortBy = sortBy;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }

        /**
         * Sets resultType and matchWholePhrase and leaves searchMethod and sortBy null; overload
         * choice rests on the Boolean tenth argument.
         */
        public ContentSearchSelected(String searchedTerm,
                                     String searchId,
                                     String searchType,
                                     Integer resultIndex,
                                     Integer numberOfResults,
                                     String bundleHistoryId,
                                     String exhibitId,
                                     Boolean isDownloaded,
                                     String resultType,
                                     Boolean matchWholePhrase,
                                     Integer bundleRevision,
                                     String shortName,
                                     String trackName,
                                     String projectRevision) {
            this.searchedTerm = searchedTerm;
            this.searchId = searchId;
            this.searchType = searchType;
            this.resultIndex = resultIndex;
            this.numberOfResults = numberOfResults;
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.isDownloaded = isDownloaded;
            this.resultType = resultType;
            this.matchWholePhrase = matchWholePhrase;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Not a real-time kind; errorMessage is stored as given.
     */
    public static class ContentUpdateError implements Loggable {
        public String bundleHistoryId;
        public String errorMessage;
        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public ContentUpdateError(String bundleHistoryId, String errorMessage,
                                  Integer bundleRevision, String shortName, String trackName,
                                  String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.errorMessage = errorMessage;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Not a real-time kind and carries no bundle fields.
     */
    public static class ContentSearchSubmitted implements Loggable {
        public String searchedTerm;
        public String searchId;
        public String typedTerm;
        public Integer numberOfSuggestions;
        public String searchType;
        public String searchMethod;

        /**
         * searchId is the fourth parameter, though it is the second field, and all but
         * numberOfSuggestions are String, so argument order must be followed by position rather
         * than by field layout.
         */
        public ContentSearchSubmitted(String searchedTerm, String typedTerm,
                                      Integer numberOfSuggestions,
                                      String searchId, String searchType, String searchMethod) {
            this.searchedTerm = searchedTerm;
            this.typedTerm = typedTerm;
            this.numberOfSuggestions = numberOfSuggestions;
            this.searchId = searchId;
            this.searchType = searchType;
            this.searchMethod = searchMethod;
        }
    }

    /**
     * Real-time, so isRealTimeEvent returns true for it.
     */
    public static class DeepLinkReceived implements Loggable {
        public String linkUrl;
        public String referrer;

        /**
         * The parameter url is stored as linkUrl.
         */
        public DeepLinkReceived(String url, String referrer) {
            this.linkUrl = url;
            this.referrer = referrer;
        }
    }

    /**
     * Real-time; it declares no constructor, so the implicit no-argument one leaves every field
     * null until the caller assigns it.
     */
    public static class DeepLinkOpened implements Loggable {
        /**
         * Plain string constant that no code in this class reads or assigns.
         */
        public static final String REDIRECT_REASON_EXHIBIT_UNSPECIFIED = "EXHIBIT_UNSPECIFIED";
        public String linkUrl;
        public Boolean loggedIn;
        public Boolean siteMismatch;
        public Boolean contentDownloaded;
        public String redirectDestination;
        public String redirectReason;
    }

    /**
     * Copies the fields of a DeepLinkOpened event.
     */
    public static class DeepLinkErrored implements Loggable {
        /**
         * Plain string constants that no code in this class reads or assigns.
         */
        public static final String REDIRECT_REASON_BUNDLE_NOT_FOUND = "BUNDLE_NOT_FOUND";
        public static final String REDIRECT_REASON_BUNDLE_UNKNOWN = "BUNDLE_UNKNOWN";
        public static final String REDIRECT_REASON_MALFORMED_URL = "MALFORMED_URL";
        public static final String REDIRECT_REASON_SITE_NOT_FOUND = "SITE_NOT_FOUND";
        public static final String REDIRECT_REASON_EXHIBIT_NOT_FOUND = "EXHIBIT_NOT_FOUND";

        public String linkUrl;
        public Boolean loggedIn;
        public Boolean siteMismatch;
        public Boolean contentDownloaded;
        public String redirectDestination;
        public String redirectReason;

        /**
         * Copies each of the six fields by reference; all are String or Boolean, which are
         * immutable, so later changes to e's fields do not affect this copy. A null e throws
         * NullPointerException on the first read.
         */
        public DeepLinkErrored(DeepLinkOpened e) {
            this.linkUrl = e.linkUrl;
            this.loggedIn = e.loggedIn;
            this.siteMismatch = e.siteMismatch;
            this.contentDownloaded = e.contentDownloaded;
            this.redirectDestination = e.redirectDestination;
            this.redirectReason = e.redirectReason;
        }
    }

    /**
     * Not a real-time kind.
     */
    public static class NoticeListView implements Loggable {
        /**
         * Primitive boolean, so it can never be null.
         */
        public boolean hasBadge;

        public NoticeListView(boolean hasBadge) {
            this.hasBadge = hasBadge;
        }
    }

    /**
     * Uses bundleVersion where content events use bundleRevision, and adds organizationId; not a
     * real-time kind.
     */
    public static class NoticeView implements Loggable {
        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public Integer bundleVersion;
        public String projectRevision;
        public String organizationId;

        /**
         * Argument order is noticeId, exhibitId, bundleHistoryId, bundleVersion, projectRevision,
         * organizationId; five are String, so misordering compiles.
         */
        public NoticeView(String noticeId, String exhibitId, String bundleHistoryId, Integer bundleVersion, String projectRevision, String organizationId) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.bundleVersion = bundleVersion;
            this.projectRevision = projectRevision;
            this.organizationId = organizationId;
        }
    }

    /**
     * Same fields and constructor shape as NoticeView; only the class, and so its simple name,
     * tells the two apart.
     */
    public static class NoticeClickThrough implements Loggable {
        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public Integer bundleVersion;
        public String projectRevision;
        public String organizationId;

        public NoticeClickThrough(String noticeId, String exhibitId, String bundleHistoryId, Integer bundleVersion, String projectRevision, String organizationId) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.bundleVersion = bundleVersion;
            this.projectRevision = projectRevision;
            this.organizationId = organizationId;
        }
    }

    /**
     * Same fields and constructor shape as NoticeView and NoticeClickThrough; only the class
     * distinguishes it.
     */
    public static class NoticePushNotificationClickThrough implements Loggable {
        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public Integer bundleVersion;
        public String projectRevision;
        public String organizationId;

        public NoticePushNotificationClickThrough(String noticeId, String exhibitId, String bundleHistoryId, Integer bundleVersion, String projectRevision, String organizationId) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.bundleVersion = bundleVersion;
            this.projectRevision = projectRevision;
            this.organizationId = organizationId;
        }
    }

    /**
     * Has no organizationId, unlike the other notice events.
     */
    public static class NoticeLinkMobileDownloadStatus implements Loggable {
        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public Integer bundleVersion;
        public String projectRevision;
        public String linkedContentDownloadState;
        /**
         * Primitive boolean, so it can never be null.
         */
        public boolean didStartDownload;

        public NoticeLinkMobileDownloadStatus(String noticeId, String exhibitId, String bundleHistoryId, Integer bundleVersion, String projectRevision, String linkedContentDownloadState, boolean didStartDownload) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.bundleVersion = bundleVersion;
            this.projectRevision = projectRevision;
            this.linkedContentDownloadState = linkedContentDownloadState;
            this.didStartDownload = didStartDownload;
        }
    }

    /**
     * Carries no bundle version or project revision.
     */
    public static class NoticeLinkMobileDownloadBehavior implements Loggable {
        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        /**
         * Primitive boolean, so it can never be null.
         */
        public boolean didWaitForCompletion;

        public NoticeLinkMobileDownloadBehavior(String noticeId, String exhibitId, String bundleHistoryId, boolean didWaitForCompletion) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.didWaitForCompletion = didWaitForCompletion;
        }
    }

    /**
     * Empty marker type with no methods, so implementing it only makes a class acceptable to
     * isRealTimeEvent and other Loggable parameters.
     */
    public interface Loggable {
    }
}
