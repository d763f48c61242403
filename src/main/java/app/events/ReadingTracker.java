package app.events;

import com.dalnotix.android.library.Library;
import com.dalnotix.api.DateHelper;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import app.login.AppContainer;
import common.Base64Codec;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to track the user's reading metrics. Maintains session IDs and tracks the current
 * visible exhibit.
 */
public class ReadingTracker
{
    public static final String TAG = "b";

    // If an exhibit is scrolled so that more than this proportion of the exhibit's height is not on
    // screen when the user's viewport switches to a different exhibit, we will not consider that
    // exhibit to be part of the exhibit transition.
    public static final double EXHIBIT_TRANSITION_THRESHOLD = 0.6;

    // Minimum proportion of the viewport height that must be scrolled in order to log another
    // event for the same exhibit
    public static final double MIN_SCROLL_DELTA = 0.5;

    /**
     * This is the minimum gap between repeated logs of the same exhibit.
     */
    public static final long THROTTLED_THRESHOLD_NANO =
            TimeUnit.MILLISECONDS.toNanos(500);
    /**
     * A new title session starts after this long without any log.
     */
    public static final long SESSION_TIMEOUT =
            TimeUnit.MINUTES.toNanos(30);

    public String mBundleHistoryId;
    public long mTitleReadingStartTime;
    public String mTitleReadingSessionId;
    public String mChapterId;
    public String mExhibitId;
    public long mExhibitReadingStartTime;
    public String mExhibitReadingSessionId;
    public double mLastExhibitScrollFractionLogged;
    public int mLastExhibitScrollOffsetLogged;
    public long mLastLogTime;
    public EventLogger mEventLogger;

    // These values hold cached metadata of the title of the associated bundle history ID to be
    // used in the logged events. They do not change as long as the associated bundle history ID
    // does not change.
    public Title mTitle;
    public String mCommit;

    public ReadingTracker(String bundleHistoryId, EventLogger eventLogger) {
        mBundleHistoryId = bundleHistoryId;
        mTitleReadingSessionId = getSessionId();
        mTitleReadingStartTime = System.nanoTime();
        mLastLogTime = System.nanoTime();
        mEventLogger = eventLogger;

        Library library = AppContainer.getInstance().getLibrary();
        mTitle = library.getTitleSummary(mBundleHistoryId);
        mCommit = library.getCommit(mBundleHistoryId);

        logBookOpenEvent();
    }

    public String getBundleHistoryId() {
        return mBundleHistoryId;
    }

    public String getTitleReadingSessionId() {
        return mTitleReadingSessionId;
    }

    private String getSessionId() {
        String secretId = Base64Codec.generateId();
        String dateString = DateHelper.currentDateIsoString();
        // Session IDs have the form random ID, then "|", then the current ISO date.
        return secretId + "|" + dateString;
    }

    private void logExhibitView() {
        if (mTitle != null) {
            mEventLogger.logEvent(new EventInfo.ExhibitView(mBundleHistoryId, mChapterId, mExhibitId,
                    "reading", mTitle.latestRevision, mTitle.shortName, mTitle.trackName, mCommit));
        }
    }

    private void logEvent(ExhibitPosition position, int exhibitMaxScrollOffset) {
        long now = System.nanoTime();

        // This is the scroll range inside the exhibit, clamped at 0. For example, with viewHeight
        // 3000 and exhibitMaxScrollOffset 1000 the range is 2000. An offset of 500 gives a
        // fraction of 0.25, and offsets outside the range clamp the fraction to 0 or 1.
        int scrollOffsetWithinExhibit =
                Math.max(0, position.viewHeight - exhibitMaxScrollOffset);
        double scrollFractionWithinExhibit = 1;
        // An exhibit that fits in the viewport has a range of 0. It counts as fully read (fraction
        // 1), and the division is skipped.
        if (scrollOffsetWithinExhibit != 0) {
            scrollFractionWithinExhibit = Math.max(0,
                    Math.min(1, (double) position.scrollOffsetWithinView / scrollOffsetWithinExhibit));
        }

        if (mTitle != null) {
            mEventLogger.logEvent(new EventInfo.ExhibitEngagement(mBundleHistoryId, mTitleReadingSessionId,
                    mExhibitId, mExhibitReadingSessionId, position.viewHeight,
                    scrollOffsetWithinExhibit,
                    scrollFractionWithinExhibit, (int)TimeUnit.NANOSECONDS.toMillis(now - mExhibitReadingStartTime),
                    (int)TimeUnit.NANOSECONDS.toMillis(now - mTitleReadingStartTime),
                    mTitle.latestRevision, mTitle.shortName, mTitle.trackName, mCommit));
        }
        // These values feed the time throttle, scrolledToEnd and scrolledMinDelta.
        mLastLogTime = now;
        mLastExhibitScrollFractionLogged = scrollFractionWithinExhibit;
        mLastExhibitScrollOffsetLogged = position.scrollOffsetWithinView;
    }

