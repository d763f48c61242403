package app.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalnotix.android.R;

/**
 * A fragment that displays the book title above the content it contains. Sub-classes should implement
 * {@link #computeListPositions()} and {@link #readArguments(Bundle)} before displaying their views.
 *
 * This fragment also keeps track of the list positions and reports the display offset to the listener
 * set with {@link #setScrollListener(ScrollOffsetListener)}.
 */
public class BookTitleFragment2 extends BundleHistoryFragment implements AbsListView.OnScrollListener{
    public static final String TAG = BookTitleFragment2.class.getSimpleName();

    public boolean needsShowBookTitle;
    public int[] listPositions;
    public ScrollOffsetListener scrollListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments. Only the title flag is saved, so list
        // positions are null after a restore and get recomputed on demand.
        final Bundle argBundle = savedInstanceState == null? getArguments() : savedInstanceState;
        readArguments(argBundle);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The key must match the one readArguments requires.
        outState.putBoolean("NeedsShowBookTitleKey", needsShowBookTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Reports -1 once the first item has scrolled away. Otherwise it reports how far the first
        // child is scrolled, so a top of -30 reports 30.
        if(shouldShowBookTitle() && scrollListener != null) {
            if(firstVisibleItem != 0) {
                scrollListener.onScrollOffset(-1);
            } else {
                final View firstView = view.getChildAt(0);
                if(firstView != null) {
                    scrollListener.onScrollOffset(-firstView.getTop());
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        //We clear our positions
        listPositions = null;
    }

    public int[] getListPositions() {
        if(listPositions != null) {
            return listPositions;
        }

        // A null result is not cached, so it is recomputed on every call.
        listPositions = computeListPositions();
        return listPositions;
    }

    /*
     * Methods to be implemented by sub-classes.
     */

    public int[] computeListPositions() {
        return null;
    }

    public void readArguments(final Bundle arguments) {
        // Fails fast when the title flag is missing. ListPosKey is optional.
        if(arguments == null || !arguments.containsKey("NeedsShowBookTitleKey")) {
            throw new IllegalArgumentException(TAG + " was not given an argument bundle containing a NEEDS_SHOW_BOOK_TITLE_KEY [true/false] flag!");
        }
        needsShowBookTitle = arguments.getBoolean("NeedsShowBookTitleKey", false);
        listPositions = arguments.getIntArray("ListPosKey");
    }

    public boolean shouldShowBookTitle() {
        return needsShowBookTitle;
    }

    /** Embeds the book-title pane in the title frame of the list's header. */
    public void addBookTitlePane() {
        // Instantiate the book-title-pane before adding it.
        Fragment bookTitleFragment = Fragment.instantiate(getActivity(), BookTitleFragment.class.getName());
        // The child fragment receives the bundle history id under this key and is placed in
        // the title frame of the header.
        Bundle args = new Bundle();
        args.putString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", mBundleHistoryId);
        bookTitleFragment.setArguments(args);

        // Embed the BookTitleFragment in our layout.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.title_frame, bookTitleFragment);
        fragmentTransaction.commit();
    }

    /**
     * Saves the provided listener as a listener for any updates when an offset to the scroll is given
     * @param listener the listener.
     */
    public void setScrollListener(final ScrollOffsetListener listener) {
        scrollListener = listener;
    }

    public void attachScrollListener(final AbsListView list) {
        list.setOnScrollListener(this);
    }

    /**
     * A listener class to deal with any offset to the scroll listener
     */
    public static interface ScrollOffsetListener {
        public void onScrollOffset(final int offset);
    }
}
