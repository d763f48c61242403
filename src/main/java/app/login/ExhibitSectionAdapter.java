/*
 * Lists notations as one row per chapter, with each row's notations grouped under exhibit headers.
 * updateItems orders chapters by chapterIndices and fills items with their titles and sectionIds
 * with their ids at matching positions. getView picks the notations whose exhibit's chapterId
 * matches the row's id, and bindEntries lays them out as an exhibit title followed by that
 * exhibit's notes. createComparator orders notations using exhibitIndices, start nodes and
 * chapterNodes.
 */
package app.login;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.s9object.Notation;

import app.book.navigation.BookNavigator;
import app.book.navigation.BookNavigator.Chapter;
import app.book.navigation.BookNavigator.ExhibitItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Subclass of {@link BaseNotebookAdapter} for {@link Notation}s grouped by
 * chapter and then by exhibit. The header/group items for this subclass are
 * the chapter titles.
 */
public class ExhibitSectionAdapter extends BaseNotebookAdapter {

    /**
     * Runs parallel to items, so sectionIds.get(p) is the chapter for row p; updateItems creates
     * it and must run before getView.
     */
    public List<String> sectionIds;

    public ExhibitSectionAdapter(Context context, List<Notation> notations, BookNavigator s9BookReader) throws ContentException {
        super(context, notations, s9BookReader);
    }

    public ExhibitSectionAdapter(BaseNotebookAdapter toCopy) {
        super(toCopy);
    }