    private void logBookOpenEvent() {
        // The book-open event is skipped when the library has no title summary.
        if (mTitle != null) {
            mEventLogger.logEvent(new EventInfo.BookOpen(mBundleHistoryId, mTitle.latestRevision,
                    mTitle.shortName, mTitle.trackName, mCommit));
        }
    }

    private void reset() {
        mTitleReadingSessionId = getSessionId();
        mTitleReadingStartTime = System.nanoTime();
        // Clearing the exhibit makes the next update treat the visible exhibit as new and log its
        // view.
        setExhibit(null, null);
    }

    private void setExhibit(String exhibitId, String chapterId) {
        if (!Objects.equals(exhibitId, mExhibitId)) {
            mExhibitId = exhibitId;
            mChapterId = chapterId;
            mExhibitReadingStartTime = System.nanoTime();
            mExhibitReadingSessionId = getSessionId();
            // A last offset of -10000 makes the first delta check after a switch pass for any
            // viewport under 20000. For viewport 2000, the threshold is 1000 while the distance is
            // about 10000.
            mLastExhibitScrollOffsetLogged = -10000;
            mLastExhibitScrollFractionLogged = 0;

            // Clearing to null logs no view.
            if (mExhibitId != null) {
                logExhibitView();
            }
        }
    }

    /**
     * Implemented by screens whose reading is tracked (the reader). The tracker is fed through
     * updateExhibitMetrics and calls nothing back.
     */
    public interface Listener
    {
    }

    public static class ExhibitPosition
    {
        public String exhibitId;
        public String chapterId;
        public int scrollOffsetWithinView;
        public int viewHeight;

        /**
         * With exhibitMaxScrollOffset 1000 and a threshold of 0.6, diffThreshold is -400 and the
         * upper bound is viewHeight - 600. For viewHeight 2000, offsets from -400 to 1400 qualify.
         */
        public boolean exhibitDisplayExceedsThreshold(int exhibitMaxScrollOffset) {
            // Lowest scroll offset at which enough of the exhibit is still on screen.
            int diffThreshold = (int)(-exhibitMaxScrollOffset * (1
                    - EXHIBIT_TRANSITION_THRESHOLD));

            // Highest scroll offset at which enough of the exhibit is still on screen.
            int exhibitHeightThreshold = (int)(viewHeight -
                    exhibitMaxScrollOffset * EXHIBIT_TRANSITION_THRESHOLD);
            if (scrollOffsetWithinView >= diffThreshold
                    && scrollOffsetWithinView <= exhibitHeightThreshold)
            {
                // This means the exhibit passes the threshold conditions, and can replace any
                // other previously valid exhibit to log an event
                return true;
            }

            return false;
        }

        /**
         * Whether the scroll offset moved by at least {@link #MIN_SCROLL_DELTA} of
         * {@code exhibitMaxScrollOffset} since the last logged offset.
         *
         * @param lastScrollOffsetLogged The scroll offset logged last.
         * @param exhibitMaxScrollOffset The viewport height the delta is measured against.
         * @return true in the case of a scroll of sufficient magnitude
         */
        public boolean scrolledMinDelta(int lastScrollOffsetLogged, int exhibitMaxScrollOffset) {
            double heightThreshold = exhibitMaxScrollOffset * MIN_SCROLL_DELTA;
            // With exhibitMaxScrollOffset 1000 the offset must move at least 500 since the last
            // log.
            return heightThreshold <= Math.abs(lastScrollOffsetLogged - scrollOffsetWithinView);
        }

