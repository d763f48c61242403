/*
 * Groups notations into one list row per local calendar day. updateItems turns each notation's
 * displayDate into a yyyyMMdd day string and keeps each day once as a row item. getView parses the
 * row's day back into a Date and collects the notations whose own day string matches. bindDay then
 * fills the reused container with a date entry followed by one entry per notation.
 */
package app.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.s9object.Notation;

import app.book.navigation.BookNavigator.ExhibitItem;
import app.library.util.DebugLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Subclass of {@link BaseNotebookAdapter} for {@link Notation}s grouped by
 * date. The header/group items for this subclass are dates.
 */
public class DateSectionAdapter extends BaseNotebookAdapter {
    public static final String TAG = DateSectionAdapter.class.getSimpleName();

    /**
     * Parsing and formatting share this one instance, so a day string made in updateItems parses
     * back to midnight of that same day.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public DateSectionAdapter(BaseNotebookAdapter toCopy) {
        super(toCopy);
    }

    /**
     * A recycled row keeps its ItemHolder in the view tag, so bindDay overwrites or trims the
     * entry views left from an earlier day instead of rebuilding them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String dayStr = getItem(position);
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
        // The header is blanked and hidden because bindDay shows the date as the first entry
        // inside the container.
        holder.headerView.setText("");
        holder.headerView.setVisibility(View.GONE);

        // Create an entry for each notation made on this day
        try {
            List<Notation> onDate = new ArrayList<Notation>();
            Date day = DATE_FORMAT.parse(dayStr);
            SortedSet<Notation> sorted = new TreeSet<Notation>(notations);
            for (Notation notation : sorted) {
                // displayDate is multiplied by 1000 to give Date milliseconds, so it is read as
                // seconds; the cast drops any remaining fraction, e.g. 12.3456 becomes 12345 ms.
                Date creationDate = new Date((long) (notation.displayDate * 1000));
                if (isSameDay(creationDate, day))
                    onDate.add(notation);
            }
            bindDay(holder, onDate, DATE_FORMAT.parse(dayStr));
        } catch (ParseException e) {
            DebugLog.logVerbose(TAG, "ParseException occurred when parsing " + dayStr + " for a date.");
        }
        attachClickListeners(position, parent, holder);
        return convertView;
    }

    @Override
    public Comparator<Notation> createComparator() {
        return new Comparator<Notation>() {
            public int compare(Notation notation1, Notation notation2) {
                // The arguments are swapped, so a later displayDate sorts first.
                return Double.compare(notation2.displayDate, notation1.displayDate);
            }
        };
    }

    @Override
    public void updateItems() {
        // A day is added the first time any notation falls on it, so rows follow the TreeSet's
        // order; e.g. notations on days A, A, B give rows A then B.
        items.clear();

        List<Double> noteDateTimes = new ArrayList<Double>();
        for (Notation s9notation : new TreeSet<Notation>(notations))
            noteDateTimes.add(s9notation.displayDate);

        Set<String> days = new HashSet<String>();
        for (double dateTime : noteDateTimes) {
            String day = DATE_FORMAT.format((long) (dateTime * 1000));
            if (days.add(day))
                items.add(day);
        }
    }

    // Note: because this is in the local timezone, this could potentially have some problems on days where a
    // user time shifts.
    public final boolean isSameDay(Date one, Date two) {
        return DATE_FORMAT.format(one).equals(DATE_FORMAT.format(two));
    }

    /**
     * Slot 0 shows the date and notations fill slots 1 to n, so position ends at n + 1, the number
     * of views kept. With an empty list, entry stays null, only the date slot remains, and no
     * divider is hidden.
     */
    public final void bindDay(ItemHolder holder, List<Notation> onDay, Date date) {
        // Show date
        obtainEntryView(0, holder).showDate(date, scale);

        int position = 1;
        NotebookEntryView entry = null;
        for (Notation notation : onDay) {
            ExhibitItem exhibit = exhibitItems.get(notation.exhibitId);
            entry = obtainEntryView(position++, holder);
            String nodeTitle = chapters.get(exhibit.chapterId).title;
            entry.showNote(notation, nodeTitle, exhibit.title, scale);
        }

        if (null != entry)
            entry.hideDivider();

        // Remove and release extraneous views
        int viewsBound = position;
        // Views past the bound count are removed from the container and dropped from entryViews,
        // so a row reused from a busier day shows no stale entries.
        for (int i = viewsBound, size = holder.entryViews.size(); i < size; i++)
            holder.container.removeView(holder.entryViews.get(i));
        holder.entryViews = holder.entryViews.subList(0, viewsBound);
    }
}