    /**
     * Lets the anonymous comparator call findNodeOrder on the enclosing adapter.
     */
    public static Integer sectionOrderOf(ExhibitSectionAdapter instance, String exhibitId, Notation notation) {
        return instance.findNodeOrder(exhibitId, notation);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String exhibitId = getItem(position);
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notebook_container, parent, false);
            holder = new ItemHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.notebook_container_layout);
            holder.headerView = (TextView) convertView.findViewById(R.id.notebook_header);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Set header
        holder.headerView.setVisibility(View.VISIBLE);
        // An empty item leaves the header blank; otherwise the text is parsed as HTML, so markup
        // in a title renders as styling.
        if (TextUtils.isEmpty(exhibitId))
            holder.headerView.setText("");
        else
            holder.headerView.setText(Html.fromHtml(exhibitId));
        holder.headerView.setTypeface(null, Typeface.BOLD);

        // The header size is defaultTextSize scaled, in raw pixels; e.g. 20 at scale 1.5 gives 30
        // px.
        holder.headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (defaultTextSize * scale));

        // Bind entries to the appropriate grouping
        List<Notation> onExhibit = new ArrayList<Notation>();
        String sectionId = sectionIds.get(position);
        // Iterating a TreeSet copy yields the notations in sorted order, and notations the
        // ordering ranks equal collapse to one. Every notation's exhibitId must be a key of
        // exhibitItems, because the lookup below dereferences its result.
        TreeSet<Notation> sorted = new TreeSet<Notation>(notations);
        for (Notation notation : sorted) {
            if (exhibitItems.get(notation.exhibitId).chapterId.equals(sectionId)) {
                onExhibit.add(notation);
            }
        }
        bindEntries(holder, onExhibit);
        attachClickListeners(position, parent, holder);
        return convertView;
    }

    @Override
    public Comparator<Notation> createComparator() {
        // Notes sort by exhibit index first, and a note whose exhibit has an index sorts after one
        // whose exhibit has none. For the same exhibit, with equal or missing indices, they
        // compare by start node: the same node compares by startIndex, a missing node comes first,
        // and two missing nodes compare by displayDate. Anything left compares by node order
        // within the chapter, falling back to displayDate when either order is unknown.
        return new Comparator<Notation>() {
            public int compare(Notation note1, Notation note2) {
                Integer order1 = exhibitIndices.get(note1.exhibitId);
                Integer order2 = exhibitIndices.get(note2.exhibitId);
                if (null != order1 && null != order2) {
                    int diff = order1-order2;
                    if (0 != diff)
                        return diff;
                    // else on the same exhibit
                } else if (null != order1) {
                    // Order 1 is non-null
                    return 1;
                } else if (null != order2) {
                    return -1;
                }
                // else we don't know: both null

                if (note1.exhibitId.equals(note2.exhibitId)) {
                    if (null != note1.startNodeId && null != note2.startNodeId) {
                        if (note1.startNodeId.equals(note2.startNodeId)) {
                            // Same exhibit and same start node sort by ascending offset, e.g.
                            // startIndex 5 before 12 because 5 - 12 = -7.
                            return note1.startIndex - note2.startIndex;
                        }
                    } else if (null == note1.startNodeId) {
                        return null == note2.startNodeId ? Double.compare(note1.displayDate, note2.displayDate) : -1;
                    } else if (null == note2.startNodeId) {
                        return 1;
                    }
                }

                // Reached for notes on one exhibit with different start nodes, and for notes on
                // different exhibits whose indices are equal or both missing.
                Integer s1Order = sectionOrderOf(ExhibitSectionAdapter.this, note1.exhibitId, note1);
                Integer s2Order = sectionOrderOf(ExhibitSectionAdapter.this, note2.exhibitId, note2);
                if (s1Order != null && s2Order != null) {
                    return s1Order - s2Order;
                } else {
                    return Double.compare(note1.displayDate, note2.displayDate);
                }
            }
        };
    }

    @Override
    public void updateItems() {
        // Both parallel lists are rebuilt together so items and sectionIds keep the same length
        // and order.
        items.clear();
        sectionIds = new ArrayList<String>();

        List<Chapter> sortedSections = new ArrayList<Chapter>(chapters.values());
        // Sorts ascending by chapter index, but a chapter with an index sorts after one without.
        // Two unindexed chapters tie and keep their order from chapters.values(), since
        // Collections.sort is stable.
        Collections.sort(sortedSections, new Comparator<Chapter>() {
            public int compare(Chapter lhs, Chapter rhs) {
                Integer order1 = chapterIndices.get(lhs.id);
                Integer order2 = chapterIndices.get(rhs.id);
                if (null != order1 && null != order2) {
                    return order1 - order2;
                } else if (null != order1) {
                    return 1;
                } else if (null != order2) {
                    return -1;
                } else {
                    // equal: both null
                    return 0;
                }
            }
        });

        for (Chapter section : sortedSections) {
            items.add(section.title);
            sectionIds.add(section.id);
        }
    }

    /**
     * Finds the exhibit's chapter, then that chapter's map from start node id to order. Returns
     * null when the chapter has no map or the node isn't in it; exhibitId must be present in
     * exhibitItems.
     */
    public final Integer findNodeOrder(String exhibitId, Notation notation) {
        ExhibitItem exhibit = exhibitItems.get(exhibitId);
        Map<String, Integer> ordering = chapterNodes.get(exhibit.chapterId);
        if (ordering != null) {
            return ordering.get(notation.startNodeId);
        } else {
            // We don't know: no order data
            return null;
        }
    }

    /**
     * Returns a list of distinct exhibits drawn out of the provided list of notations.
     *
     * @param displayed Notations being displayed in the notebook
     * @return List of distinct exhibits corresponding to provided notations
     */
    public final List<ExhibitItem> distinctExhibits(List<Notation> displayed) {
        // The HashSet removes duplicate exhibits but gives no order, which is why bindEntries
        // sorts the result.
        Set<ExhibitItem> distinctExhibits = new HashSet<ExhibitItem>();
        for (Notation notation : displayed) {
            distinctExhibits.add(exhibitItems.get(notation.exhibitId));
        }

        return new ArrayList<ExhibitItem>(distinctExhibits);
    }

    /**
     * Binds a header entry for each exhibit followed by its notations.
     *
     * @param holder   View holder for this group
     * @param onSubSec Notations belonging to this group
     */
    public final void bindEntries(ItemHolder holder, List<Notation> onSubSec) {
        int order;
        NotebookEntryView entry;
        int viewsBound = 0;

        // For each exhibit with notations
        List<ExhibitItem> exhibits = distinctExhibits(onSubSec);

        // Here indexed exhibits come first, the reverse of the chapter sort, and two unindexed
        // exhibits fall back to id order so the layout is repeatable.
        Collections.sort(exhibits, new Comparator<ExhibitItem>() {
            @Override
            public int compare(ExhibitItem lhs, ExhibitItem rhs) {
                Integer order1 = exhibitIndices.get(lhs.id);
                Integer order2 = exhibitIndices.get(rhs.id);
                if (null != order1 && null != order2) {
                    return order1 - order2;
                } else if (null != order1) {
                    return -1;
                } else if (null != order2) {
                    return 1;
                } else {
                    // equal: both null
                    return lhs.id.compareTo(rhs.id);
                }
            }
        });

        // Each exhibit takes one slot for its title and one per matching notation, so viewsBound
        // counts slots; e.g. exhibits with 2 and 1 notes use 5 slots.
        for (ExhibitItem exhibit : exhibits) {

            // Add exhibit's title
            order = viewsBound++;
            entry = obtainEntryView(order, holder);
            entry.showHeader(exhibit.title, scale);

            // For each notation in this exhibit
            for (Notation notation : onSubSec) {
                // onSubSec is scanned once per exhibit, so notes within an exhibit keep the order
                // they were given in.
                if (!exhibit.id.equals(notation.exhibitId))
                    continue;
                order = viewsBound++;
                entry = obtainEntryView(order, holder);
                entry.showNoteContent(notation, scale);
            }

            // entry now holds the last view bound for this exhibit, so only that view loses its
            // divider.
            entry.hideDivider();
        }

        // Remove and release extraneous views
        for (int i = viewsBound, size = holder.entryViews.size(); i < size; i++)
            holder.container.removeView(holder.entryViews.get(i));
        // Views past viewsBound are removed and dropped from entryViews, so a recycled row keeps
        // no entries from a previous chapter.
        holder.entryViews = holder.entryViews.subList(0, viewsBound);
    }
}
