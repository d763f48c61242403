package app.login;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.InkDocEvents;
import com.dalnotix.android.view.PinnedHeaderExpandableListContainer;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Bundle.Chapter;
import com.dalnotix.s9object.Bundle.Unit;

import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.graph.GraphNode;
import app.graph.ParamBinder;
import app.library.ui.ProgressArcDrawable;
import app.library.util.DebugLog;
import app.library.util.Flavor;
import app.library.util.TextFormatter;
import app.library.util.TextFormatting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The {@link BookTitleFragment2} subclass that implements the Outline page for books with no toc.
 */
public class OutlineFragment extends BookTitleFragment2
{
    public static final String TAG5 = OutlineFragment.class.getSimpleName();

    /**
     * A row-type for use with plotting items in a table of contents in this book.
     */
    public interface OutlineRow
    {
        /**
         * Get a view for this row.
         *
         * @param convertView A View that may be re-adapted for use as this row's view.
         * @param parent A ViewGroup in which the new View is being created
         * @param isTail A boolean indicating whether or not this view is the last in its group.
         *               (Need this flag to suppress the divider.)
         * @return An instance-specific Android View reflecting the data held by this row
         */
        View getView(View convertView, ViewGroup parent, boolean isTail);

        /**
         * @return The view-type as recognized by Android
         */
        int getType();
        
    }

    /**
     * The adapter for the outline list.
     */
    public class OutlineAdapter extends PinnedHeaderExpandableListContainer.PinnedHeaderAdapter implements DownloadListener
    {
        public LayoutInflater inflater;

        // The simplified collection of data.
        public List<OutlineRow> rows = new ArrayList<OutlineRow>();

        public ImageView omniView;
        public Brand brand;
        public ColorDrawable darkDrawable;

        /**
         * Create an OutlineAdapter.
         * @param inflater For view inflation.
         */
        public OutlineAdapter(LayoutInflater inflater)
        {
            super();
            this.inflater = inflater;
            brand = getApplication().getAxisManager().getAxis().brand;
            if (brand != null)
            {
                // A dark color of 0 leaves darkDrawable null, so getDarkDrawable is only used
                // behind the same non-zero check.
                if (brand.darkColorInt != 0)
                {
                    darkDrawable = new ColorDrawable(brand.darkColorInt);
                }
            }
        }

        /**
         * Get the drawable in the brand's dark color.
         * @return the dark drawable, or null if the brand has no dark color
         */
        private ColorDrawable getDarkDrawable()
        {
            return darkDrawable;
        }

        private Brand getBrand()
        {
            return brand;
        }

        @Override
        public int getGroupCount()
        {
            return rows.size();
        }

        @Override
        public OutlineRow getGroup(int groupPosition)
        {
            return rows.get(groupPosition);
        }

