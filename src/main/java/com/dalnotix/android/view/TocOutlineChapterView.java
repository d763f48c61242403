package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.InkDocEvents;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.axis.Brand;

import app.login.AppContainer;
import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.library.ui.ProgressArcDrawable;
import app.library.util.ImageLoader;
import app.library.util.TextFormatter;
import app.library.util.TextFormatting;

/**
 * Provides a link to a particular chapter from the table of contents. The download status of the chapter also
 * appears within this view.
 * <p/>
 * <p/>
 * We implement <code>DownloadListener</code> so we can receive notifications about the status of downloading a
 * chapter.
 */
public class TocOutlineChapterView extends RelativeLayout implements DownloadListener {

    /**
     * The text view that describes the chapter enumeration/designation
     */
    public TextView chapterLabel;

    /**
     * The "currently downloading" pie or "chapter is downloaded" icon
     */
    public ImageView downloadIcon;

    /**
     * The chapter title text
     */
    public TextView titleText;

    /**
     * The arrow that shows whether the module is expanded or collapsed
     */
    public ImageButton expandButton;

    /**
     * Thumbnail request still in flight. It is cancelled before a new one starts, so a recycled
     * view never shows an earlier chapter's image.
     */
    public ImageLoader.RequestToken pendingRequest;

    /**
     * The area the user can tap on to expand or collapse the module
     */
    public View outlineRight;

    /**
     * The bottom divider
     */
    public View bottomDivider;

    /**
     * The small side bar that appears on the left representing the currently open chapter. It is made visible and
     * invisible.
     */
    public View selectedIndicator;

    /**
     * Actually the pie
     */
    public Drawable pieDrawable;

    /**
     * The actual view that is expanded or collapsed
     */
    public PinnedHeaderExpandableListContainer.PinnedExpandableListView expandListener;

    /**
     * The actual chapter data
     */
    public BookNavigator.Chapter chapter;

    /**
     * The index of the module this view is a chapter of
     */
    public int groupPosition;

    /**
     * Whether the module this chapter belongs to is currently expanded or not.
     */
    public boolean expanded;

    /**
     * Whether this chapter is currently selected
     */
    public boolean selected;

    /**
     * The click listener that handles downloading the chapter
     */
    public DownloadClickListener clickListener;

    /**
     * The bundle history id this view was bound with
     */
    public String bundleHistoryId;

    public View contentView;

    /**
     * The content bundle the chapter belongs to
     */
    public ContentBundle session;

    /**
     * A reference to the library manager
     */
    public LibraryManager libraryManager;

    public TocOutlineChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        chapterLabel = findViewById(R.id.outline_chapter);
        downloadIcon = findViewById(R.id.omni_view);
        titleText = findViewById(R.id.outline_title);
        findViewById(R.id.title_indicator_divider);
        expandButton = findViewById(R.id.outline_download_or_expand_button);
        outlineRight = findViewById(R.id.outline_right);
        bottomDivider = findViewById(R.id.bottom_divider);
        selectedIndicator = findViewById(R.id.group_selected_indicator);

        // The brand color replaces the indicator's layout color only when it is non-zero;
        // otherwise the color from the layout stays.
        Brand brand = DalnotixApplication.getInstance(getContext())
                                        .getAxisManager()
                                        .getAxis().brand;
        if (brand != null) {
            int color = brand.darkColorInt;
            if (color != 0) {
                selectedIndicator.setBackgroundColor(color);
            }
        }

        contentView = findViewById(R.id.content);

