/*
 * Shows a book as a vertical stack of pages, one per exhibit, with preview strips above and below
 * each page that point to the neighbouring exhibit or chapter. loadBundle builds up to three
 * PageItem entries through WebReaderAdapter, which inflates a ReaderWebView for downloaded
 * chapters and a ReaderStubView otherwise, and then installs the adapter on the UI thread. The
 * loaded ReaderWebView pages call back through the delegate methods to open glossary and remark
 * poptips, follow links and page numbers, and report scroll positions, which are saved to the
 * library as the last read location. Touches run through dispatchTouchEvent, onInterceptTouchEvent
 * and a GestureDetector, and share the suppressTap and touchConsumed flags so that a tap handled
 * by page content does not also fire the delayed single-tap action.
 */
package com.dalnotix.android.view.readercardui;

import android.widget.FrameLayout;
import android.widget.PopupWindow;
import app.reader.BackHandler;
import app.library.util.DebugLog;
import com.dalnotix.android.s9ml.OutlineItem;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalnotix.android.BaseExhibitActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.content.SearchIndex;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import app.login.AppContainer;
import app.login.PageLoadingAdapter;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.content.download.DownloadStatus2;
import app.library.util.DisplayUtils;
import app.library.util.ImageLoader;
import app.library.util.ReaderPopups;
import app.library.util.TextFormatter;
import app.library.util.TextFormatting;
import app.bounce.PoptipListener;
import app.bounce.PreviewLayout;
import app.bounce.PreviewingScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scroll view that displays one {@link ReaderWebView} per exhibit.
 */