        /**
         * All groups report id 0. This is consistent with hasStableIds returning false.
         */
        @Override
        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        @Override
        public int getGroupType(int groupPosition)
        {
            return getGroup(groupPosition).getType();
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getGroupViewFor(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // A row is the tail of its run if the next row has another type.
            boolean isTail = (( groupPosition+1 >= getGroupCount() ) ||
                getGroup(groupPosition+1).getType() != getGroup(groupPosition).getType() );
            // The divider is hidden on the last row before the type changes, and on the last row
            // of the list. The row type values 0, 1 and 2 must stay distinct for this comparison
            // to work.
            return getGroup(groupPosition).getView(convertView, parent, isTail);
        }

        /**
         * Rows have no children, so the expandable list behaves as a flat list of groups.
         */
        @Override
        public int getChildCountForGroup(int groupPosition)
        {
            return 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public View getChildViewForGroup(int groupPosition, int childPosition, boolean isLastChild,
                                         View convertView, ViewGroup parent)
        {
            return null;
        }

        @Override
        public boolean isChildSelectable(int i, int i2)
        {
            return false;
        }

        @Override
        public void onUpdateUnpacked(DownloadStatus2 status)
        {
        }

        @Override
        public void onDownloadQueued(DownloadStatus2 status)
        {
            // Tickle the view.
            notifyDataSetChanged();
        }

        @Override
        public void onDownloadProgress(DownloadStatus2 status)
        {
            // omniView is only set once the toc row has been inflated. Until then, progress
            // callbacks change nothing and wait for the next rebind.
            if (omniView != null)
            {
                // Only the standalone download's status drives the toc row's progress.
                if (status.isStandalone())
                {
                    // State 1100 leaves the current arc level untouched, both here and when the
                    // toc row is bound.
                    if (status.getState() != 1100)
                    {
                        float progress = getDownloadProgress(status);
                        // Drawable levels run from 0 to 10000, so progress is scaled by 10000. The
                        // 0.01 floor becomes level 100, the same level a queued chapter row starts
                        // at.
                        omniView.setImageLevel((int) (progress * 10000));
                        omniView.invalidate();
                    }
                }
            }
        }

        @Override
        public void onDownloadCancelled(DownloadStatus2 status)
        {
            // Tickle the view.
            notifyDataSetChanged();
        }

        @Override
        public void onDownloadFailed(DownloadStatus2 status)
        {
            // Tickle the view.
            notifyDataSetChanged();
        }

        /**
         * Add a chapter row to the list.
         * @param chapter the chapter to show
         */
        public void addChapter(Chapter chapter)
        {
            rows.add(new ChapterRow(chapter));

            notifyDataSetChanged();
        }

        /**
         * Add a unit row to the list.
         * @param unit the unit to show
         */
        public void addUnit(Unit unit)
        {
            rows.add(new UnitRow(unit));
            notifyDataSetChanged();
        }

        /**
         * Add the toc row to the list.
         */
        public void addTocRow()
        {
            rows.add(new TocRow());
            notifyDataSetChanged();
        }

        @Override
        public void onDownloadFinished(DownloadStatus2 status)
        {
            // Tickle the view.
            notifyDataSetChanged();
        }

        /**
         * A row class for chapter data in our table of contents.
         */
        public class ChapterRow implements OutlineRow
        {
            public Chapter chapter;

            public ChapterRow(Chapter chapter)
            {
                // A null chapter is rejected at construction, so getView can read its fields
                // without checking.
                if (chapter == null)
                {
                    throw new IllegalArgumentException("Chapter can't be null!");
                }
                this.chapter = chapter;
            }

            @Override
            public View getView(final View convertView, ViewGroup parent, boolean isTail)
            {
                final ChapterViewHolder viewHolder;

                // If there is no old view,
                final View rowView;
                if (convertView == null)
                {
                    // Inflate the layout,
                    rowView = inflater.inflate(R.layout.toc_outline_chapter, parent, false);

                    // Set up a view-holder for all of the views to carry around,
                    viewHolder = new ChapterViewHolder();
                    rowView.setTag(viewHolder);

                    // Set each field in the view-holder,
                    viewHolder.chapterLabel = (TextView) rowView.findViewById(R.id.outline_chapter);
                    viewHolder.titleLabel = (TextView) rowView.findViewById(R.id.outline_title);
                    viewHolder.dividerView = rowView.findViewById(R.id.bottom_divider);
                    viewHolder.omniView = (ImageView) rowView.findViewById(R.id.omni_view);

                    // Hide widgets used in toc rows,
                    rowView.findViewById(R.id.outline_download_or_expand_button).setVisibility(View.GONE);
                    rowView.findViewById(R.id.outline_right).setVisibility(View.GONE);
                    rowView.findViewById(R.id.title_indicator_divider).setVisibility(View.GONE);

                    // Turn on button-style touch behavior,
                    final View clickTarget = rowView;
                    rowView.findViewById(R.id.content).setBackgroundResource(android.R.color.transparent);
                    // The content child gets its own long-click listener, which forwards to the
                    // row view so a long press on the content reaches the row.
                    rowView.findViewById(R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return clickTarget.performLongClick();
                        }
                    });
                }
                // Else, we are recycling:
                else
                {
                    // Reuse the existing view,
                    rowView = convertView;

                    // Get the view-holder from this view.
                    viewHolder = (ChapterViewHolder) rowView.getTag();
                }

                // This row's chapter data might be there or not. Hide one of the label views
                // and configure the other.
                if (chapter.designation != null || chapter.enumeration != null)
                {
                    Spanned chapterLabel = TextFormatting.htmlToSpanned(TextFormatter.format(
                        "%s %s", chapter.designation, chapter.enumeration));
                    viewHolder.chapterLabel.setVisibility(View.VISIBLE);
                    // Set the content of the chapter text.
                    viewHolder.chapterLabel.setText(chapterLabel);
                }
                else
                {
                    // Recycled views keep the state of their last row, so the label is cleared and
                    // hidden rather than just left as it was.
                    viewHolder.chapterLabel.setText("");
                    viewHolder.chapterLabel.setVisibility(View.GONE);
                }
                if (chapter.title != null)
                {
                    // Set the title to the title field.
                    viewHolder.titleLabel.setText(TextFormatting.htmlToSpanned(chapter.title));
                }
                if (isTail)
                {
                    viewHolder.dividerView.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
                ViewGroup.LayoutParams params = viewHolder.dividerView.getLayoutParams();
                // The divider is made at least 2px tall, whatever height the layout gives it.
                params.height = Math.max(2, params.height);
                viewHolder.dividerView.setLayoutParams(params);

                // Configure the icon on the right:
                // If the chapter is not available,
                if (!mLibrary.isChapterOwned(getBundleHistoryId(), chapter.chapterId) )
                {
                    // Set the unavailable-chapter drawable.
                    viewHolder.omniView.setImageResource(R.drawable.icn_lock);
                    viewHolder.omniView.setOnClickListener(null);

                    // Strip away the brand color.
                    viewHolder.omniView.setColorFilter(0);

                    // We are done here.
                    return rowView;
                }

                // Else, look into the state of this download:
                final DownloadStatus2 status = mLibraryManager.getDownloadState(mBundleHistoryId,  chapter.chapterId);

                if (status.isQueued())
                {
                    final ProgressArcDrawable arcDrawable = new ProgressArcDrawable();
                    arcDrawable.setStrokeWidthDp(1.0f, getResources().getDisplayMetrics());
                    int padding = (int) getResources().getDimension(R.dimen.toc_omni_pie_padding);
                    viewHolder.omniView.setPadding(padding, padding, padding, padding);
                    // A dark color of 0 counts as no brand color, and the content color is used
                    // instead. The same rule holds everywhere the brand tint is applied.
                    if (getBrand() != null && getBrand().darkColorInt != 0)
                    {
                        viewHolder.omniView.setColorFilter(getBrand().darkColorInt);
                    }
                    else
                    {
                        viewHolder.omniView.setColorFilter(getResources().getColor(R.color.content_color));
                    }
                    viewHolder.omniView.setImageDrawable(arcDrawable);
                    // A queued chapter shows the arc at level 100 out of 10000, the same as the
                    // 0.01 progress floor.
                    viewHolder.omniView.setImageLevel(100);
                    viewHolder.omniView.setOnClickListener(null);
                }
                else if (status.getState() == 1000)
                {
                    Log.wtf(TAG5, "*NoToc*OutlineFragment displaying data with a Toc");
                }
                // Else, offer a download button.
                else
                {
                    viewHolder.omniView.setPadding(0, 0, 0, 0);
                    viewHolder.omniView.setImageDrawable(
                        getResources().getDrawable(R.drawable.btn_store_download));

                    if (getBrand() != null && getBrand().darkColorInt != 0)
                    {
                        viewHolder.omniView.setColorFilter(getBrand().darkColorInt);
                    }
                    else
                    {
                        viewHolder.omniView.setColorFilter(getResources().getColor(R.color.content_color));
                    }

                    viewHolder.omniView.setEnabled(true);
                    viewHolder.omniView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            String logString = "Download chapter: " + chapter.title;
                            // status is captured when the row is bound. The download only starts
                            // if that bound state was 0, so rebinding is what picks up a later
                            // state.
                            if (status.getState() == 0)
                            {
                                mLibraryManager.downloadChapter(getActivity(), mBundleHistoryId, chapter.chapterId);
                                DalnotixApplication.getInstance(v.getContext()).logFirebaseEventWithParams(
                                    AnalyticsDataSource.Companion.getInstance(v.getContext().getAssets())
                                        .getFirebaseAnalyticsEventWithParams(
                                            EventTypes.INKDOC_EVENT,
                                            InkDocEvents.DOWNLOAD_CHAPTER.getLookupKey(),
                                            chapter.title));
                                // Disable the button to prevent any other click
                                // listeners from this instance.
                                v.setEnabled(false);
                                // Clearing the listener makes a second tap on this view do nothing
                                // until the row is bound again.
                                v.setOnClickListener(null);
                            }
                        }
                    });
                }

