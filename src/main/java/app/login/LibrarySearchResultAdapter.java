/*
 * Feeds a RecyclerView of library search results, mapping each LibrarySearchResult's type string
 * and the voice-search flag to one of nine row layouts plus a fallback. getItemViewType picks the
 * type number, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it.
 * Result rows go to bindResult, while header, show-more and footer rows read counts from the
 * hosting activity. Result rows whose content is not yet downloaded register as LibraryManager
 * download listeners and stay in pendingDownloads until the download finishes, the holder is
 * rebound, or releasePendingDownloads runs. Taps on result rows ask the activity to open the
 * result and log an analytics event, and the show-more and retry rows ask it for the next page.
 */
package app.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.AbstractExhibitActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.MyLibrarySearchResultActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.LibrarySearchResult;
import com.dalnotix.s9object.Title;

import app.api.v1.ApiClient;
import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.events.EventLogger;
import app.events.SearchQuery;
import app.library.util.DialogUtils;
import app.userdata.UserProfile;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LibrarySearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "y0";
    public AppContainer services;
    public LibraryManager libraryManager;
    public Library library;
    public ApiClient apiClient;
    public Picasso picasso;
    /** image loader shared by all adapters, so its threads and cache are created once */
    private static Picasso sharedPicasso;
    public UserProfile userProfile;
    /**
     * Taken from the first result thumbnail that is bound and then reused as the resize target for
     * every later thumbnail load.
     */
    public ViewGroup.LayoutParams thumbnailLayoutParams;
    public MyLibrarySearchResultActivity activity;
    public List<LibrarySearchResult> results;
    public EventLogger analytics;
    public SearchQuery searchRequest;
    public Drawable placeholder;
    /**
     * Holders currently registered with libraryManager as download listeners, so they can be
     * unregistered on rebind, on finish or in bulk.
     */
    public Set<DownloadListener> pendingDownloads = new HashSet<>();
    /**
     * When true, title and exhibit rows use the voice layouts (types 7 and 8), thumbnails are not
     * loaded and the in-page count text is left unset.
     */
    public boolean voiceSearch = false;
    /**
     * Written by the holder constructors: a voice holder sets it to true, and a title or exhibit
     * holder sets it to false, so it reflects the kind of holder created most recently.
     */
    public boolean titleMode = false;
    /**
     * Passed to BackgroundColorTagHandler whenever htmlToSpanned parses result HTML.
     */
    public final int highlightColor;
    /**
     * Prefix shown before the bold book title on exhibit rows, and shown on its own when the book
     * title is empty.
     */
    public String inkdocLabel;
    public String chapterLabel;

    /**
     * Base for every row bound through bindResult. It is both the row's click target and the
     * download listener registered for the row's bundle.
     */
    public class BaseResultViewHolder extends RecyclerView.ViewHolder implements DownloadListener, View.OnClickListener {
        public ImageView thumbnail;

        public BaseResultViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onDownloadQueued(DownloadStatus2 ds) {

        }

        @Override
        public void onDownloadProgress(DownloadStatus2 ds) {

        }

        @Override
        public void onDownloadCancelled(DownloadStatus2 ds) {

        }

        @Override
        public void onDownloadFinished(DownloadStatus2 ds) {
            // The holder may have been detached or recycled before the download finished, and then
            // it has no adapter position to refresh.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // Rebinding makes onBindViewHolder read the download state again, so the download
                // icon is hidden once the content counts as downloaded.
                notifyItemChanged(pos);
            }
            // Unregistering here keeps a finished listener out of pendingDownloads, so
            // releasePendingDownloads does not try to remove it a second time.
            pendingDownloads.remove(this);
            libraryManager.removeDownloadListener(this);
        }

        @Override
        public void onUpdateUnpacked(DownloadStatus2 ds) {

        }

        @Override
        public void onDownloadFailed(DownloadStatus2 ds) {

        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is used both to pick the result and as the index passed to the
            // activity.
            LibrarySearchResult lsr = results.get(pos);
            activity.openSearchResult(lsr, pos);
            DalnotixApplication app = DalnotixApplication.getInstance(view.getContext());
            AnalyticsDataSource contentSelected = AnalyticsDataSource.Companion.getInstance(view.getContext().getAssets());

            // Uses bookTitle when present. Otherwise it takes the HTML title with the markup
            // removed, e.g. "<b>Intro</b>" becomes "Intro".
            String item_list = lsr.bookTitle == null ?  Html.fromHtml(lsr.title).toString() :  lsr.bookTitle;

            app.logFirebaseEventWithParams(contentSelected.getFirebaseAnalyticsEventWithParams(
                    EventTypes.LIBRARY_EVENT,
                    LibraryEvents.SELECT_ITEM_FROM_SEARCH_RESULT_LIST.getLookupKey(),
                    new String[]{item_list}
            ));

        }
    }

    /**
     * Row for title results outside voice search (type 0); it shows a thumbnail and the
     * highlighted title.
     */
    public class TitleResultViewHolder extends BaseResultViewHolder {
        public TextView titleView;

        public TitleResultViewHolder(View view) {
            super(view);
            titleMode = false;
            thumbnail = (ImageView) view.findViewById(R.id.title_thumbnail_result);
            titleView = (TextView) view.findViewById(R.id.title_result);
        }
    }

    /**
     * Row for exhibit results outside voice search (type 1). It shows the exhibit, book and
     * chapter labels, a content snippet, a thumbnail and a download icon.
     */
    public class ExhibitResultViewHolder extends BaseResultViewHolder {

        public TextView bookTitleView;
        public TextView chapterView;
        public TextView contentView;
        public CardView cardView;
        public TextView exhibitTitleView;
        public ImageView downloadIcon;

        public ExhibitResultViewHolder(View view) {
            super(view);
            titleMode = false;
            cardView = (CardView) view.findViewById(R.id.search_result_card);
            exhibitTitleView = (TextView) view.findViewById(R.id.exhibit_title);
            contentView = (TextView) view.findViewById(R.id.content_of_result);
            chapterView = (TextView) view.findViewById(R.id.chapter_title);
            bookTitleView = (TextView) view.findViewById(R.id.inkdoc_title);
            thumbnail = (ImageView) view.findViewById(R.id.title_thumbnail_result);
            downloadIcon = (ImageView) view.findViewById(R.id.download_icon_image_view);
            // The card is made visible explicitly whatever its initial visibility in the layout.
            cardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row for voice search titles (7) or exhibits (8). It keeps the type so bindResult can choose
     * what text to show, and it has no thumbnail.
     */
    public class VoiceSearchResultViewHolder extends BaseResultViewHolder {
        public TextView titleView;
        public int viewType;

        public VoiceSearchResultViewHolder(View view, int viewType) {
            super(view);
            titleMode = true;
            this.viewType = viewType;
            titleView = (TextView) view.findViewById(R.id.result_title);
        }
    }

    /**
     * Tapping this row asks the activity to load the next page of title results.
     */
    public class ShowMoreTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView showMoreView;

        public ShowMoreTitleViewHolder(View view) {
            super(view);
            showMoreView = (TextView) view.findViewById(R.id.show_more_title);
            // The separator in this layout is always hidden for this row.
            view.findViewById(R.id.separator_of_title_and_word_result).setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    activity.loadSearchResults(false, "title", activity.getTitlePageNext());

                }
            });
        }
    }

    /**
     * Shared by types 3 and 4. For type 3 the views stay null and onBindViewHolder binds nothing.
     */
    public class InPageHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView countText;
        public View separator;
        public int viewType;

        public InPageHeaderViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            // only the in-page header carries the result count and separator
            if (viewType == 4) {
                countText = (TextView) view.findViewById(R.id.in_page_results_number);
                separator = view.findViewById(R.id.separator_of_inkdoc_inpage_results);
            }
        }
    }

    /**
     * Shared by types 5 and 6. onBindViewHolder shows the offline view for 5 and the progress bar
     * for 6.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public Button retryButton;
        public int viewType;
        public View offlineView;
        public View progressBar;

        public FooterViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            progressBar = view.findViewById(R.id.more_result_progress_bar);
            offlineView = view.findViewById(R.id.offline_view_on_scroll_down);
            retryButton = (Button) view.findViewById(R.id.try_again_loading_more_result);
            retryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The retry button asks for the next page of exhibit results, not title
                    // results.
                    activity.loadSearchResults(false, "exhibit", activity.getExhibitPageNext());
                }
            });
        }
    }

    public class UnknownResultViewHolder extends RecyclerView.ViewHolder {
        public UnknownResultViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Collects services from AppContainer and reads colours, drawables and label strings from the
     * activity's resources once, so binding does not look them up again.
     */
    public LibrarySearchResultAdapter(MyLibrarySearchResultActivity activity, List<LibrarySearchResult> results,
                                      EventLogger analytics, SearchQuery searchRequest) {
        this.activity = activity;
        this.results = results;
        services = AppContainer.getInstance();
        libraryManager = services.getLibraryManager();
        library = services.getLibrary();
        apiClient = services.getApiClient();
        // One image loader for all adapters, built around the API client's HTTP client.
        // Every thumbnail goes through it.
        if (sharedPicasso == null) {
            Picasso.Builder builder = new Picasso.Builder(this.activity);
            builder.downloader(new OkHttp3Downloader(apiClient.getApiHttpClient()));
            sharedPicasso = builder.build();
        }
        // Each adapter uses the same shared instance, so thumbnail requests share one cache and
        // one HTTP client.
        picasso = sharedPicasso;
        this.analytics = analytics;
        userProfile = services.getUserProfile();
        this.searchRequest = searchRequest;
        placeholder = this.activity.getResources().getDrawable(R.color.thumbnail_placeholder);
        highlightColor = this.activity.getResources().getColor(R.color.pink_background);
        inkdocLabel = this.activity.getResources().getString(R.string.in_inkdoc);
        chapterLabel = this.activity.getResources().getString(R.string.in_chapter);
    }

    public void setVoiceSearch(boolean isVoice) {
        voiceSearch = isVoice;
    }

    /**
     * Maps the result's type string to a view type. "title" and "exhibit" give 0 and 1 normally,
     * or 7 and 8 in voice search; the other known strings give 2 to 6 whatever the voice flag is.
     */
    public int getItemViewType(int position) {
        LibrarySearchResult lsr = results.get(position);
        if (lsr.type.equals("title") && !voiceSearch) {
            return 0;
        }
        if (lsr.type.equals("exhibit") && !voiceSearch) {
            return 1;
        }
        if (lsr.type.equals("show_more_title")) {
            return 2;
        }
        if (lsr.type.equals("matching_inkdoc")) {
            return 3;
        }
        if (lsr.type.equals("matching_inpage")) {
            return 4;
        }
        if (lsr.type.equals("offline_on_more_result_request")) {
            return 5;
        }
        if (lsr.type.equals("progress_bar_on_more_result_request")) {
            return 6;
        }
        // voice search shows titles and exhibits with their own layouts
        if (lsr.type.equals("title") && voiceSearch) {
            return 7;
        }
        if (lsr.type.equals("exhibit") && voiceSearch) {
            return 8;
        }
        // Unknown type strings fall through to -1, which onCreateViewHolder inflates as the
        // incompatible-result layout.
        return -1;
    }


    public int getItemCount() {
        return results.size();
    }

    /**
     * Parses result HTML and hands custom tags to BackgroundColorTagHandler built with
     * highlightColor.
     */
    public Spanned htmlToSpanned(String s) {
        return Html.fromHtml(s, null, new BackgroundColorTagHandler(highlightColor));
    }

    public boolean isTitleMode() {
        return titleMode;
    }

    /**
     * The numbers here must match getItemViewType. Types 3 and 4 use different layouts with the
     * same holder class, and 5 and 6 share the footer layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                v = new TitleResultViewHolder(inflater.inflate(R.layout.my_library_search_title_result, parent, false));
                break;
            case 1:
                v = new ExhibitResultViewHolder(inflater.inflate(R.layout.my_library_search_result, parent, false));
                break;
            case 2:
                v = new ShowMoreTitleViewHolder(inflater.inflate(R.layout.show_more_title_result_button, parent, false));
                break;
            case 3:
                v = new InPageHeaderViewHolder(inflater.inflate(R.layout.matching_inkdoc_labels, parent, false), viewType);
                break;
            case 4:
                v = new InPageHeaderViewHolder(inflater.inflate(R.layout.in_page_header, parent, false), viewType);
                break;
            case 5:
            case 6:
                v = new FooterViewHolder(inflater.inflate(R.layout.mls_results_footer, parent, false), viewType);
                break;
            case 7:
                v = new VoiceSearchResultViewHolder(inflater.inflate(R.layout.voice_search_results, parent, false), 7);
                break;
            case 8:
                v = new VoiceSearchResultViewHolder(inflater.inflate(R.layout.voice_search_results, parent, false), 8);
                break;
            default:
                // Catches -1 and any other unmapped number.
                v = new UnknownResultViewHolder(inflater.inflate(R.layout.incompatible_search_result, parent, false));
                break;
        }
        return v;
    }

    /**
     * Builds a ContentSearchSelected event with a zero-based index in the result list and the
     * total count for that kind of result. The event is logged only when the library has a title
     * summary for titleId.
     */
    public void logContentSearchSelected(int pos, String titleId, String entryId, boolean isVoiceSearch, String res_type) {
        int i;
        int total;
        Event.Context context = new Event.Context();
        context.siteId = userProfile.getApiContext().getSiteId();
        String resType = "title";
        if (res_type.equals("title")) {
            total = activity.getTitleTotalCount();
            // Title positions are shifted down by one, e.g. pos 3 is logged as index 2.
            i = pos - 1;
        } else {
            total = activity.getExhibitTotalCount();
            // Counts back from the end of the loaded list against the result cap. For example,
            // with a cap of 50, 60 results loaded and pos 15, i = 50 - (60 - 15) = 5.
            i = activity.getResultCap() - (results.size() - pos);
            resType = "page";
        }
        Title status = library.getTitleSummary(titleId);
        String commit = library.getCommit(titleId);
        // With no summary for the title nothing is logged, since the revision and names come from
        // it.
        if (status != null) {
            analytics.logEvent(new EventInfo.ContentSearchSelected(searchRequest.getSearchTerm(), searchRequest.getSearchId(),
                    "library", Integer.valueOf(i), Integer.valueOf(total), titleId, entryId, Boolean.valueOf(isVoiceSearch),
                    resType, searchRequest.getMatchWholePhrase(), Integer.valueOf(status.latestRevision), status.shortName,
                    status.trackName, commit), context);
        }
    }

    /**
     * Detaches every listener registered by onBindViewHolder that has not yet finished, then
     * empties the set.
     */
    public void releasePendingDownloads() {
        if (pendingDownloads.size() > 0) {
            for (DownloadListener listener : pendingDownloads) {
                libraryManager.removeDownloadListener(listener);
            }
            pendingDownloads.clear();
        }
    }

    /**
     * Builds a "label number: " prefix. ("Chapter", "3") gives "Chapter 3: ", ("Chapter", "")
     * gives "Chapter: ", (null, "3") gives "3: ", and two empty values give an empty builder. The
     * parameter named placeholder hides the field of the same name.
     */
    public StringBuilder buildLabelPrefix(String placeholder, String num) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(placeholder) || TextUtils.isEmpty(num)) {
            if (!TextUtils.isEmpty(placeholder)) {
                sb.append(placeholder + ": ");
            } else if (!TextUtils.isEmpty(num)) {
                sb.append(num + ": ");
            }
        } else {
            sb.append(placeholder + " " + num + ": ");
        }
        return sb;
    }

    /**
     * Fills a result row. Outside voice search it first loads the bundle thumbnail, then sets the
     * text for the holder's kind. Empty values still set text or visibility so a recycled holder
     * shows nothing from its previous row.
     */
    public void bindResult(BaseResultViewHolder holder, LibrarySearchResult result, boolean isDownloaded) {
        Bundle bundle = services.getLibrary().getCurrentBundleSynced(result.bundleHistoryId);
        if (!voiceSearch) {
            String url;
            // The first bound holder fixes the size, so every thumbnail is resized to that
            // holder's width and height.
            if (thumbnailLayoutParams == null) {
                thumbnailLayoutParams = holder.thumbnail.getLayoutParams();
            }
            // The thumbnail is skipped when the bundle, its size or the placeholder is missing. In
            // that case the ImageView keeps whatever it showed before.
            if (!(bundle == null || thumbnailLayoutParams == null || placeholder == null)) {
                url = apiClient.getFileUrl(bundle.thumbnailId);
                RequestCreator creator = picasso.load(url);
                creator.placeholder(placeholder);
                creator.resize(thumbnailLayoutParams.width, thumbnailLayoutParams.height);
                // Fills the resized bounds with the thumbnail, trimming the overflow.
                creator.centerCrop();
                creator.into(holder.thumbnail);
            }
        }
        Spanned exhibitTitle;
        Spanned bookTitle;
        if (holder instanceof TitleResultViewHolder) {
            TitleResultViewHolder titleHolder = (TitleResultViewHolder) holder;
            if (TextUtils.isEmpty(result.title)) {
                titleHolder.titleView.setText("");
            } else {
                exhibitTitle = htmlToSpanned(result.title);
                titleHolder.titleView.setText(exhibitTitle);
            }
            return;
        } else if (holder instanceof ExhibitResultViewHolder) {
            ExhibitResultViewHolder exhibitHolder = (ExhibitResultViewHolder) holder;
            if (TextUtils.isEmpty(result.exhibitTitle)) {
                exhibitHolder.exhibitTitleView.setText("");
            } else {
                // Prefixes the designation and number before parsing, e.g. ("Figure", "2") with
                // title "Map" becomes "Figure 2: Map".
                exhibitTitle = htmlToSpanned(buildLabelPrefix(result.exhibitDesignation, result.exhibitEnumeration).append(result.exhibitTitle).toString());
                exhibitHolder.exhibitTitleView.setText(exhibitTitle);
            }
            if (TextUtils.isEmpty(result.bookTitle)) {
                exhibitHolder.bookTitleView.setText(inkdocLabel);
            } else {
                // The label and the bold book title are parsed with plain Html.fromHtml, so no
                // highlight tag handler is used here.
                exhibitHolder.bookTitleView.setText(Html.fromHtml(inkdocLabel + "<b>" + result.bookTitle + "</b>"));
            }
            if (isDownloaded) {
                // INVISIBLE keeps the icon's space so the row layout does not shift when the
                // download completes.
                exhibitHolder.downloadIcon.setVisibility(View.INVISIBLE);
            } else {
                exhibitHolder.downloadIcon.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(result.chapterTitle)) {
                exhibitHolder.chapterView.setText(chapterLabel);
            } else {
                // The whole chapter prefix and title sit inside the bold tags, e.g. "<b>Chapter 4:
                // Rivers</b>" after the label.
                String chapterTitle = chapterLabel + "<b>" + buildLabelPrefix(result.chapterDesignation, result.chapterEnumeration).append(result.chapterTitle) + "</b>";
                exhibitHolder.chapterView.setText(Html.fromHtml(chapterTitle));
            }
            if (TextUtils.isEmpty(result.contents)) {
                exhibitHolder.contentView.setVisibility(View.GONE);
            } else {
                Spanned content = htmlToSpanned(result.contents);
                exhibitHolder.contentView.setText(content);
                // Visibility is restored because a recycled holder may have hidden this view for
                // an earlier row with no contents.
                exhibitHolder.contentView.setVisibility(View.VISIBLE);
            }
            return;
        } else if (holder instanceof VoiceSearchResultViewHolder) {
            VoiceSearchResultViewHolder voiceSearchHolder = (VoiceSearchResultViewHolder) holder;
            // Type 7 shows the title, and type 8 shows the exhibit title with its label prefix.
            // Empty values show an "untitled" string instead of blank text.
            if (voiceSearchHolder.viewType == 7) {
                if (TextUtils.isEmpty(result.title)) {
                    voiceSearchHolder.titleView.setText(voiceSearchHolder.itemView.getContext().getResources().getString(R.string.untitled_section));
                } else {
                    bookTitle = htmlToSpanned(result.title);
                    voiceSearchHolder.titleView.setText(bookTitle);
                }
                return;
            } else if (TextUtils.isEmpty(result.exhibitTitle)) {
                voiceSearchHolder.titleView.setText(voiceSearchHolder.itemView.getContext().getResources().getString(R.string.untitled_exhibit));
                return;
            } else {
                bookTitle = htmlToSpanned(buildLabelPrefix(result.exhibitDesignation, result.exhibitEnumeration).append(result.exhibitTitle).toString());
                voiceSearchHolder.titleView.setText(bookTitle);
                return;
            }
        }
    }

    /**
     * Asks the application for a content intent for the book and title. Content and
     * unsupported-exhibit errors show a dialog, and navigation and library errors are only logged;
     * in each of these cases no activity starts.
     */
    public void openContent(String titleId, String bookId, String token) {
        Intent exhibitIntent = null;
        try {
            exhibitIntent = ((DalnotixApplication) activity.getApplication()).createContentIntent(this.activity, bookId, null, titleId);
        } catch (AbstractExhibitActivity.ExhibitContentException e) {
            DialogUtils.showDialogFromActivity(activity, this.activity.getString(R.string.content_error_alert_title),
                    this.activity.getString(R.string.content_error_alert_message, e.getChapterTitle(), e.getChapter().id, e.getLocalizedMessage()), false, "adialog");

        } catch (AbstractExhibitActivity.ExhibitNotSupportedException e2) {
            DialogUtils.showDialogFromActivity(activity, this.activity.getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                    e2.getLocalizedMessage(), false, "adialog");

        } catch (NavigationManager.NavigationException ne) {
            Log.w(TAG, "Navigation Exception", ne);
        } catch (LibraryException le) {
            Log.w(TAG, "Library Exception", le);
        }
        // The extras ask the opened screen to highlight the search token.
        if (exhibitIntent != null) {
            exhibitIntent.putExtra("homeButtonState", 2);
            exhibitIntent.putExtra("Bold_Highlight", true);
            exhibitIntent.putExtra("highlightingTerm", token);
            exhibitIntent.putExtra("usesHighlightingTokens", true);
            activity.startActivity(exhibitIntent);
        }
    }

    /**
     * Binds by holder class. Result rows also get their download state checked and their listener
     * registration refreshed, so each recycled holder listens only for the bundle of its current
     * row.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        String showMoreButtonText;
        if (rawHolder instanceof BaseResultViewHolder) {
            BaseResultViewHolder holder2 = (BaseResultViewHolder) rawHolder;
            LibrarySearchResult result = (LibrarySearchResult) results.get(position);
            // The state comes from the bundle and chapter, so rows of one bundle can differ by
            // chapter.
            DownloadStatus2 ds = libraryManager.getDownloadState(result.bundleHistoryId, result.chapterId);
            boolean z;
            // download state 1000 counts as downloaded
            if (ds != null) {
                z = ds.getState() == 1000;
            } else {
                z = false;
            }
            // A recycled holder may still be registered for its previous row's bundle, and it must
            // be unregistered before it is bound to a new one.
            if (pendingDownloads.contains(rawHolder)) {
                libraryManager.removeDownloadListener(holder2);
                pendingDownloads.remove(rawHolder);
            }
            bindResult(holder2, result, z);
            // Only rows not yet downloaded listen. onDownloadFinished then refreshes the row and
            // unregisters the holder.
            if (!z) {
                pendingDownloads.add(holder2);
                libraryManager.addBundleDownloadListener(result.bundleHistoryId, holder2);
            }
        } else if (rawHolder instanceof ShowMoreTitleViewHolder) {
            showMoreButtonText = activity.getResources().getString(R.string.show_more_titles, new Object[]{activity.getRemainingTitles()});
            ((ShowMoreTitleViewHolder) rawHolder).showMoreView.setText(showMoreButtonText);
        } else if (rawHolder instanceof InPageHeaderViewHolder) {
            InPageHeaderViewHolder holder = (InPageHeaderViewHolder) rawHolder;
            // Type 3 headers have no count or separator views to fill.
            if (holder.viewType != 4) {
                return;
            }
            showMoreButtonText = activity.getResources().getString(R.string.in_page_results_number, new Object[]{Integer.valueOf(activity.getExhibitTotalCount())});
            // In voice search the count text keeps its layout value.
            if (!voiceSearch) {
                holder.countText.setText(showMoreButtonText);
            }
            // The separator appears only when the activity reports at least one result.
            if (activity.getResultCount() > 0) {
                holder.separator.setVisibility(View.VISIBLE);
            } else {
                holder.separator.setVisibility(View.GONE);
            }
        } else if (rawHolder instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) rawHolder;
            // Type 5 means loading more failed while offline, so the offline view with its retry
            // button replaces the progress bar.
            if (holder.viewType == 5) {
                holder.progressBar.setVisibility(View.GONE);
                holder.offlineView.setVisibility(View.VISIBLE);
                return;
            }
            // Type 6 shows the progress bar while the next page loads.
            holder.offlineView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