        /**
         * minScrollDelta receives the last logged fraction. Reaching the bottom counts only if the
         * last log was not already at 1, and the top only if it was not at 0, so resting at an end
         * does not log repeatedly.
         */
        public boolean scrolledToEnd(int exhibitScrollHeight, double minScrollDelta) {
            return ((scrollOffsetWithinView >= (viewHeight - exhibitScrollHeight)
                    && minScrollDelta != 1)
                    || (scrollOffsetWithinView <= 0 && minScrollDelta != 0));
        }
    }

    /**
     * Updates the reading metrics from the user's current reading position.
     *
     * @param exhibitPositions          The exhibits currently in the user's viewing area.
     * @param exhibitMaxScrollOffset    The viewport height the exhibit positions are measured
     *                                  against.
     * @param forceEventLog             Whether or not an event should be forcefully logged
     */
    public void updateExhibitMetrics(List<ExhibitPosition> exhibitPositions,
            int exhibitMaxScrollOffset, boolean forceEventLog)
    {
        // If we pass the timeout threshold, reset the reading state
        long now = System.nanoTime();
        // The session resets before exhibits are matched, so events in this call carry the new
        // session IDs.
        if (now - mLastLogTime > SESSION_TIMEOUT) {
            reset();
        }

        // Find the exhibit currently being tracked and the last exhibit that passes the display
        // threshold.
        ExhibitPosition currentExhibit = null;
        ExhibitPosition transitionExhibit = null;
        ExhibitPosition newExhibit = null;

        for (ExhibitPosition exhibit : exhibitPositions)
        {
            if (mExhibitId != null && mExhibitId.equals(exhibit.exhibitId)) {
                currentExhibit = exhibit;
            }
            // When several exhibits qualify, the last one in list order wins.
            if (exhibit.exhibitDisplayExceedsThreshold(exhibitMaxScrollOffset)) {
                newExhibit = exhibit;
            }
        }

        // Log the current exhibit if forced, if the user moved away from it, or if it was
        // scrolled to one of its ends
        if (currentExhibit != null && (forceEventLog ||
                (currentExhibit != newExhibit
                    || currentExhibit.scrolledToEnd(exhibitMaxScrollOffset,
                        mLastExhibitScrollFractionLogged))))
        {
            logEvent(currentExhibit, exhibitMaxScrollOffset);
            // After a forced log the exhibit is cleared and this call starts no new one. The next
            // update finds no current exhibit and starts whichever exhibit qualifies.
            if (forceEventLog) {
                // Reset the exhibit to null, so we can start it again
                setExhibit(null, null);
                newExhibit = null; // so we know to set the exhibit
            }
            else {
                transitionExhibit = currentExhibit;
            }
        }
        else {
            transitionExhibit = currentExhibit;
        }

        // With no tracked exhibit, or a different qualifying one, the new exhibit gets a view and
        // an engagement event. Otherwise the same exhibit is re-logged, subject to the time
        // throttle and a minimum scroll.
        if (transitionExhibit == null || transitionExhibit != newExhibit) {
            // We're scrolled to a different exhibit than before, log it if we can
            if (newExhibit != null) {
                setExhibit(newExhibit.exhibitId, newExhibit.chapterId);
                logEvent(newExhibit, exhibitMaxScrollOffset);
            }
        }
        else if (System.nanoTime() - mLastLogTime >= THROTTLED_THRESHOLD_NANO) {
            // Log again only if we've waited long enough and have scrolled sufficiently far
            // from the last scroll offset logged
            if (transitionExhibit.scrolledMinDelta(mLastExhibitScrollOffsetLogged,
                    exhibitMaxScrollOffset))
            {
                logEvent(transitionExhibit, exhibitMaxScrollOffset);
            }
        }
    }
}