                return rowView;
            }

            public class ChapterViewHolder
            {
                public TextView chapterLabel;
                public TextView titleLabel;
                public View dividerView;
                public ImageView omniView;
            }

            @Override
            public int getType()
            {
                return 2;
            }
        }

        /**
         * A row class for unit titles in our table of contents.
         */
        public class UnitRow implements OutlineRow
        {
            public Unit unit;

            public UnitRow(Unit unit)
            {
                if (unit == null)
                {
                    throw new IllegalArgumentException("Unit can't be null!");
                }
                this.unit = unit;
            }

            @Override
            public View getView(View convertView, ViewGroup parent, boolean isTail)
            {
                final UnitViewHolder viewHolder;

                // If there is no old view,
                final View rowView;
                if (convertView == null)
                {
                    // Inflate the layout,
                    rowView = inflater.inflate(R.layout.no_toc_outline_unit, parent, false);

                    // Set up a view-holder for all of the views to carry around,
                    viewHolder = new UnitViewHolder();

                    // Put the title-view in the view-holder.
                    viewHolder.titleView = (TextView) rowView.findViewById(R.id.outline_title);
                    rowView.setTag(viewHolder);

                    if (getBrand() != null && getBrand().darkColorInt != 0)
                    {
                        // Get the dark color.
                        int darkColor = getBrand().darkColorInt;

                        // Set the title view's text color.
                        viewHolder.titleView.setTextColor(darkColor);

                        // Set the divider's drawable.
                        ImageView divider = (ImageView) rowView.findViewById(R.id.bottom_divider);
                        divider.setImageDrawable(getDarkDrawable());
                    }
                }

                // Else, we are recycling:
                else
                {
                    // Reuse the existing view,
                    rowView = convertView;

                    // Get the view-holder from this view.
                    viewHolder = (UnitViewHolder) rowView.getTag();
                }

                // Strip this view of any listener that may have been attached previously.
                rowView.setOnClickListener(null);

                // Style this units title.
                viewHolder.titleView.setText(Html.fromHtml(
                    TextFormatter.format("%s %s %s", unit.designation, unit.enumeration, unit.title).
                        toUpperCase(Locale.US)));

                // Unit text is upper-cased with Locale.US, so the result does not depend on the
                // device language.
                return rowView;
            }

            @Override
            public int getType()
            {
                return 1;
            }

            public class UnitViewHolder
            {
                public TextView titleView;
            }
        }

        /**
         * A row class for the button that allows users to download the table of contents.
         */
        public class TocRow implements OutlineRow
        {
            @Override
            public View getView(View convertView, ViewGroup parent, boolean isTail)
            {
                // If there is no old view,
                final View rowView;
                if (convertView == null)
                {
                    // Inflate the layout,
                    rowView = inflater.inflate(R.layout.toc_outline_chapter, parent, false);

                    // Configure the top omni-view:
                    omniView = (ImageView) rowView.findViewById(R.id.omni_view);

                    // Hide the stuff, that isn't applicable on toc views:
                    rowView.findViewById(R.id.outline_download_or_expand_button).setVisibility(View.GONE);
                    rowView.findViewById(R.id.outline_right).setVisibility(View.GONE);
                    rowView.findViewById(R.id.title_indicator_divider).setVisibility(View.GONE);
                    rowView.findViewById(R.id.outline_chapter).setVisibility(View.GONE);


                    // Turn on button-style touch behavior,
                    final View clickTarget = rowView;
                    rowView.findViewById(R.id.content).setBackgroundResource(android.R.color.transparent);
                    rowView.findViewById(R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return clickTarget.performLongClick();
                        }
                    });
                }
                // Else, we are recycling:
                else
                {
                    // Reuse the existing view,
                    rowView = convertView;
                }

                // Set the title of the toc row.
                TextView titleView = (TextView) rowView.findViewById(R.id.outline_title);
                titleView.setText(getString(R.string.book_home_table_of_contents));

                // Look into the state of this download:
                final DownloadStatus2 status = mLibraryManager.getDownloadState(mBundleHistoryId,  null);
                // A toc download state that is null ends the activity. The color filter below is
                // still applied to the view that is returned.
                if (status != null)
                {
                    // Configure the omni view as a progress view, if the download is queued
                    // or in state 1000.
                    if (status.isQueued() || status.getState() == 1000)
                    {
                        final ProgressArcDrawable arcDrawable = new ProgressArcDrawable();
                        arcDrawable.setStrokeWidthDp(1.0f, getResources().getDisplayMetrics());
                        omniView.setImageDrawable(arcDrawable);
                        int padding = (int) getResources().getDimension(R.dimen.toc_omni_pie_padding);
                        omniView.setPadding(padding, padding, padding, padding);
                        // State 1000 draws a full arc at level 10000. Any other queued state draws
                        // its computed progress, except 1100, which leaves the level as it is.
                        if (status.getState() == 1000)
                        {
                            omniView.setImageLevel(10000);
                        }
                        else if (status.getState() != 1100)
                        {
                            float progress = getDownloadProgress(status);
                            omniView.setImageLevel((int) (progress * 10000));
                        }
                        omniView.invalidate();
                    }
                    else
                    {
                        // Set the right view to that of a download icon.
                        omniView.setPadding(0, 0, 0, 0);
                        // The padding is reset because a recycled view may still carry the arc
                        // padding from a queued state.
                        omniView.setImageResource(R.drawable.btn_store_download);
                        omniView.setEnabled(true);
                        omniView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Disable the button to prevent any other click listeners from
                                // this instance.
                                v.setEnabled(false);
                                v.setOnClickListener(null);

                                // Register the adapter as a download listener for this bundle.
                                mLibraryManager.addBundleDownloadListener(mBundleHistoryId, OutlineAdapter.this);

                                // Start download.
                                mLibraryManager.downloadToc(getActivity(), mBundleHistoryId);
                                DalnotixApplication.getInstance(v.getContext()).logFirebaseEventWithParams(
                                    AnalyticsDataSource.Companion.getInstance(v.getContext().getAssets())
                                    .getFirebaseAnalyticsEventWithParams(
                                        EventTypes.INKDOC_EVENT,
                                        InkDocEvents.DOWNLOAD_TOC.getLookupKey()));
                            }
                        });
                    }
                }
                else
                {
                    // Without a download state, close the activity.
                    getActivity().finish();
                }

                if (getBrand() != null && getBrand().darkColorInt != 0)
                {
                    omniView.setColorFilter(getBrand().darkColorInt);
                }
                else
                {
                    omniView.setColorFilter(getResources().getColor(R.color.content_color));
                }

                return rowView;
            }

            @Override
            public int getType()
            {
                return 0;
            }
        }
    }

    /**
     * The list header: the book title, or a spacer.
     */
    public View headerTitleView;
    /**
     * The extra space between the title and the actual outline.
     */
    public View headerSpacerView;
    /**
     * The concrete view for presenting the data.
     */
    public PinnedHeaderExpandableListContainer.PinnedExpandableListView listView;
    /**
     * The adapter for our list.
     */
    public OutlineAdapter adapter;

    // lifecycle callbacks

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_outline, container, false);
        listView = ((PinnedHeaderExpandableListContainer)
            rootView.findViewById(R.id.exp_list_outline)).getExpandableListView();
        attachScrollListener(listView);

        // Set up 2 header views.
        headerTitleView = shouldShowBookTitle() ?
            inflater.inflate(R.layout.header_book_title, listView, false) :
            inflater.inflate(R.layout.book_home_header_spacer, listView, false);

        headerSpacerView = inflater.inflate(R.layout.book_home_header_spacer_extra, listView, false);

        if (adapter != null)
        {
            mLibraryManager.removeDownloadListener(adapter);
        }
        adapter = new OutlineAdapter(inflater);
        // Registered here and removed in onDetach, so download callbacks stop reaching the adapter
        // once the fragment is detached.
        mLibraryManager.addBundleDownloadListener(getBundleHistoryId(), adapter);
        return rootView;
    }

    @Override
    public void onDetach()
    {
        mLibraryManager.removeDownloadListener(adapter);

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Add the title header; without a book title, add the spacer header as well.
        listView.addHeaderView(headerTitleView);
        // Whether the book title is shown decides both which header view is inflated and whether
        // the spacer is added. With a title, the list has one header; without, it has two.
        if (shouldShowBookTitle())
        {
            addBookTitlePane();
        }
        else
        {
            listView.addHeaderView(headerSpacerView);
        }
        // The toc row is added first, so it is always the top data row, above every unit and
        // chapter.
        adapter.addTocRow();

        // Find the unit from which to display data.
        ParamBinder unitBinder = mLibrary.getPartChapters(getBundleHistoryId());
        // Without a unit binder the page cannot be built. The error is logged and recorded, the
        // activity finishes, and the adapter is never set on the list.
        if (unitBinder == null)
        {
            GraphNode unit = mLibrary.getCurrentBundleObject(getBundleHistoryId());

            String titleDump = "";

            if ( unit != null )
            {
                titleDump = unit.toJsonString();
            }

            IllegalStateException exception = new IllegalStateException( "No unit found: bundleHistoryId=" + getBundleHistoryId() + ", titleDump=" + titleDump );
            DebugLog.logErrorWithException( TAG5, null, exception );
            FirebaseCrashlytics.getInstance().recordException(exception);

            // This is a terminal error.
            Toast.makeText( getActivity(), R.string.unable_to_navigate_to_destination, Toast.LENGTH_LONG).show();

            getActivity().finish();

            return;
        }

        // Step through all units and add them. Add them to this adapter. If there's no title with them, don't add it to the adapter.
        for ( int unitIndex = 0; unitIndex < unitBinder.getIndex(); unitIndex++ )
        {
            // Reset the check for at least 1 chapter in this unit that is available.
            boolean isFirstChapter = true;

            GraphNode unitNode = unitBinder.getValueAs( unitIndex, GraphNode.class );
            Unit unit = unitNode.toObject( Unit.class );

            String unitTitle = TextFormatter.format("%s %s: %s", unit.designation, unit.enumeration, unit.title);
            String unitLogString = "Unit index: " + unitIndex + ", title: " + unitTitle;

            ParamBinder chapterBinder = mLibrary.getChapters(unitNode);

            // Step through all chapters based on the index.
            for ( int chapterIndex = 0; chapterIndex < chapterBinder.getIndex(); chapterIndex++)
            {
                Chapter chapter = chapterBinder.getValueAs( chapterIndex, GraphNode.class ).toObject( Chapter.class );
                String chapterTitle = TextFormatter.format("%s %s: %s", chapter.designation, chapter.enumeration, chapter.title);
                String chapterLogString = "Chapter index: " + chapterIndex + ", title: " + chapterTitle;

                // With a non-zero public flavor id every chapter is listed; otherwise only
                // the available ones.
                if (Flavor.getPublicFlavorId() != 0 ||
                    mLibrary.isChapterOwned( getBundleHistoryId(), chapter.chapterId))
                {
                    // Before the first listed chapter of this unit, add the unit's row,
                    // unless the unit has no title.
                    if ( isFirstChapter )
                    {
                        if (!unitTitle.isEmpty())
                        {
                            // Add the row for the unit if there is a title.
                            adapter.addUnit(unit);
                        }
                        // Cleared even when the title is empty, so a unit never gets a row partway
                        // through its chapters.
                        isFirstChapter = false;
                    }

                    // Add the row for the chapter.
                    adapter.addChapter(chapter);
                }
            }
        }

        // Set the adapter on the list-view.
        listView.setAdapter(adapter);

        // If there is a well-formed saved scroll position, scroll the list back to it now.
        if (listPositions != null && listPositions.length == 2 )
        {
            // The saved index counts data rows only, because computeListPositions subtracts the
            // headers, so the header count is added back before restoring.
            listView.setSelectionFromTop(listPositions[0] + listView.getHeaderViewsCount(), listPositions[1]);
        }
    }


    // scrolling

    @Override
    public int[] computeListPositions()
    {
        int[] position = new int[2];

        // We compute the position using the adapter position of the first visible item
        // and that item's pixel offset from the top.

        // first, get the position of the first visible view (including header views)
        int firstVisibleListIndex = listView.getFirstVisiblePosition();
        // if the list is empty, return the empty position
        View firstVisibleView = listView.getChildAt(0);
        // A list with no child views yet has no offset to measure, so the raw first position is
        // returned with offset 0.
        if (firstVisibleView == null)
        {
            position[0] = firstVisibleListIndex;
            position[1] = 0;
            return position;
        }
        else if (firstVisibleListIndex < listView.getHeaderViewsCount())
        {
            // find the position's offset from the top in pixels; the index is always 0
            if(firstVisibleView == headerSpacerView)
            {
                position[1] = firstVisibleView.getTop() + headerSpacerView.getHeight();
            }
            else if(firstVisibleView == headerTitleView)
            {
                position[1] = firstVisibleView.getTop() + headerTitleView.getHeight();
                if(listView.getHeaderViewsCount()>1)
                {
                    position[1] += headerSpacerView.getHeight();
                }
            }
            else
            {
                position[1] = firstVisibleView.getTop();
            }
            return position;
        }
        else
        {
            // find the position's offset from the top in pixels; the index is offset by the
            // number of header views
            int firstVisibleDataIndex = firstVisibleListIndex - listView.getHeaderViewsCount();
            int firstVisibleDataOffset = firstVisibleView.getTop();
            position[0] = firstVisibleDataIndex;
            position[1] = firstVisibleDataOffset;
            return position;
        }
    }

    /**
     * Compute a normalized progress value to show on the Toc row.
     * @param status the inputted status
     * @return the progress value
     */
    public static
    float getDownloadProgress(DownloadStatus2 status)
    {
        // Maps the state to a 0.01..1.0 progress value, with the first stage weighted 0.75 and the
        // second 0.25. State 400 at 50 of 100 gives 0.5 * 0.75 = 0.375. State 500 at 40 of 100
        // gives 0.75 + 0.4 * 0.25 = 0.85. States 800 and 1000 give 1.0. Any other state gives 0,
        // which is raised to the 0.01 floor.
        int state = status.getState();
        float firstStage = 0.0f;
        float secondStage = 1.0f;
        if (state == 400)
        {
            firstStage = (float) status.getProgress() / status.getMaxProgress();
            secondStage = 0.0f;
        }
        else if (state == 500)
        {
            secondStage = (float) status.getProgress() / status.getMaxProgress();
            firstStage = 1.0f;
        }
        else if (state == 800 || state == 1000)
        {
            firstStage = 1.0f;
        }
        else
        {
            secondStage = 0.0f;
        }

        // The first stage weighs three quarters, the second one quarter.
        return Math.max(0.01f, firstStage * 0.75f + secondStage * 0.25f);
    }
}