public class WebReaderScrollView<PreviewableView extends View & PreviewingScrollView.Previewable> extends
		PreviewingScrollView<PreviewableView> implements ReaderWebView.ReaderWebViewDelegate,
		ContentBundle.ContentBundleObserver {

	/*
	 * Default Settings
	 */

	private static final int CHAPTER_PREVIEW_LENGTH_DP = 116;
	/**
	 * Edge length of the round chapter icon, in dp; onFinishInflate converts it to pixels and
	 * stores the result in previewIconSize.
	 */
	private static final int CHAPTER_PREVIEW_ICON_LENGTH_DP = 60;
	/**
	 * Padding in dp added to the header margin in scrollToWebPosition, so a scroll target keeps
	 * some space below the header.
	 */
	private static final int BOOK_PAGE_PADDING_DP = 20;


	public final String logTag = WebReaderScrollView.class.getSimpleName();

	// Set only in setReaderActionHandler()
	public GestureDetector gestureDetector = null;

	/**
	 * Fetched from the context in the constructor; getNextItem and getPreviousItem return null
	 * while it is null.
	 */
	public DalnotixApplication application;
	
	public AppContainer appComponent;
	
	public Library library;
	
	public PoptipListener readerActionHandler;

	public ContentBundle contentBundle;

	public BookNavigator navigator;

	/**
	 * The bundle passed to the last loadBundle call; stub pages are bound to it, and poptip events
	 * log its commit.
	 */
	public Bundle currentBundle;

	/** Set when a tap was handled by the content, so the delayed single-tap action is skipped. */
	public boolean suppressTap = false;

	/**
	 * While true, onInterceptTouchEvent returns false for every event, so touches stay with the
	 * child views; an ACTION_UP clears it.
	 */
	public boolean touchConsumed = false;

	/** Sub-object id that currently holds the HTML form lock, or null. */
	public String htmlFormLockingSubObjectId;

	/** Id of the exhibit whose search results are highlighted. */
	public String highlightedExhibitId;

	/**
	 * searchQuery, searchCaseSensitive and searchWholeWord are only read when a web view is
	 * created for highlightedExhibitId.
	 */
	public String searchQuery;

	public boolean searchCaseSensitive;

	public boolean searchWholeWord;

	/**
	 * Applied to each new web view in createContentView, and to the loaded ones by
	 * setUseCustomFont.
	 */
	public boolean useCustomFont;

	/**
	 * Pixel size of the chapter icons, set in onFinishInflate; it stays 0 until inflation
	 * finishes.
	 */
	public int previewIconSize;

	/**
	 * Handed to every stub page, which uses it for its start-reading action.
	 */
	public OnClickListener startReadingClickListener;

	public LinkSelectedListener linkSelectedListener;
	
	/**
	 * Section id given only to the web view of the page whose exhibit is the current one when that
	 * view is created.
	 */
	public String currentSection;

	/**
	 * Takes the application, the shared AppContainer and its library here, so they are set before
	 * any page is built.
	 */
	public WebReaderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.application = DalnotixApplication.getInstance(context);
		this.appComponent = AppContainer.getInstance();
		this.library = appComponent.getLibrary();
	}

	/**
	 * One page of the scroll view: its exhibit, the neighbour shown in the upper and lower preview
	 * strips, and whether each strip is a chapter preview or an exhibit preview.
	 */
	public class PageItem {
		public BookNavigator.ExhibitItem exhibit;
		public BookNavigator.ExhibitItem upperExhibit;
		public BookNavigator.ExhibitItem lowerExhibit;
		public boolean isUpperChapterPreview;
		public boolean isLowerChapterPreview;
	}

	/**
	 * Builds the page items and their exhibit and preview views.
	 */
	public class WebReaderAdapter extends PreviewAdapter<PageItem> {

		/**
		 * Formats designation, enumeration and title as "%s %s: %s" and parses the result as HTML;
		 * for example "Chapter", "3" and "Cells" become "Chapter 3: Cells".
		 */
		public final Spanned getChapterTitle(BookNavigator.ExhibitItem exhibit) {
			BookNavigator.Chapter chapter = navigator.findChapter(exhibit.chapterId);
			String combinedTitle = TextFormatter
					.format("%s %s: %s", chapter.designation, chapter.enumeration, chapter.title);
			return TextFormatting.htmlToSpanned(combinedTitle);
		}

		/**
		 * Same format as getChapterTitle but built from the exhibit's own fields, with a title
		 * that depends on the context.
		 */
		public final Spanned getExhibitTitle(BookNavigator.ExhibitItem exhibit) {
			String combinedTitle = TextFormatter
					.format("%s %s: %s", exhibit.designation, exhibit.enumeration, exhibit.getTitle(getContext()));
			return TextFormatting.htmlToSpanned(combinedTitle);
		}

		/**
		 * Picks the view type from the chapter's download state: a web view for content that can
		 * be rendered, and a stub page for everything else.
		 */
		@Override
		public PreviewableView createContentView(PageItem item, ViewGroup parent) {
			if (isWebRenderable(item.exhibit)) {
				ReaderWebView view = (ReaderWebView) LayoutInflater.from(getContext())
						.inflate(R.layout.web_reader_webview, parent, false);
				// The minimum height equals the scroll view's height, so a short exhibit still
				// fills the viewport; onMeasure updates it when the size changes.
				view.setS9MinimumHeight(getHeight());

				view.setUseCustomFont(useCustomFont);
				// Search highlights apply only to the exhibit named in setSearchHighlight, and
				// only to views created after that call.
				if (highlightedExhibitId != null && highlightedExhibitId.equals(item.exhibit.id)) {
					view.highlightSearch(searchQuery, searchCaseSensitive, searchWholeWord);
				}

				// This reads the adapter's current item, so the adapter must be installed before
				// this runs.
				if(getCurrentExhibitForCurrentPage().id.equals(item.exhibit.id)){
					view.setCurrentSectionId(currentSection);
				}

				// The delegate is set after loadExhibit has been called.
				view.loadExhibit(contentBundle, item.exhibit);
				view.setReaderWebViewDelegate(WebReaderScrollView.this);
				return (PreviewableView) view;
			}

			// The stub is sized to fill the viewport in both directions, as onMeasure does later.
			ReaderStubView v = (ReaderStubView) LayoutInflater.from(getContext())
					.inflate(R.layout.stub_exhibit_view, parent, false);
			v.setMinimumHeight(getHeight());
			v.setMinimumWidth(getWidth());
			v.setStartReadingClickListener(startReadingClickListener);

			v.bind(navigator, item.exhibit, contentBundle, currentBundle, new ReaderStubView.StoreListener() {
				@Override
				public void onStoreRequested() {
					// Only a WebReaderActivity host can request the stub exhibit; other
					// BaseExhibitActivity hosts ignore the request.
					BaseExhibitActivity activity = (BaseExhibitActivity) getContext();
					if (activity instanceof WebReaderActivity) {
						((WebReaderActivity) activity).requestStubExhibit();
					}
				}
			}, application.getAxisManager().getAxis().brand);
			return (PreviewableView) v;
		}


		/**
		 * Returns null when there is no upper neighbour, so no strip is shown; otherwise it
		 * inflates a chapter or exhibit layout as buildItem decided.
		 */
		@Override
		public PreviewLayout createUpperPreview(PageItem item, ViewGroup parent) {
			if (item.upperExhibit == null) {
				return null;
			}

			final int layoutId = (item.isUpperChapterPreview) ? R.layout.chapter_preview : R.layout.readercard_upper_preview;

			PreviewLayout view = (PreviewLayout) LayoutInflater.from(getContext())
					.inflate(layoutId, parent, false);
			view.setIsUpperPreview(true);
			view.setTitle((item.isUpperChapterPreview) ? getChapterTitle(item.upperExhibit) : getExhibitTitle(item.upperExhibit));
			// Only the chapter layout is a ChapterPreview, so the cast to ChapterPreview happens
			// only in that case.
			if (item.isUpperChapterPreview && item.upperExhibit != null) {
				loadChapterIcon(item.upperExhibit.chapterId, (ChapterPreview)view);
				((ChapterPreview) view).setChapterPreviewCopy(getResources().getString(R.string.web_reader_chapter_preview_previous_chapter));
			}
			return view;
		}

		/**
		 * Mirror of createUpperPreview for the lower strip, using the next-chapter caption.
		 */
		@Override
		public PreviewLayout createLowerPreview(PageItem item, ViewGroup parent) {
			if (item.lowerExhibit == null) {
				return null;
			}

			final int layoutId = (item.isLowerChapterPreview) ? R.layout.chapter_preview : R.layout.readercard_lower_preview;

			PreviewLayout view = (PreviewLayout) LayoutInflater.from(getContext())
					.inflate(layoutId, parent, false);
			view.setIsUpperPreview(false);
			view.setTitle((item.isLowerChapterPreview) ? getChapterTitle(item.lowerExhibit) : getExhibitTitle(item.lowerExhibit));
			if (item.isLowerChapterPreview && item.lowerExhibit != null) {
				loadChapterIcon(item.lowerExhibit.chapterId, (ChapterPreview) view);
				((ChapterPreview) view).setChapterPreviewCopy(getResources().getString(R.string.web_reader_chapter_preview_next_chapter));
			}
			return view;
		}

		/**
		 * Loads a rounded icon keyed by the chapter id, previewIconSize pixels square; the result
		 * is set on the UI thread because the callback may arrive on another thread.
		 */
		public final void loadChapterIcon(String chapterId, final ChapterPreview view) {
			appComponent.getImageLoader().loadRoundedWithKey(chapterId,
					previewIconSize,
					previewIconSize, contentBundle, new ImageLoader.BitmapListener() {
				@Override
				public void onBitmap(final Bitmap bitmap) {
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Resources resources = getResources();
							final BitmapDrawable icon = new BitmapDrawable(resources, bitmap);
							view.setChapterIcon(icon);
						}
					});
				}

				// On failure the preview keeps the icon it already had.
				@Override
				public void onFailure() {
					// Nothing to do.
				}
			});
		}

		/**
		 * Builds the page above the current one, passing the current exhibit as its lower
		 * neighbour; it is null when no exhibit is found, because buildItem returns null for a
		 * null exhibit.
		 */
		@Override
		public PageItem getNextItem(PageItem currentPage, boolean isChapterPreview) {
			BookNavigator.ExhibitItem exhibit = currentPage.exhibit;
			BookNavigator.ExhibitItem nextExhibit = findNextExhibit(exhibit, isChapterPreview);
			if (application != null) {
				return buildItem(nextExhibit, null, exhibit);
			}

			return null;
		}

		/**
		 * Builds the page below the current one, passing the current exhibit as its upper
		 * neighbour.
		 */
		@Override
		public PageItem getPreviousItem(PageItem currentPage, boolean isChapterPreview) {
			BookNavigator.ExhibitItem exhibit = currentPage.exhibit;
			BookNavigator.ExhibitItem previousExhibit = findPreviousExhibit(exhibit, isChapterPreview);
			if (application != null) {
				return buildItem(previousExhibit, exhibit, null);
			}

			return null;
		}

		/**
		 * A neighbour that is passed in is used as given; only missing neighbours are looked up,
		 * each without chapter preview.
		 */
		public final PageItem buildItem(BookNavigator.ExhibitItem exhibit,
								   BookNavigator.ExhibitItem specifiedUpperExhibit,
								   BookNavigator.ExhibitItem specifiedLowerExhibit) {
			if (exhibit == null) {
				return null;
			}

			// Look up the neighbours that weren't given; null means there is none.
			BookNavigator.ExhibitItem upperExhibit = (specifiedUpperExhibit != null) ?
					specifiedUpperExhibit : findNextExhibit(exhibit, false/* chapterPreview */);
			BookNavigator.ExhibitItem lowerExhibit = (specifiedLowerExhibit != null) ?
					specifiedLowerExhibit : findPreviousExhibit(exhibit, false/* chapterPreview */);

			PageItem item = new PageItem();
			item.exhibit = exhibit;
			item.upperExhibit = upperExhibit;
			item.lowerExhibit = lowerExhibit;

			// A page gets a chapter preview when the neighbour is missing or lies in another
			// chapter. The null case never renders, because createUpperPreview and createLowerPreview
			// return null first.
			item.isUpperChapterPreview = (upperExhibit == null) || !isSameExhibit(exhibit, upperExhibit);
			item.isLowerChapterPreview = (lowerExhibit == null) || !isSameExhibit(exhibit, lowerExhibit);
			return item;
		}

		/**
		 * Compares only chapter ids, so it is true for two different exhibits in the same chapter;
		 * buildItem uses it to decide whether a strip previews a chapter.
		 */
		public final boolean isSameExhibit(BookNavigator.ExhibitItem exhibit1, BookNavigator.ExhibitItem exhibit2) {
			return exhibit1.chapterId.equals(exhibit2.chapterId);
		}
	}

	/**
	 * Loads the given exhibit and up to two neighbouring exhibits,
	 * alternating between the one above and the one below.
	 */
	public void loadBundle(final Bundle bundle,
						   ContentBundle contentBundle,
						   BookNavigator.ExhibitItem exhibit,
						   final S9PageLoadingScrollView.ScrollAnchor anchor,
						   final String fragmentId) {
		// These fields must be set before any adapter call, because the finders and
		// createContentView read navigator and contentBundle.
		this.currentBundle = bundle;
		this.contentBundle = contentBundle;
		this.navigator = contentBundle.getContentAccessor();

		final WebReaderAdapter adapter = new WebReaderAdapter();

		// The list is kept in scroll order, with upper pages at the front and lower pages at the
		// end.
		ArrayList<PageItem> items = new ArrayList<PageItem>();
		PageItem initialItem = adapter.buildItem(exhibit, null, null);
		items.add(initialItem);

		// Load up to 2 more exhibits.
		int remaining = 2;
		// Each pass alternates between looking up and looking down. With room on both sides the
		// list becomes [upper, initial, lower] with the initial page at index 1; with no upper
		// neighbour it becomes [initial, lower1, lower2] with the initial page at index 0.
		boolean preceding = true;
		boolean canMoveForward = true;
		boolean canMoveBack = true;
		// The loop ends when two pages have been added or both directions have run out; a pass on
		// a side that has run out only flips the direction.
		while (remaining > 0) {
			if (preceding && canMoveForward) {
				BookNavigator.ExhibitItem firstExhibit = items.get(0).exhibit;
				BookNavigator.ExhibitItem foundExhibit = findNextExhibit(firstExhibit, false);
				if (foundExhibit != null) {
					remaining--;
					// The new top page gets the old top exhibit as its lower neighbour, so its
					// strip points back down the list.
					items.add(0, adapter.buildItem(foundExhibit, null, firstExhibit));
				} else {
					canMoveForward = false;
				}
			} else if (!preceding && canMoveBack) {
				BookNavigator.ExhibitItem lastExhibit = items.get(items.size() - 1).exhibit;
				BookNavigator.ExhibitItem foundExhibit = findPreviousExhibit(lastExhibit, false);
				if (foundExhibit != null) {
					remaining--;
					// The new bottom page gets the old bottom exhibit as its upper neighbour.
					items.add(adapter.buildItem(foundExhibit, lastExhibit, null));
				} else {
					canMoveBack = false;
				}
			}

			preceding = !preceding;
			if (!canMoveForward && !canMoveBack) {
				break;
			}
		}

		// PageItem does not override equals, so this finds the initial item itself, which records
		// how many pages were added above it.
		final int index = items.indexOf(initialItem);
		adapter.setItems(items, index);

		// setPageAdapter and the fragment scroll run together on a later message. The page view at
		// index is only looked up after the adapter is installed. The post itself is made on the UI
		// thread: from the load task's thread it could race the view's attaching and be lost.
		((Activity) getContext()).runOnUiThread(() -> post(new Runnable() {
			@Override
			public void run() {
				setPageAdapter(adapter, anchor);

				if (fragmentId != null) {
					// we won't know which WebView we're going to until this point
					View childView = ((PreviewableViewContainer) adapter.getPageView(index)).getContentsView();
					if (childView instanceof ReaderWebView) {
						ReaderWebView view = (ReaderWebView) childView;
						view.scrollToFragment(fragmentId);
					}
				}
			}
		}));

		// The read location is saved right away with only the exhibit id, keyed by the bundle's
		// history id, before the posted adapter setup has run.
		ReadLocation location = new ReadLocation();
		location.exhibitId = exhibit.id;
		library.setLastReadLocation(bundle.bundleHistoryId, location);
	}

	/**
	 * Shows the loading state of the page holding the loaded web view
	 * and refreshes the top page.
	 */
	@Override
	public void onWebViewLoaded(ReaderWebView scopeIgnore) {
		// Only the container whose contents view is the loaded web view starts showing its loading
		// state.
		ViewGroup container = getContentsContainer();
		for(int i = 0; i < container.getChildCount(); i++) {
			PreviewableViewContainer viewContainer = (PreviewableViewContainer) container.getChildAt(i);
			if (scopeIgnore == viewContainer.getContentsView()) {
				viewContainer.showLoadingDelayed();
			}
		}
		refreshTopPage();
	}

	/**
	 * Forces a layout pass on the first page view.
	 */
	public final void refreshTopPage() {
		// Does nothing before an adapter is installed or while it has no pages.
		if(getAdapter() == null || getAdapter().getCount() == 0)
			return;

		// This always uses page view 0, the first page in the list, not the current page.
		PreviewableViewContainer topViewContainer = (PreviewableViewContainer) getAdapter().getPageView(0);
		topViewContainer.forceLayoutPass();
	}

	/**
	 * Visitor for loaded reader web views.
	 */
	public interface ReaderWebViewVisitor {
		void visit(ReaderWebView view);
	}

	public String getHtmlFormLockingSubObjectId() {
		return htmlFormLockingSubObjectId;
	}

	@Override
	public void setHtmlFormLockingSubObjectId(String subObjectId) {
		htmlFormLockingSubObjectId = subObjectId;
	}

	@Override
	public void unlockHtmlForm(String subObjectId) {
		// A null id clears any lock; any other id clears the lock only if it is the id that holds
		// it, so a different sub-object cannot release another's lock.
		if (subObjectId == null || (htmlFormLockingSubObjectId != null && htmlFormLockingSubObjectId.equals(subObjectId))) {
			htmlFormLockingSubObjectId = null;
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * Disables over scrolling and sizes the chapter icons and the bounce region.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Converts the dp constants to pixels with the display metrics once, at inflation time.
		previewIconSize = (int) DisplayUtils.dpToPx(CHAPTER_PREVIEW_ICON_LENGTH_DP, getResources().getDisplayMetrics());

		// The bounce region uses the same length as a chapter preview strip.
		int bounceRegionSize = (int) DisplayUtils.dpToPx(CHAPTER_PREVIEW_LENGTH_DP, getResources().getDisplayMetrics());
		setMaximumBounceRegionLength(bounceRegionSize);
	}

	/**
	 * {@inheritDoc}
	 *
	 * Applies the measured size as minimum size of all page views.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Measured sizes are read after super.onMeasure, so these are the sizes of this pass.
		final int measuredHeight = getMeasuredHeight();
		final int measuredWidth = getMeasuredWidth();
		// Web views get only a minimum height, matching how createContentView sizes them; other
		// page views also get a minimum width.
		forEachPageView(new PageViewVisitor() {
			@Override
			public void visit(View v) {
				// set minimum width and height on all page views
				if (v instanceof ReaderWebView) {
					((ReaderWebView) v).setS9MinimumHeight(measuredHeight);
				} else {
					v.setMinimumHeight(measuredHeight);
					v.setMinimumWidth(measuredWidth);
				}
			}
		});

	}

	/**
	 * Visitor for all loaded page views.
	 */
	public interface PageViewVisitor {
		void visit(View v);
	}

	/**
	 * Passes the contents view of every loaded page to the visitor.
	 */
	public void forEachPageView(PageViewVisitor visitor) {
		ViewGroup container = getContentsContainer();
		for (int itr = 0; itr < container.getChildCount(); itr++) {
			PreviewableViewContainer containerView = (PreviewableViewContainer) container.getChildAt(itr);
			View contentsView = containerView.getContentsView();
			visitor.visit(contentsView);
		}
	}

	/**
	 * UP ends the gesture and is never intercepted; while a touch is consumed
	 * nothing is intercepted either.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// ACTION_UP ends the gesture, so touchConsumed is cleared here and the next gesture is
		// intercepted normally again.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			touchConsumed = false;
			return false;
		}
		if (touchConsumed) {
			return false;
		}
		// The gesture detector only observes events here; whether to intercept is still decided by
		// super. Events are skipped while the view is animating.
		if (!animating && this.gestureDetector != null) {
			this.gestureDetector.onTouchEvent(ev);
		}
		// The detector is null until setReaderActionHandler is given a non-null handler.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void finishScrollIfIdle() {
		super.finishScrollIfIdle();
		// The top page is refreshed only once scrolling has come to rest.
		if(!isAnimating()) {
			refreshTopPage();
		}
	}

	/**
	 * Only stores the values; views that are already loaded are not re-highlighted, and
	 * createContentView applies the highlight when it next builds that exhibit's page.
	 */
	public void setSearchHighlight(String exhibitId, String q, boolean caseSensitive, boolean wholeWord) {
		highlightedExhibitId = exhibitId;
		searchQuery = q;
		searchCaseSensitive = caseSensitive;
		searchWholeWord = wholeWord;
	}

	/**
	 * Each setter below walks the loaded web views only; stub pages are skipped, and pages created
	 * later are not changed by these calls.
	 */
	public void refreshAllWebViews() {
		forEachReaderWebView(new ReaderWebViewVisitor() {
			@Override
			public void visit(ReaderWebView view) {
				view.refresh();
			}
		});
	}

	public void setFontSize(final int fontSize) {
		forEachReaderWebView(new ReaderWebViewVisitor() {
			@Override
			public void visit(ReaderWebView view) {
				view.setFontSize(fontSize);
			}
		});
	}

	public void setPageNumbers(final boolean pageNumbersShown) {
		forEachReaderWebView(new ReaderWebViewVisitor() {
			@Override
			public void visit(ReaderWebView view) {
				view.setPageNumbers(pageNumbersShown);
			}
		});
	}

	public void setNetworkAvailable(final boolean available) {
		forEachReaderWebView(new ReaderWebViewVisitor() {
			@Override
			public void visit(ReaderWebView view) {
				view.setNetworkAvailable(available);
			}
		});
	}

	/**
	 * Returns the first child that overlaps the viewport. For example, with scrollY 1500 and
	 * height 1000, a child from 0 to 1200 does not overlap, while a child from 1200 to 2400 does,
	 * so its index is returned.
	 */
	public int getUpperMostVisiblePageIndex() {
		ViewGroup container = getContentsContainer();

		for (int itr = 0; itr < container.getChildCount(); itr++) {
			View pageView = container.getChildAt(itr);
			int top = pageView.getTop();
			int bottom = pageView.getBottom();
			if (top < getScrollY() + getHeight() && bottom > getScrollY()) {
				return itr;
			}
		}
		// -1 means that no loaded page overlaps the viewport.
		return -1;
	}

	public String getExhibitIdAt(int index) {
		PageLoadingAdapter adapter = getAdapter();

		// An index past the last page, or a missing adapter, throws an AssertionError rather than
		// returning null.
		if(adapter != null && adapter.getCount() > index)
			return ((PageItem) adapter.getItem(index)).exhibit.id;

		throw new AssertionError("Adapter is null or index is out of adapter bounds.");
	}

	public View getPageViewAt(int index) {
		WebReaderAdapter webReaderAdapter = (WebReaderAdapter) getAdapter();
		return ((PreviewableViewContainer) webReaderAdapter.getPageView(index)).getContentsView();
	}

	/**
	 * Gives the page holding the web view the measured height (content plus upper preview) and
	 * runs onDone once it is laid out again.
	 */
	public void setPageHeight(int height, ReaderWebView webView, Runnable onDone) {
		// The page is the web view's direct parent; when the view is detached only the web view
		// itself is laid out again.
		View page = (View) webView.getParent();
		if (page != null) {
			page.setMinimumHeight(height);
			page.requestLayout();
		}
		webView.requestLayout();
		// onDone is posted to the message queue instead of being run now.
		if (onDone != null) {
			post(onDone);
		}
	}

	/**
	 * Developer check: logs whether reader.js answered in every loaded page.
	 */
	public void runReaderJsSanityCheck() {
		forEachReaderWebView(new ReaderWebViewVisitor() {
			@Override
			public void visit(final ReaderWebView view) {
				// The script reports whether the page defines System.androidTrigger as a function;
				// the answer is logged per exhibit at verbose level.
				view.evaluateJavascript("typeof System !== 'undefined' && typeof System.androidTrigger === 'function'",
						value -> DebugLog.logVerbose(logTag, "reader.js in " + view.getExhibitId() + ": " + value));
			}
		});
	}

	/**
	 * Passes the id of the sub-object that holds the form lock, if any, along with the query.
	 */
	public List<Cso> findSearchResults(String q, String scope, boolean instructor) {
		return ReaderPopups.collectCsos(q, scope, instructor, getHtmlFormLockingSubObjectId());
	}

	@Override
	public void onExhibitsLoaded(List<Cso> csoList) {
		ReaderPopups.splitCsosByType(csoList);
	}

	@Override
	public boolean onGlossaryTermTapped(Rect rect, String name, ReaderWebView webView) {
		// Setting suppressTap stops the 300 ms single-tap action that setSingleTapUp posts for the
		// same touch.
		suppressTap = true;
		// Rect arrives in web view coordinates and is shifted here into this view's coordinates
		// before the poptip is placed.
		offsetRectToScreen(rect, webView);
		SearchIndex.GlossaryEntry entry = contentBundle.getSearchIndex().getGlossaryEntry(name);
		String logMessage = "onGlossaryTermTapped: " + rect + ", term: " + name + ", content: " + entry;
		if (entry != null) {
			showPoptip(rect, entry.toHtml(), contentBundle.getGlossaryDirectory());
			String contentId = contentBundle.getContentId();
			Title title = library.getTitleSummary(contentId);
			DalnotixApplication.getInstance(getContext()).logEvent(new EventInfo.PoptipView(contentId, webView.getChapterId(), name, "glossary", title.latestRevision, title.shortName, title.trackName, currentBundle.commit));
		}
		// Returns true even when the term has no glossary entry and no poptip is shown.
		return true;
	}

	@Override
	public List<Cso> searchExhibits(String term, String scope) {
		// Search from the content always runs with instructor set to false.
		return findSearchResults(term, scope, false);
	}

	@Override
	public void scrollToWebPosition(int yDelta, ReaderWebView webView, String anchorId) {
		// After the loop, translationY holds the top of the ancestor that is a direct child of the
		// contents container, which is the page's offset in the scroll content; it stays 0 if the
		// web view's parent is that container.
		View view = (View) webView.getParent();
		int translationY = 0;
		while (view != getContentsContainer()) {
			translationY = view.getTop();
			view = (View) view.getParent();
		}
		// The cast assumes the web view's context is a WebReaderActivity.
		WebReaderActivity activity = (WebReaderActivity) webView.getContext();
		// Keep the target below the action bar and the upper preview.
		int editModeHeaderMargin = 0;
		int padding = 0;
		if (webView.adjustScrollForHeader) {
			if (activity.getActionBar() != null && activity.getActionBar().isShowing()) {
				// The margin adds activity.getColor() to the action bar view's y, but only while
				// the action bar is showing.
				editModeHeaderMargin = activity.getColor() + (int)activity.getActionBarView().getY();
			}
			padding = (int)DisplayUtils.dpToPx(BOOK_PAGE_PADDING_DP, getResources().getDisplayMetrics());

			int topReaderCardPreviewOffset = 0;
			PageLoadingAdapter wrapperAdapter = getAdapter();
			// A preview offset applies only past the first page; a chapter preview strip uses
			// CHAPTER_PREVIEW_LENGTH_DP, and an exhibit preview uses 106 dp.
			if (wrapperAdapter instanceof PreviewingScrollView.PreviewAdapter && wrapperAdapter.getCurrentIndex() > 0) {
				final PageItem pageItem = (PageItem) wrapperAdapter.getItem(wrapperAdapter.getCurrentIndex());
				topReaderCardPreviewOffset = pageItem.isUpperChapterPreview ?
						(int)DisplayUtils.dpToPx(CHAPTER_PREVIEW_LENGTH_DP, getResources().getDisplayMetrics()) :
						(int)DisplayUtils.dpToPx(106, getResources().getDisplayMetrics());
			}

			// The padding pushes the target down, and the upper preview offset pulls it back up by
			// the height of the strip.
			editModeHeaderMargin = editModeHeaderMargin + padding - topReaderCardPreviewOffset;
			// The header adjustment is used once; the flag is cleared so the next scroll for this
			// view uses no margin.
			webView.adjustScrollForHeader = false;
		}
		// For example, a page at 3000, a web view top of 0, yDelta 400 and a margin of 0 scroll to
		// 3400.
		scrollTo(0, translationY + webView.getTop() + yDelta - editModeHeaderMargin);

		ReadLocation readLocation = new ReadLocation();
		readLocation.exhibitId = webView.getExhibitId();
		// The location stores either the anchor id or, without an anchor, yDelta as a decimal
		// string, never both.
		if (anchorId != null) {
			readLocation.fragmentId = anchorId;

		} else {
			Integer deltaInt = new Integer(yDelta);
			readLocation.scrollPosition = deltaInt.toString();
		}
		// Saved under the content id of the content bundle.
		library.setLastReadLocation(contentBundle.getContentId(), readLocation);
	}

	@Override
	public boolean onRemarkTapped(Rect rect, String remarkId, ReaderWebView webView) {
		// Works like onGlossaryTermTapped, except the remark content is shown without a null
		// check.
		suppressTap = true;
		offsetRectToScreen(rect, webView);
		String remarkContent = contentBundle.getSearchIndex().getRemark(remarkId);
		String logMessage = "onRemarkTapped: " + rect + ", remarkId: " + remarkId
				+ ", content: " + remarkContent;
		showPoptip(rect, remarkContent, contentBundle.getRemarksDirectory());
		String contentId = contentBundle.getContentId();
		Title title = library.getTitleSummary(contentId);
		DalnotixApplication.getInstance(getContext()).logEvent(new EventInfo.PoptipView(contentBundle.getContentId(), webView.getChapterId(), remarkId, "remark", title.latestRevision, title.shortName, title.trackName, currentBundle.commit));
		return true;
	}

	@Override
	public boolean onLegacyPoptipTapped(String type, String content, Rect
			rect, ReaderWebView webView) {
		suppressTap = true;
		// The call that passes null is posted so it runs after the current touch handling.
		if (readerActionHandler != null) {
			post(new Runnable() {
				@Override
				public void run() {
					readerActionHandler.onPoptipAttached(null);
				}
			});
		}
		// An "inline remark" is wrapped in title and text markup and shown as a remark poptip;
		// every other legacy type opens an error dialog that shows the type and the content.
		if ("inline remark".equals(type)) {
			offsetRectToScreen(rect, webView);
			showPoptip(rect, "<title></title><text>" + content + "</text>", contentBundle.getRemarksDirectory());
		} else {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(),R.style.AlertDialogTheme);
			String errorMessage = getContext().getString(R.string.error_legacy_poptip_feature_not_supported_msg, type, content);
			builder.setMessage(errorMessage);

			builder.setPositiveButton(R.string.auth_error_dissmiss, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			androidx.appcompat.app.AlertDialog errorDialog = builder.create();
			errorDialog.show();
		}
		// Returns false even though the tap was handled here.
		return false;
	}

	/**
	 * Both content-graph callbacks do nothing in this view.
	 */
	@Override
	public void onContentGraphWillBeUpgraded() {}

	@Override
	public void onContentGraphUpgraded(boolean success) {}

	/**
	 * Goes to the page number the user typed in.
	 *
	 * @param pageNumber Page number user wants to navigate to.
	 * @return always true
	 */
	@Override
	public boolean navigateToPage(int pageNumber) {
		// Like a link tap, this suppresses the delayed single-tap action and posts the null poptip
		// call.
		suppressTap = true;
		if (readerActionHandler != null) {
			post(new Runnable() {
				@Override
				public void run() {
					readerActionHandler.onPoptipAttached(null);
				}
			});
		}
		// The page number is looked up in the search index; when it is found, onLinkSelected is
		// called with the page's bpId as a resource, which posts the null poptip call a second
		// time.
		SearchIndex.PageLocation pageLocation = contentBundle.getSearchIndex().findPage(pageNumber);
		if (pageLocation != null) {
			onLinkSelected(pageLocation.bpId, null, true);
		} else {
			Toast toast = Toast.makeText(
					getContext(),
					getContext().getString(
							R.string.reader_page_number_error_message,
							pageNumber),
					Toast.LENGTH_SHORT
			);
			toast.show();
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each new gesture starts with suppressTap cleared; content handlers may set it again
		// during the gesture.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			suppressTap = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * @param ev the touch event in the web view's coordinates
	 * @param webView the WebView that originated the dispatched TouchEvent
	 * @return true iff action handled
	 */
	@Override
	public boolean dispatchContentTouch(MotionEvent ev, ReaderWebView webView) {
		// Only y is converted; x is passed on unchanged.
		final int containerTouchedY = convertYToContainer((int) ev.getY(), webView);
		return readerActionHandler.onPoptipTouched((int) ev.getX(), containerTouchedY);
	}

	/**
	 * Convert y coordinate as received from `view` to one understandable by container
	 * @param y the vertical coordinate to convert
	 * @param view the `View` sending the `y` coordinate
	 * @return the converted `y` coordinate
	 */
	public final int convertYToContainer(int y, View view) {
		// Adds the view's screen top minus this view's screen top to y; for example, with this
		// view at 100, the source view at 350 and y 20, the result is 270.
		int[] containerLocationOnScreen = new int[2];
		this.getLocationOnScreen(containerLocationOnScreen);
		int containerTopOnScreen = containerLocationOnScreen[1];

		int[] viewLocationOnScreen = new int[2];
		view.getLocationOnScreen(viewLocationOnScreen);
		int viewTopOnScreen = viewLocationOnScreen[1];
		return y + (viewTopOnScreen - containerTopOnScreen);
	}

	/**
	 * A non-null handler creates the gesture detector once and keeps reusing it; a null handler
	 * drops the detector, so onInterceptTouchEvent stops feeding it.
	 */
	public void setReaderActionHandler(PoptipListener actionHandler) {
		this.readerActionHandler = actionHandler;
		if (actionHandler != null) {
			// A fling and a scroll call onPoptipHidden and onPoptipShown on the handler; each is
			// checked for null again, since the handler can change after the detector is built.
			if (this.gestureDetector == null) {
				this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if (readerActionHandler != null) {
							readerActionHandler.onPoptipHidden();
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						if (readerActionHandler != null) {
							readerActionHandler.onPoptipShown();
						}
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// The single-tap action waits 300 ms and checks suppressTap when it runs,
						// so a link, poptip or page tap reported by the content during that time
						// cancels it.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!suppressTap && readerActionHandler != null) {
									readerActionHandler.onPoptipLayoutChanged();
								}
							}
						}, 300L);
						return true;
					}
				});
				gestureDetector.setOnDoubleTapListener(null);
			}
		} else {
			// Clearing the detector means no gestures are tracked until a handler is set again.
			gestureDetector = null;
		}
	}

	@Override
	public void onLinkSelected(String href, String anchor, boolean resource) {
		suppressTap = true;
		if (readerActionHandler != null) {
			post(new Runnable() {
				@Override
				public void run() {
					readerActionHandler.onPoptipAttached(null);
				}
			});
		}
		if (linkSelectedListener != null) {
			linkSelectedListener.onLinkSelected(href, anchor, resource);
		}
	}

	/**
	 * Does nothing without a handler, since the handler is the one that attaches the poptip.
	 */
	public final void showPoptip(Rect rect, String content, File rootDirectory) {
		if (readerActionHandler == null)
			return;
		PoptipView poptip = (PoptipView) LayoutInflater.from(getContext()).inflate(R.layout.web_reader_poptip, this, false);
		poptip.showPoptip(rect, content, rootDirectory);
		// The poptip's own web view reports back to this view, so links and terms inside a poptip
		// are handled by the same methods.
		poptip.getReaderWebView().setReaderWebViewDelegate(WebReaderScrollView.this);
		readerActionHandler.onPoptipAttached(poptip);
	}

	/**
	 * Uses the same offset as convertYToContainer but changes rect in place; only top and bottom
	 * move, and left and right stay as given.
	 */
	public final void offsetRectToScreen(Rect rect, View view) {
		int[] containerPosition = new int[2];
		this.getLocationOnScreen(containerPosition);
		int containerTop = containerPosition[1];
		int[] viewPosition = new int[2];
		view.getLocationOnScreen(viewPosition);
		int viewTop = viewPosition[1];
		int deltaHeight = viewTop - containerTop;
		rect.top += deltaHeight;
		rect.bottom += deltaHeight;
	}

	/**
	 * Stores the flag for pages created later, then applies it to every web view already loaded.
	 */
	public void setUseCustomFont(boolean useCustomFont) {
		this.useCustomFont = useCustomFont;
		forEachReaderWebView(new ReaderWebViewVisitor() {
			@Override
			public void visit(ReaderWebView view) {
				view.setUseCustomFont(WebReaderScrollView.this.useCustomFont);
			}
		});
	}

	/**
	 * Visits every loaded page whose contents is a {@link ReaderWebView}.
	 */
	public final void forEachReaderWebView(ReaderWebViewVisitor visitor) {
		ViewGroup container = getContentsContainer();
		for (int itr = 0; itr < container.getChildCount(); itr++) {
			PreviewableViewContainer containerView = (PreviewableViewContainer) container.getChildAt(itr);
			View pageView = (containerView).getContentsView();
			// Stub pages are skipped, so visitors only see ReaderWebView instances.
			if (pageView instanceof ReaderWebView) {
				visitor.visit((ReaderWebView) pageView);
			}
		}
	}

	/**
	 * Finds the exhibit shown above. It asks the navigator for previousExhibit, so "next" here
	 * means upward in the scroll.
	 */
	public final BookNavigator.ExhibitItem findNextExhibit(BookNavigator.ExhibitItem exhibit, boolean
			isChapterPreview) {
		// In chapter-preview mode it returns the last exhibit of the given exhibit's own chapter,
		// or null when the chapter is unknown.
		if (isChapterPreview && exhibit != null) {
			BookNavigator.Chapter chapter = navigator.findChapter(exhibit.chapterId);
			if (chapter == null) {
				return null;
			}
			return navigator.lastExhibitOf(chapter);
		}
		BookNavigator.ExhibitItem result = navigator.previousExhibit(exhibit);
		// When the neighbour cannot be rendered on the web, it falls back to the last exhibit of
		// the current chapter.
		if (result != null && !isWebRenderable(result)) {
			BookNavigator.Chapter chapter = navigator.findChapter(exhibit.chapterId);
			if (chapter == null) {
				return null;
			}
			return navigator.lastExhibitOf(chapter);
		}
		return result;
	}

	/**
	 * Counterpart of findNextExhibit for the page below: it uses the navigator's nextExhibit and
	 * falls back to firstExhibitOf for chapter preview or content that cannot be rendered.
	 */
	public final BookNavigator.ExhibitItem findPreviousExhibit(BookNavigator.ExhibitItem exhibit, boolean
			isChapterPreview) {
		if (isChapterPreview && exhibit != null) {
			BookNavigator.Chapter chapter = navigator.findChapter(exhibit.chapterId);
			if (chapter == null) {
				return null;
			}
			return navigator.firstExhibitOf(chapter);
		}
		BookNavigator.ExhibitItem result = navigator.nextExhibit(exhibit);
		if (result != null && !isWebRenderable(result)) {
			BookNavigator.Chapter chapter = navigator.findChapter(exhibit.chapterId);
			if (chapter == null) {
				return null;
			}
			return navigator.firstExhibitOf(chapter);
		}
		return result;
	}

	/**
	 * Section id passed to the web view of the current page.
	 * @param currentSection
	 */
	public void setCurrentSection(String currentSection) {
		// Only stored here; it takes effect when createContentView next builds the web view for
		// the current page.
		this.currentSection = currentSection;
	}

	/**
	 * An exhibit can be rendered on the web when its chapter's download state is 1000 or is a
	 * content update; a null exhibit, an unknown chapter or a missing status gives false.
	 */
	public final boolean isWebRenderable(BookNavigator.ExhibitItem exhibit) {
		boolean isWebRenderable = false;
		if (exhibit == null) {
			return false;
		}
		final BookNavigator.Chapter chapter = navigator.findChapter(exhibit.chapterId);
		if (chapter != null) {
			final DownloadStatus2 status = appComponent.getLibraryManager().getDownloadState(contentBundle.getContentId(),
					chapter.id);
			isWebRenderable = (status != null
					&& (status.getState() == 1000
					|| status.isContentUpdate()));
		}
		return isWebRenderable;
	}

	/**
	 * Needs an installed adapter; the cast assumes its items are PageItem.
	 */
	public BookNavigator.ExhibitItem getCurrentExhibitForCurrentPage() {
		PageLoadingAdapter adapter = getAdapter();
		PageItem pageItem = (PageItem) adapter.getItem(adapter.getCurrentIndex());
		return pageItem.exhibit;
	}

	/**
	 * Returns null before loadBundle has installed an adapter; otherwise it returns the contents
	 * view of the current page.
	 */
	public View getCurrentReaderView() {
		WebReaderAdapter adapter = (WebReaderAdapter) getAdapter();
		if (adapter == null) {
			return null;
		}
		return getPageViewAt(adapter.getCurrentIndex());
	}

	/**
	 * The reader screen hosting this view: popups, fullscreen video, pending navigation, taps and
	 * selections of its pages.
	 */
	public interface ReaderActionHandler extends LinkSelectedListener {
		void setCurrentWebView(ReaderWebView current);
		PopupWindow getMenuPopup();
		PopupWindow getToolbarPopup();
		float getDensityScale();
		FrameLayout getFullscreenVideoHolder();
		String getPendingExhibitId();
		void setPendingExhibitId(String exhibitId);
		void scrollToHighlight(String highlightId);
		void setBackHandler(BackHandler backHandler);
		boolean isInBookSearchEnabled();
		void showSelectionMenu(int x, int y, int width, int height, int action);
		void onPageScrolled(View view, int index);
		void onOutlineItemSelected(OutlineItem item);
		void startReading(ReadLocation readLocation);
	}

	public interface LinkSelectedListener {
		void onLinkSelected(String href, String anchor, boolean resource);
	}

	/**
	 * Receives the links forwarded by onLinkSelected, after the tap has been suppressed.
	 */
	public void setOnLinkSelectedListener(LinkSelectedListener listener) {
		linkSelectedListener = listener;
	}

	/**
	 * Only stores the listener; createContentView passes it to stub pages created afterwards.
	 */
	public void setStartReadingClickListener(OnClickListener startReadingClickListener) {
		this.startReadingClickListener = startReadingClickListener;
	}
}
