/*
 * Base list adapter for notebook notations. The constructor starts a LoadNotebookTask that numbers
 * chapters and exhibits from the BookNavigator, then caches each notation with its exhibit and
 * chapter on the UI thread and calls updateItems. Subclasses choose the sort order through
 * createComparator and turn the sorted notations into the items rows in updateItems. addNotation
 * and removeNotation keep the exhibit and chapter maps in step with the set. The copy constructor
 * shares those maps with the source adapter.
 */
package app.login;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.NotebookActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.s9object.Notation;

import app.graph.GraphNode;
import app.graph.ParamBinder;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.library.util.NodeIndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class BaseNotebookAdapter extends BaseAdapter {

    /**
     * Per-row view cache: entryViews holds the entry views already added to container, in order,
     * so obtainEntryView can reuse the view at a position instead of inflating it again.
     */
    public static class ItemHolder {
        public TextView headerView;
        public LinearLayout container;
        public List<NotebookEntryView> entryViews = new ArrayList<>();
    }

    /**
     * Runs onPreExecute (show progress), then doInBackground (build indices, then post the caching
     * to the UI thread), then onPostExecute (hide progress, refresh the list); cancelLoad stops it
     * through the isCancelled checks.
     */
    public class LoadNotebookTask extends AsyncTask<Void, Void, Void> {
        public NotebookActivity activity;
        public List<Notation> entries;

        /**
         * The context must be a NotebookActivity; any other type fails the cast with a
         * ClassCastException.
         */
        public LoadNotebookTask(Context context, List<Notation> entries) {
            activity = (NotebookActivity)context;
            this.entries = entries;
        }

        @Override
        public void onPreExecute() {
            activity.showProgress();
        }

        @Override
        public Void doInBackground(Void... params) {
            // This runs off the UI thread. An index failure is logged, and entries are still
            // cached with whatever indices were filled. Caching and updateItems change what the
            // list reads, so they are posted to the UI thread.
            ContentBundle bundle = this.activity.getLibrary();
            try {
                buildIndex(bundle);
            } catch (ContentException ex) {
                Log.w(getLogTag(), null, ex);
            }
            activity.runOnUiThread(() -> {
                for (Notation entry : entries) {
                    if (isCancelled()) {
                        break;
                    }
                    cacheExhibit(entry);
                }
                if (!isCancelled()) {
                    updateItems();
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            this.activity.dismissProgress();
            notifyDataSetChanged();
        }

        /**
         * Walks units, their chapters and each chapter's exhibits in navigator order and numbers
         * them with running counters across the whole book, not per unit. For example, two
         * chapters holding 2 and 3 exhibits get chapter indices 0 and 1 and exhibit indices 0 to
         * 4. It then loads each seen chapter's node indices from the bundle into chapterNodes.
         */
        public void buildIndex(ContentBundle bundle) throws ContentException {
            BookNavigator navigator = BaseNotebookAdapter.this.navigator;
            ParamBinder units = navigator.getUnits();
            Set<String> bookCodes = new HashSet<>();
            int chapterIndex = 0;
            int exhibitIndex = 0;

            // Each loop checks isCancelled at the top of every pass, so a cancel stops the walk at
            // every level.
            int count = units.getIndex();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }

                BookNavigator.Unit unit = navigator.new Unit(
                        units.getValueAs(i, GraphNode.class));

                ParamBinder chapters = unit.getChapters();
                if (chapters == null) {
                    // No chapters in this unit.
                    continue;
                }

                int numChapters = chapters.getIndex();
                for (int j = 0; j < numChapters; j++) {
                    if (isCancelled()) {
                        break;
                    }

                    BookNavigator.Chapter chapter = navigator.new Chapter(
                            chapters.getValueAs(j, GraphNode.class), unit.unitId);
                    chapterIndices.put(chapter.id, chapterIndex++);

                    ParamBinder exhibits = chapter.getExhibits();

                    int numExhibits = exhibits.getIndex();
                    for (int k = 0; k < numExhibits; k++) {
                        if (isCancelled()) {
                            break;
                        }

                        BookNavigator.ContentNode exhibit = navigator.new ExhibitItem(
                                exhibits.getValueAs(k, GraphNode.class), chapter.id);
                        exhibitIndices.put(exhibit.id, exhibitIndex++);
                    }

                    // bookCodes is a set, so a chapter id reached twice is read from the bundle
                    // only once.
                    bookCodes.add(chapter.id);
                }
            }

            // Cleared before refilling, so chapters whose index is missing, or that fail with an
            // IOException, leave no stale entry.
            chapterNodes.clear();
            NodeIndexWriter indexUtility = new NodeIndexWriter(bundle);
            for (String bookCode : bookCodes) {
                if (isCancelled()) {
                    break;
                }

                // Chapters with no stored index are left out of chapterNodes rather than mapped to
                // an empty map.
                if (indexUtility.hasBook(bookCode)) {
                    try {
                        Map<String, Integer> indices = indexUtility.readNodeIndices(bookCode);
                        chapterNodes.put(bookCode, indices);
                    } catch (IOException ex) {
                        Log.w(getLogTag(), "File not found for chapter id = "
                                + bookCode, ex);
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }
        }
    }

    public static final String LOG_TAG = BaseNotebookAdapter.class.getSimpleName();

    /**
     * Static, so every adapter shares the value read by the most recent main constructor; the copy
     * constructor leaves it as it was.
     */
    public static float defaultTextSize;

    public LayoutInflater inflater;
    public BookNavigator navigator;
    public double scale;
    public LoadNotebookTask loadTask;

    /**
     * Ordered and deduplicated by the subclass comparator, so two notations it ranks as equal
     * count as one.
     */
    public TreeSet<Notation> notations;
    /**
     * The list rows come from items, not from notations; every change to notations here is
     * followed by updateItems so the subclass can rebuild the rows.
     */
    public List<String> items;
    public HashMap<String, BookNavigator.ExhibitItem> exhibitItems;
    public HashMap<String, BookNavigator.Chapter> chapters;
    /**
     * Filled by buildIndex with each chapter id or exhibit id mapped to its position in book
     * order.
     */
    public final HashMap<String, Integer> chapterIndices;
    public final HashMap<String, Integer> exhibitIndices;
    /**
     * Chapter id mapped to the node index map that NodeIndexWriter reads for that chapter.
     */
    public Map<String, Map<String, Integer>> chapterNodes = new HashMap<>();

    /**
     * Loading starts at once, so the maps fill later on the task's threads; the adapter shows
     * nothing until the task's UI-thread work calls updateItems.
     */
    public BaseNotebookAdapter(Context context, List<Notation> entries,
                               BookNavigator navigator) throws ContentException {
        this.navigator = navigator;
        defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.default_notebook_text_size);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notations = new TreeSet<>(createComparator());
        items = new ArrayList<>();
        exhibitItems = new HashMap<>();
        chapters = new HashMap<>();
        chapterIndices = new HashMap<>();
        exhibitIndices = new HashMap<>();

        loadTask = new LoadNotebookTask(context, entries);
        loadTask.execute();
    }

    /**
     * Copy constructor: the lookup maps are the same objects as in other, so a change made through
     * either adapter shows in both, while notations and items are new. No load task is started
     * here.
     */
    public BaseNotebookAdapter(BaseNotebookAdapter other) {
        inflater = other.inflater;
        navigator = other.navigator;
        scale = other.scale;
        notations = new TreeSet<>(createComparator());
        chapters = other.chapters;
        exhibitItems = other.exhibitItems;
        chapterIndices = other.chapterIndices;
        exhibitIndices = other.exhibitIndices;
        chapterNodes = other.chapterNodes;

        items = new ArrayList<>();
        // Entries are re-added into a set ordered by this adapter's comparator, which may differ
        // from the order used by other.
        TreeSet<Notation> otherNotations = new TreeSet<>(other.notations);
        for (Notation notation : otherNotations) {
            notations.add(notation);
        }
        updateItems();
    }

    public abstract Comparator<Notation> createComparator();

    public abstract void updateItems();

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Replaces any notation with the same clientId. The old one is removed first, which may drop
     * its exhibit and chapter, and then the new one is cached. A replacement whose exhibit cannot
     * be found is therefore removed and not re-added.
     */
    public void addNotation(Notation notation) {
        Notation existing = findNotation(notation.clientId);
        if (existing != null) {
            removeNotation(existing);
        }
        cacheExhibit(notation);
        updateItems();
    }

    /**
     * cancel(true) also interrupts the background thread; the task's loops then stop at their next
     * isCancelled check.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Acts only when the notation was in the set. It then scans the rest: a notation on the same
     * exhibit keeps both the exhibit and its chapter, and one on another exhibit of the same
     * chapter keeps just the chapter. For example, with A on exhibit e1 and B on e2, both in
     * chapter c1, removing A drops e1 from exhibitItems but keeps c1.
     */
    public void removeNotation(Notation notation) {
        if (notations.remove(notation)) {
            String exhibitId = notation.exhibitId;
            BookNavigator.ExhibitItem exhibit = exhibitItems.get(exhibitId);
            // Relies on every notation in the set having an exhibitItems entry, which cacheExhibit
            // puts in place before adding it.
            String chapterCode = exhibit.chapterId;

            boolean foundNotation = false;
            boolean foundChapter = false;

            TreeSet<Notation> temp = new TreeSet<>(notations);
            for (Notation n : temp) {
                if (n.exhibitId.equals(exhibitId)) {
                    foundNotation = true;
                    foundChapter = true;
                    break;
                }

                exhibit = exhibitItems.get(n.exhibitId);
                if (exhibit.chapterId.equals(chapterCode)) {
                    foundChapter = true;
                }
            }

            if (!foundNotation) {
                exhibitItems.remove(exhibitId);
            }
            if (!foundChapter) {
                chapters.remove(chapterCode);
            }

            updateItems();
        }
    }

    /**
     * Linear search by clientId, because the set is ordered by the comparator and not keyed by
     * clientId; it returns the first match in sort order, or null.
     */
    public Notation findNotation(String clientId) {
        TreeSet<Notation> temp = new TreeSet<>(notations);
        for (Notation notation : temp) {
            if (notation.clientId.equals(clientId)) {
                return notation;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they change whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A position inside the holder's list reuses that view; any other position inflates a view and
     * appends it to both the list and the container, so asking for 0, 1, 2 in turn yields views in
     * container order.
     */
    public NotebookEntryView obtainEntryView(int position, ItemHolder holder) {
        NotebookEntryView view;
        if (position < holder.entryViews.size()) {
            view = holder.entryViews.get(position);
        } else {
            view = (NotebookEntryView)inflater.inflate(R.layout.notebook_entry,
                    holder.container, false);
            holder.entryViews.add(view);
            holder.container.addView(view);
        }
        return view;
    }

    /**
     * An exhibit that is already cached needs no lookup. Otherwise the exhibit is resolved through
     * the navigator and stored with its chapter. If the lookup throws, the error is logged and the
     * notation is left out of the set, so it never appears in the list.
     */
    public void cacheExhibit(Notation notation) {
        if (exhibitItems.containsKey(notation.exhibitId)) {
            notations.add(notation);
            return;
        }

        BookNavigator.ExhibitItem exhibit = null;
        try {
            exhibit = navigator.requireExhibit(notation.exhibitId);
        } catch (ContentException ex) {
            Log.w(LOG_TAG, null, ex);
            // Crashlytics
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        if (exhibit != null) {
            exhibitItems.put(notation.exhibitId, exhibit);
            chapters.put(exhibit.chapterId, navigator.findChapter(exhibit.chapterId));
            notations.add(notation);
        }
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Every entry view in the row forwards its click to the parent as a click on the whole row at
     * position; parent must be a ListView, or the cast throws a ClassCastException when a view is
     * clicked.
     */
    public void attachClickListeners(final int position, final ViewGroup parent,
                                        ItemHolder holder) {
        if (holder.entryViews.size() > 0) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView)parent).performItemClick(v, position, getItemId(position));
                }
            };

            for (NotebookEntryView view : holder.entryViews) {
                view.setOnClickListener(listener);
            }
        }
    }
}