        /*
         * The selected indicator may be invisible, so it is measured here right away without being shown.
         *
         * This allows the selected indicator to do an animation which has its size dependent on the measurement
         * of the actual view.
         */
        selectedIndicator.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, 0),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, 0));

        clickListener = new DownloadClickListener();
        libraryManager = AppContainer.getInstance().getLibraryManager();
    }

    /**
     * Must run before bind(), which throws while expandListener is null. The session is
     * dereferenced by bind() for chapters in the library and by loadThumbnail(), so it needs to be
     * set by then.
     */
    public void initialize(PinnedHeaderExpandableListContainer.PinnedExpandableListView expandListener,
                           ContentBundle session) {
        if (expandListener == null) {
            throw new RuntimeException("initialize() called with null argument(s)");
        }

        this.expandListener = expandListener;
        this.session = session;

        // Taps and long presses on the content area are forwarded to this view, so listeners set
        // on the row itself handle them.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick();
            }
        });
    }

    /**
     * Registers this view to listen to a particular download.
     */
    public void observeDownload(DownloadStatus2 status) {
        // This registration lasts until bind() or onDetachedFromWindow() removes this view as a
        // download listener.
        libraryManager.addChapterDownloadListener(status.bundleHistoryId, status.chapterId, this);
    }

    /**
     * Associate a chapter and its status with this view.
     *
     * @param bundleHistoryId
     * @param chapter
     * @param groupPosition         The index of this chapter in the overall group
     * @param expanded              Whether the module this chapter is a part of, is currently expanded.
     * @param partOfLastGroup       Whether the module this chapter is a part of, is the last module in the group.
     * @param selected              Whether this chapter represents the current open chapter from the reader.
     * @param highlightSelectedGroup Whether the selected indicator stays visible while the module is expanded.
     */
    public void bind(String bundleHistoryId,
                     BookNavigator.Chapter chapter,
                     int groupPosition,
                     boolean expanded,
                     boolean partOfLastGroup,
                     boolean selected,
                     boolean highlightSelectedGroup) {

        // Stop listening to downloads from a previous binding
        libraryManager.removeDownloadListener(this);

        // Reset the download button
        downloadIcon.setImageBitmap(null);
        // A transparent tint, so no color from the pie or download icon of the previous binding
        // remains.
        downloadIcon.setColorFilter(Color.TRANSPARENT);
        downloadIcon.setOnClickListener(clickListener);

        if (expandListener == null) {
            throw new RuntimeException("initialize() must be called before this view can be used");
        }

        this.bundleHistoryId = bundleHistoryId;
        this.selected = selected;

        /*
         * Managing visibility of the selectedIndicator. If it is selected and the module is collapsed, it is definitely
         * visible. If it is selected and the module is expanded, it is visible only when highlightSelectedGroup is set.
         * Otherwise, it is set to invisible.
         */
        if (!selected || (expanded && !highlightSelectedGroup)) {
            selectedIndicator.setVisibility(View.INVISIBLE);
        } else {
            selectedIndicator.setVisibility(View.VISIBLE);
        }

        this.chapter = chapter;
        this.groupPosition = groupPosition;
        this.expanded = expanded;

        // The label is removed only when both designation and enumeration are null or empty. When
        // either is present, both go through the HTML conversion, so markup in them is rendered.
        if ((this.chapter.designation == null || this.chapter.designation.isEmpty())
                && (this.chapter.enumeration == null || this.chapter.enumeration.isEmpty())) {
            chapterLabel.setText("");
            chapterLabel.setVisibility(View.GONE);
        } else {
            Spanned formattedLabel = TextFormatting.htmlToSpanned(TextFormatter.format("%s %s",
                    this.chapter.designation, this.chapter.enumeration));
            chapterLabel.setVisibility(View.VISIBLE);
            chapterLabel.setText(formattedLabel);
        }

        if (this.chapter.title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(TextFormatting.htmlToSpanned(this.chapter.title));
        } else {
            titleText.setVisibility(View.GONE);
        }

        // Set accessibility description
        String outlineLabelText = chapterLabel.getText() + ": ";
        setContentDescription(outlineLabelText + this.chapter.title);

        // The arrow is rotated 180 degrees while expanded and 0 when collapsed. The click listener
        // below flips it the same way.
        if (expanded) {
            expandButton.setRotation(180);
            expandButton.setContentDescription(getContext().getString(R.string.collapse_button_desc) +
                    outlineLabelText + ": " + this.chapter.title);
        } else {
            expandButton.setRotation(0);
            expandButton.setContentDescription(getContext().getString(R.string.expand_button_desc) +
                    outlineLabelText + ": " + this.chapter.title);
        }

        // This reads this.expanded when the tap happens, but partOfLastGroup is captured from this
        // bind() call. The rotation and description change at once, while this.expanded itself is
        // not updated here; it changes only on the next bind().
        outlineRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String outlineLabelText = chapterLabel.getText() + ": ";

                if (TocOutlineChapterView.this.expanded) {
                    expandButton.setRotation(0);
                    expandListener.setGroupExpanded(TocOutlineChapterView.this.groupPosition, false);
                    expandButton.setContentDescription(
                            getContext().getString(R.string.expand_button_desc) + outlineLabelText + ": "
                                    + TocOutlineChapterView.this.chapter.title
                    );
                } else {
                    expandButton.setRotation(180);
                    expandListener.expandGroup(TocOutlineChapterView.this.groupPosition, true);
                    expandButton.setContentDescription(
                            getContext().getString(R.string.collapse_button_desc) + outlineLabelText + ": "
                                    + TocOutlineChapterView.this.chapter.title
                    );
                    // if last group, reset divider visibility when expanded
                    if (partOfLastGroup) {
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        /*
         * If the currently viewed item is expanded and has subsequent chapters, we display a divider.
         */
        if (expanded && !partOfLastGroup) {
            // With the block below, every case is set except expanded and in the last group. There
            // the divider keeps its earlier visibility, or the one set by tapping outlineRight.
            bottomDivider.setVisibility(View.VISIBLE);
        }

        /*
         * If the currently viewed item is not expanded and is the last item in the group, we hide the divider.
         *
         * In all other cases, we show it.
         */
        if (!expanded) {
            if (partOfLastGroup) {
                bottomDivider.setVisibility(View.INVISIBLE);
            } else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }

        ViewGroup.LayoutParams bottomDividerParams = bottomDivider.getLayoutParams();
        // The height is at least 2 px. For example, 0 becomes 2 and 5 stays 5. MATCH_PARENT (-1)
        // and WRAP_CONTENT (-2) also become 2.
        bottomDividerParams.height = Math.max(2, bottomDividerParams.height);
        bottomDivider.setLayoutParams(bottomDividerParams);

        // setDownloadInfo runs first, so for state 400 the pie drawable exists before
        // onDownloadProgress sets its level. Chapters not in the library get the plain download
        // drawable with clicks disabled.
        if (libraryManager.getLibrary().getChapterObject(this.bundleHistoryId, chapter.id) != null) {
            DownloadStatus2 status = libraryManager.getDownloadState(session.getContentId(), chapter.id);
            setDownloadInfo(status);
            // For state 400 the pie is filled with the current progress at once instead of waiting
            // for the next callback.
            if (!status.isContentUpdate() && status.getState() == 400) {
                onDownloadProgress(status);
                downloadIcon.setClickable(false);
            }
        } else {
            downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.toc_downloaditem_download));
            downloadIcon.setClickable(false);
        }

        invalidate();
    }


    /**
     * If this chapter is selected
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * The pie is only drawn when downloading or queued for download.
     */
    public void showDownloadProgressPie() {
        // The padding shrinks the pie inside the icon bounds; setDownloadInfo resets it to 0 for
        // the other icons.
        int padding = (int) getResources().getDimension(R.dimen.toc_omni_pie_padding);
        downloadIcon.setPadding(padding, padding, padding, padding);
        downloadIcon.setImageDrawable(pieDrawable);
        // 100 out of the Drawable range 0–10000 is 1%, the same minimum onDownloadProgress
        // applies, so the pie never starts empty.
        downloadIcon.setImageLevel(100); // the level is updated in the progress callback
        Brand brand = DalnotixApplication.getInstance(getContext())
                                        .getAxisManager()
                                        .getAxis().brand;
        // A missing brand or a zero brand color falls back to content_color.
        if (brand != null) {
            int color = brand.darkColorInt;
            if (color != 0) {
                downloadIcon.setColorFilter(color);
            } else {
                downloadIcon.setColorFilter(getResources().getColor(R.color.content_color));
            }
        } else {
            downloadIcon.setColorFilter(getResources().getColor(R.color.content_color));
        }

        downloadIcon.invalidate();
    }

    /**
     * Sets the correct state of the download button.
     */
    private void setDownloadInfo(DownloadStatus2 status) {

        // State 1000 and content updates show the chapter thumbnail instead of a download control
        if (status.getState() != 1000 && !status.isContentUpdate()) {
            // Created once per view and reused across rebinds and progress updates;
            // onDownloadProgress relies on it having been created here.
            if (pieDrawable == null) {
                pieDrawable = new ProgressArcDrawable();
                ((ProgressArcDrawable) pieDrawable)
                        .setStrokeWidthDp(1.0f, getResources().getDisplayMetrics());
            }
            // A queued chapter shows the pie and starts listening. The click listener ids are left
            // untouched and clicks are disabled.
            if (status.isQueued()) {
                showDownloadProgressPie();
                observeDownload(status);
                downloadIcon.setClickable(false);
            } else {
                // Set the drawable to download
                downloadIcon.setPadding(0, 0, 0, 0);
                downloadIcon.setImageResource(R.drawable.toc_downloadicon);
                Brand brand = DalnotixApplication.getInstance(getContext())
                                                .getAxisManager()
                                                .getAxis().brand;
                if (brand != null) {
                    int color = brand.darkColorInt;
                    if (color != 0) {
                        downloadIcon.setColorFilter(color);
                    } else {
                        downloadIcon.setColorFilter(getResources().getColor(R.color.content_color));
                    }
                } else {
                    downloadIcon.setColorFilter(getResources().getColor(R.color.content_color));
                }
                downloadIcon.setContentDescription(getContext().getString(R.string.download_button_desc)
                        + ": " + chapterLabel.getText() + ": " + chapter.title);
                downloadIcon.setClickable(true);
                // The click listener downloads whatever chapter these ids name, so they are
                // refreshed on every binding that shows the download icon.
                clickListener.setBundleHistoryId(status.bundleHistoryId);
                clickListener.setChapterId(status.chapterId);

                downloadIcon.invalidate();
            }
        } else {
            // Clear the drawable
            downloadIcon.setPadding(0, 0, 0, 0);
            // The icon is cleared first because the thumbnail arrives through a callback; until
            // then nothing is shown.
            downloadIcon.setImageDrawable(null);
            downloadIcon.setColorFilter(Color.TRANSPARENT);

            downloadIcon.invalidate();

            loadThumbnail();

            // Re-disable clicking
            downloadIcon.setClickable(false);
        }
    }

    /**
     * Loads the chapter thumbnail into the download icon.
     */
    public final void loadThumbnail() {
        // Needed to grab the bounds to resize the drawable
        ViewGroup.LayoutParams params = downloadIcon.getLayoutParams();
        // Only one request per view is kept. Cancelling the earlier one stops a slow response for
        // a previous binding from landing here.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        // Captured so the callback can tell whether the view has since been rebound to another
        // chapter.
        final String requestedId = chapter.id;
        // The thumbnail is requested at the icon's layout width and height.
        pendingRequest = AppContainer.getInstance().getImageLoader().loadRoundedWithKey(chapter.id, params.width,
                params.height, session, new ImageLoader.BitmapListener() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        // Could have changed for the view recycling ListView
                        if (requestedId.equals(chapter.id)) {
                            downloadIcon.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Slides the selected indicator out to the left and hides it.
     */
    public void slideOutSelectedIndicator() {
        // Moving by the measured width places the indicator fully left of its resting position.
        // The measure() in onFinishInflate keeps that width available while the indicator is
        // invisible.
        TranslateAnimation animation = new TranslateAnimation(0.0f, -selectedIndicator.getMeasuredWidth(), 0.0f, 0.0f);
        animation.setDuration(250L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // It is hidden at the start: the running animation still draws it, and it stays
                // hidden once the animation ends.
                selectedIndicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        selectedIndicator.startAnimation(animation);
    }

    /**
     * Slides the selected indicator in from the left.
     */
    public void slideInSelectedIndicator() {
        // Visibility is not changed here, so the indicator appears only if it is already VISIBLE.
        TranslateAnimation animation = new TranslateAnimation(-selectedIndicator.getMeasuredWidth(), 0.0f, 0.0f, 0.0f);
        animation.setDuration(250L);
        selectedIndicator.startAnimation(animation);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops callbacks reaching a view that is no longer attached; bind() registers again as
        // needed.
        libraryManager.removeDownloadListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDownloadCancelled(DownloadStatus2 status) {
        setDownloadInfo(status);

    }

    @Override
    public void onDownloadFailed(DownloadStatus2 status) {
        setDownloadInfo(status);
    }

    @Override
    public void onDownloadFinished(DownloadStatus2 status) {
        setDownloadInfo(status);
    }

    @Override
    public void onDownloadProgress(DownloadStatus2 status) {

        // State 1100 leaves the pie at its current level.
        if (status.getState() == 1100) {
            // No progress is shown for this state
            return;
        }

        float unzipProgress = 0f;
        float downloadProgress = 0f;

        switch (status.getState()) {
            case 400:
                // Download counts for 75% of the pie and unzip for 25%. For example, state 400 at
                // 50 of 100 gives 0.5 × 0.75 = 0.375, which is level 3750. State 500 at 50 of 100
                // gives 0.125 + 0.75 = 0.875, which is level 8750.
                downloadProgress = (float) status.getProgress() / status.getMaxProgress();
                break;
            case 500:
                unzipProgress = (float) status.getProgress() / status.getMaxProgress();
                downloadProgress = 1f;
                break;
            case 800:
            case 1000:
                unzipProgress = 1f;
                downloadProgress = 1f;
                break;
        }
        // Calculate overall progress.
        final float UNZIP_SECTION_PCT = .25f;
        final float DOWNLOAD_SECTION_PCT = 1f - UNZIP_SECTION_PCT;
        float overallProgress = unzipProgress * UNZIP_SECTION_PCT
                + downloadProgress * DOWNLOAD_SECTION_PCT;
        // A floor of 1% (level 100) keeps a sliver visible. Any state not listed above gets
        // exactly this floor.
        overallProgress = Math.max(.01f, overallProgress);
        int level = (int) (overallProgress * 10000f);
        // setLevel returns true only when the level differs and the drawable reports a change.
        // postInvalidate also works when called off the UI thread.
        boolean levelChanged = pieDrawable.setLevel(level);
        if (levelChanged) {
            // force the downloadIcon image to update
            downloadIcon.postInvalidate();
        }

        // Make sure the pie is showing while progress arrives
        if (downloadIcon.getDrawable() != pieDrawable) {
            showDownloadProgressPie();
        }
    }

    @Override
    public void onDownloadQueued(DownloadStatus2 status) {
        setDownloadInfo(status);
    }

    @Override
    public void onUpdateUnpacked(DownloadStatus2 status) {

    }


    /**
     * An onClick listener that handles click events for the download button
     */
    public class DownloadClickListener implements OnClickListener {

        public String bundleHistoryId;

        public String chapterId;

        public void setBundleHistoryId(String bundleHistoryId) {
            this.bundleHistoryId = bundleHistoryId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        @Override
        public void onClick(View v) throws IllegalStateException {
            if (bundleHistoryId == null || chapter == null) {
                throw new IllegalStateException("BundleHistoryId or ChapterId not set: mBundleHistoryId="
                        + bundleHistoryId + ", mChapterId=" + chapterId);
            }

            // Passing a null chapter id asks for the bundle's state. During a content update the
            // tap does nothing and the icon stays clickable.
            if (libraryManager.getDownloadState(bundleHistoryId, null).isContentUpdate()) {
                return;
            }

            // Disabled before starting, so a second tap cannot request the same download again.
            v.setClickable(false);

            // Observe the chapter to be downloaded on this bundle
            libraryManager.addChapterDownloadListener(
                    bundleHistoryId, chapterId, TocOutlineChapterView.this);
            // Registering before this call means updates sent as soon as the download starts reach
            // this view.
            libraryManager.downloadChapter(getContext(), bundleHistoryId, chapterId);
            DalnotixApplication.getInstance(getContext())
                              .logFirebaseEventWithParams(
                                      AnalyticsDataSource.Companion.getInstance(getContext().getAssets())
                                                                   .getFirebaseAnalyticsEventWithParams(
                                                                           EventTypes.INKDOC_EVENT,
                                                                           InkDocEvents.DOWNLOAD_CHAPTER
                                                                                   .getLookupKey(),
                                                                           chapter.title));
        }
    }
}
