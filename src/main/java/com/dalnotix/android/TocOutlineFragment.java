/*
 * Lists a book's outline as a flat sequence of chapter headers and exhibits. loadRows reads them
 * from a ContentBundle opened through mLibraryManager, and OutlineAdapter draws them in an
 * expandable list whose groups have no children. The fragment keeps that bundle open until
 * onDestroyView, releases any earlier bundle when rows reload, and reloads after a successful
 * content-graph upgrade. setCurrentExhibit marks one exhibit and scrolls to it, but a saved
 * position from computeListPositions takes precedence when the view is recreated. Exhibit clicks
 * go to the activity when it implements OutlineListener.
 */
package com.dalnotix.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.s9ml.OutlineItem;
import com.dalnotix.android.view.PinnedHeaderExpandableListContainer;
import com.dalnotix.android.view.TocOutlineChapterView;

import java.util.ArrayList;
import java.util.List;

import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.library.util.DebugLog;
import app.library.util.TextFormatting;
import app.login.BookTitleFragment2;

/**
 * The table of contents of a downloaded book on the book home screen: its chapters with their
 * exhibits, the current (last read) exhibit marked. A chapter's row shows its download state and
 * downloads it. A tap on an exhibit goes to the activity's {@link OutlineListener}.
 */
public class TocOutlineFragment extends BookTitleFragment2
        implements ContentBundle.ContentBundleObserver, ExpandableListView.OnGroupClickListener {
    public static final String TAG = TocOutlineFragment.class.getSimpleName();

    /** Receives the outline item the user picked. */
    public interface OutlineListener {
        void onOutlineItemClick(OutlineItem item);
    }

    /** Chapters (headers) and exhibits, in book order. */
    public final List<Object> rows = new ArrayList<>();
    /**
     * Null means no exhibit is marked and scrollToCurrent does nothing. The id is compared with
     * each exhibit row's id.
     */
    public String currentExhibitId;
    public PinnedHeaderExpandableListContainer.PinnedExpandableListView listView;
    public OutlineAdapter adapter;
    /** The book the rows were read from; chapter rows look up their files in it. */
    public ContentBundle bundle;

    /**
     * Before the view exists, only the id is stored. onCreateView applies it later unless a saved
     * scroll position is restored.
     */
    public void setCurrentExhibit(String exhibitId) {
        currentExhibitId = exhibitId;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            scrollToCurrent();
        }
    }

    public void setCurrentExhibitItem(BookNavigator.ExhibitItem exhibit) {
        setCurrentExhibit(exhibit == null ? null : exhibit.id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_toc_outline, container, false);
        listView = ((PinnedHeaderExpandableListContainer) root.findViewById(R.id.toc_outline_list)).getExpandableListView();
        if (shouldShowBookTitle()) {
            // the book's title pane heads the list, as on OutlineFragment
            listView.addHeaderView(inflater.inflate(R.layout.header_book_title, listView, false));
        }
        // The adapter must exist before loadRows, which ends by notifying it.
        adapter = new OutlineAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this);
        attachScrollListener(listView);
        loadRows();
        int[] positions = listPositions;
        // Expects two values: the first visible position and that row's top offset, in the form
        // computeListPositions returns.
        if (positions != null && positions.length == 2) {
            listView.setSelectionFromTop(positions[0], positions[1]);
        } else {
            scrollToCurrent();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup keeps a title pane that is already in title_frame from being added a second
        // time.
        if (shouldShowBookTitle() && getChildFragmentManager().findFragmentById(R.id.title_frame) == null) {
            addBookTitlePane();
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the field keeps a later loadRows from releasing this same bundle again as its
        // previous one.
        if (bundle != null) {
            mLibraryManager.releaseBundle(bundle, this);
            bundle = null;
        }
        super.onDestroyView();
    }

    /** Walks the book's exhibits in order, adding a chapter header before each new chapter. */
    public final void loadRows() {
        // Example: exhibits in chapters A, A, B, none, B give rows A, e1, e2, B, e3, e4, e5. The
        // exhibit without a chapter leaves lastChapterId at B, so the last exhibit gets no second
        // B header.
        rows.clear();
        ContentBundle previous = bundle;
        bundle = null;
        try {
            bundle = mLibraryManager.openBundle(getBundleHistoryId(), this);
            BookNavigator navigator = bundle.getContentAccessor();
            BookNavigator.ExhibitItem exhibit = navigator.getFirstExhibit();
            String lastChapterId = null;
            while (exhibit != null) {
                if (exhibit.chapterId != null && !exhibit.chapterId.equals(lastChapterId)) {
                    BookNavigator.Chapter chapter = navigator.findChapter(exhibit.chapterId);
                    // An unresolved chapter id gets no header, but it is still recorded, so its
                    // later exhibits do not repeat the lookup.
                    if (chapter != null) {
                        rows.add(chapter);
                    }
                    lastChapterId = exhibit.chapterId;
                }
                rows.add(exhibit);
                exhibit = navigator.nextExhibit(exhibit);
            }
        } catch (LibraryException e) {
            DebugLog.logErrorWithException(TAG, "Cannot open the book's outline", e);
        } catch (Exception e) {
            DebugLog.logErrorWithException(TAG, "Cannot read the book's outline", e);
        } finally {
            // the rows keep using the bundle just opened; only the one read before is let go
            // (openBundle hands out the same instance again while this fragment observes it)
            if (previous != null && previous != bundle) {
                mLibraryManager.releaseBundle(previous, this);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public final void scrollToCurrent() {
        if (listView == null || currentExhibitId == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof BookNavigator.ExhibitItem && currentExhibitId.equals(((BookNavigator.ExhibitItem) row).id)) {
                // The row before the current one is selected so that it shows above it, often the
                // chapter header. Header views are added because list positions count them.
                // Example: current at row 1 with the title header gives position 1, which is the
                // chapter at row 0.
                listView.setSelection(Math.max(0, i - 1) + listView.getHeaderViewsCount());
                return;
            }
        }
    }

    @Override
    public int[] computeListPositions() {
        if (listView == null) {
            return null;
        }
        View first = listView.getChildAt(0);
        // When no child is laid out, the offset falls back to 0.
        return new int[]{listView.getFirstVisiblePosition(), first == null ? 0 : first.getTop()};
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int position, long id) {
        // position is a group position, which excludes the title header, so it indexes rows
        // directly.
        Object row = rows.get(position);
        if (row instanceof BookNavigator.ExhibitItem && getActivity() instanceof OutlineListener) {
            ((OutlineListener) getActivity()).onOutlineItemClick((BookNavigator.ExhibitItem) row);
        }
        // Returning true consumes every click, so no group ever expands or collapses, and taps on
        // chapter rows do nothing here.
        return true;
    }

    @Override
    public void onContentGraphWillBeUpgraded() {
        // read-only use of the bundle
    }

    @Override
    public void onContentGraphUpgraded(boolean success) {
        // adapter is null until onCreateView, so an upgrade before then reloads nothing.
        if (success && adapter != null) {
            loadRows();
        }
    }

    /** Rows have no children, so the expandable list behaves as a flat list of groups (as on OutlineFragment). */
    public class OutlineAdapter extends PinnedHeaderExpandableListContainer.PinnedHeaderAdapter {
        public final LayoutInflater inflater;

        public OutlineAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getGroupCount() {
            return rows.size();
        }

        @Override
        public Object getGroup(int position) {
            return rows.get(position);
        }

        @Override
        public long getGroupId(int position) {
            // Ids are positions, which shift when rows reload, so ids are not stable.
            return position;
        }

        @Override
        public int getGroupTypeCount() {
            // With one view type per kind, a convertView passed back for a chapter row is always a
            // TocOutlineChapterView, which lets the cast below hold.
            return 2;
        }

        @Override
        public int getGroupType(int position) {
            return rows.get(position) instanceof BookNavigator.Chapter ? 0 : 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getChildCountForGroup(int position) {
            return 0;
        }

        @Override
        public Object getChild(int position, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int position, int childPosition) {
            return 0;
        }

        @Override
        public View getChildViewForGroup(int position, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int position, int childPosition) {
            return false;
        }

        @Override
        public View getGroupViewFor(int position, boolean isExpanded, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof BookNavigator.Chapter) {
                TocOutlineChapterView view = (TocOutlineChapterView) convertView;
                if (view == null) {
                    view = (TocOutlineChapterView) inflater.inflate(R.layout.toc_outline_chapter, parent, false);
                    // Initialization happens only on inflation, so a recycled chapter view keeps
                    // the list and bundle it was first given.
                    view.initialize(listView, bundle);
                    // a chapter's exhibits are always listed under it: nothing to expand or collapse
                    view.outlineRight.setVisibility(View.GONE);
                    view.expandButton.setVisibility(View.GONE);
                }
                boolean lastChapter = true;
                // The scan stops at the first later chapter row. Example: rows A, e1, B, e2 give
                // false for A and true for B.
                for (int i = position + 1; i < rows.size() && lastChapter; i++) {
                    lastChapter = !(rows.get(i) instanceof BookNavigator.Chapter);
                }
                view.bind(getBundleHistoryId(), (BookNavigator.Chapter) row, position, true, lastChapter, false, false);
                return view;
            }
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.toc_outline_exhibit, parent, false);
            BookNavigator.ExhibitItem exhibit = (BookNavigator.ExhibitItem) row;
            ((TextView) view.findViewById(R.id.outline_title)).setText(
                    TextFormatting.htmlToSpanned(exhibit.getTitle(view.getContext())));
            // INVISIBLE rather than GONE keeps the indicator's space in every row's layout.
            view.findViewById(R.id.selected_indicator).setVisibility(
                    exhibit.id != null && exhibit.id.equals(currentExhibitId) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
