/*
 * Binds one library item's state to a cell and turns taps into calls on an ActionListener. setup
 * stores the shared ItemState, fills the text, favourite and progress views, then showState sets
 * the status text and dimming and loadCover asks the app's ImageLoader for the thumbnail, with
 * this view as the bitmap callback. updateStatus and the two completion methods report download
 * progress and write back into the same ItemState. The downloading flag, set by the tap handlers,
 * stops a second download request from a tap and shapes the long-tap menu. setup must run before
 * showState, the completion methods or a favourite click.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotix.android.LibraryFragment;
import com.dalnotix.android.R;
import com.dalnotix.s9object.Bundle;

import app.content.download.DownloadStatus2;
import app.library.util.ImageLoader;
import app.login.AppContainer;

/**
 * One cell of the library (grid or list): cover, title, author, download progress and the
 * favourite toggle. Taps open the book when it is downloaded and start its download otherwise; a
 * long tap offers update and remove.
 */
public class LibraryItemView extends RelativeLayout implements ImageLoader.BitmapListener {

    /** What the library does for the cell's actions. */
    public interface ActionListener {
        /**
         * Called by handleClick and by the menu's download item, in both cases after downloading
         * has been set to true.
         */
        void onDownloadClicked(LibraryItemView view);

        void onUpdateClicked(LibraryItemView view);

        /**
         * Offered in the long-tap menu while the item is downloaded or a download is under way.
         */
        void onRemoveClicked(LibraryItemView view);

        /**
         * Receives the checkbox's new value after it has already been written into the item state.
         */
        void onFavoriteChanged(LibraryItemView view, boolean favorite);

        /**
         * Called for a tap on a downloaded item, or for the menu's open item.
         */
        void onOpenClicked(LibraryItemView view);
    }

    public ActionListener actionListener;
    public LibraryFragment.ItemState state;
    public int itemPos;
    /**
     * True from a download request until setup, showDownloadComplete or an inactive status clears
     * it; while true, a tap on an item that is not downloaded does nothing.
     */
    public boolean downloading;

    public ImageView coverView;
    public TextView titleView;
    public TextView authorView;
    public TextView statusView;
    public ProgressBar progressBar;
    public CheckBox favoriteView;
    /**
     * The cover load still in flight; it is cancelled when the cell is rebound, so a late bitmap
     * from the previous item cannot land on this one.
     */
    public ImageLoader.RequestToken pendingRequest;

    public LibraryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Any of these children may be absent from the layout; the binding code skips a missing
        // one.
        coverView = (ImageView) findViewById(R.id.library_cell_image);
        titleView = (TextView) findViewById(R.id.library_cell_title);
        authorView = (TextView) findViewById(R.id.library_cell_author);
        statusView = (TextView) findViewById(R.id.library_cell_status);
        progressBar = (ProgressBar) findViewById(R.id.library_cell_progress);
        favoriteView = (CheckBox) findViewById(R.id.library_cell_favorite);
        if (favoriteView != null) {
            // The checkbox has already toggled itself when the click arrives, so isChecked gives
            // the new value.
            favoriteView.setOnClickListener(v -> {
                state.favorite = favoriteView.isChecked();
                if (actionListener != null) {
                    actionListener.onFavoriteChanged(this, state.favorite);
                }
            });
        }
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setItemPos(int position) {
        itemPos = position;
    }

    public int getItemPos() {
        return itemPos;
    }

    public Bundle getBundle() {
        return state.bundle;
    }

    /** Binds the cell to the state of its library item. */
    public void setup(LibraryFragment.ItemState itemState) {
        state = itemState;
        // A reused cell may still carry the flag of the item it showed before.
        downloading = false;
        Bundle bundle = itemState.bundle;
        if (titleView != null) {
            // A title on the item state takes precedence over the bundle's own title.
            titleView.setText(itemState.title != null ? itemState.title : bundle.title);
        }
        if (authorView != null) {
            authorView.setText(bundle.author);
        }
        if (favoriteView != null) {
            favoriteView.setChecked(itemState.favorite);
        }
        if (progressBar != null) {
            // Progress stays hidden until updateStatus reports an active download.
            progressBar.setVisibility(View.GONE);
        }
        showState();
        // A null thumbnail id leaves the cover empty.
        loadCover(bundle.thumbnailId);
    }

    public final void showState() {
        if (statusView != null) {
            // Update-available is shown only for a downloaded item: downloaded and updated gives
            // the update text, downloaded alone gives the downloaded text, and not downloaded
            // gives the not-downloaded text whatever updated holds.
            statusView.setText(state.downloaded && state.updated ? R.string.content_update_available_title
                    : state.downloaded ? R.string.library_item_downloaded : R.string.library_item_not_downloaded);
        }
        // Items that are not downloaded are drawn at 60% opacity.
        setAlpha(state.downloaded ? 1f : 0.6f);
    }

    public final void loadCover(String thumbnailId) {
        if (coverView == null) {
            return;
        }
        // Clears the old cover at once, so a recycled cell never shows the previous item's image
        // while the new one loads.
        coverView.setImageDrawable(null);
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        ImageLoader imageLoader = AppContainer.getInstance().getImageLoader();
        if (thumbnailId != null && imageLoader != null) {
            // Sizes of zero or below, which include wrap_content and match_parent, fall back to
            // 300 by 400 pixels. Fixed params of 120 by 160 request that size instead.
            int width = coverView.getLayoutParams().width > 0 ? coverView.getLayoutParams().width : 300;
            int height = coverView.getLayoutParams().height > 0 ? coverView.getLayoutParams().height : 400;
            pendingRequest = imageLoader.loadImage(thumbnailId, width, height, this);
        }
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // The request has finished, so a later rebind has nothing to cancel.
        pendingRequest = null;
        coverView.setImageBitmap(bitmap);
    }

    @Override
    public void onFailure() {
        pendingRequest = null;
    }

    /** Shows the progress of a running download or update. */
    public void updateStatus(DownloadStatus2 status) {
        // A status that is no longer active clears the flag, so a tap can start a download again.
        downloading = status.isActive();
        if (progressBar != null) {
            progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
            // A maximum of zero or below is raised to 1, so the bar always has a range. Both
            // values are truncated to int.
            progressBar.setMax((int) Math.max(1, status.getMaxProgress()));
            progressBar.setProgress((int) status.getProgress());
        }
        // While a download runs without a status view nothing is changed here; once it stops,
        // showState restores the text and opacity.
        if (statusView != null && downloading) {
            statusView.setText(R.string.library_item_downloading);
        } else if (!downloading) {
            showState();
        }
    }

    public void showDownloadComplete(boolean animated, DownloadStatus2 status) {
        downloading = false;
        state.downloaded = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        showState();
        if (animated) {
            // Starts from the not-downloaded opacity and fades to full over 300 ms.
            setAlpha(0.6f);
            animate().alpha(1f).setDuration(300).start();
        }
    }

    public void showUpdateComplete(DownloadStatus2 status) {
        // Clearing updated first makes showState switch from the update-available text to the
        // downloaded text.
        state.updated = false;
        showDownloadComplete(false, status);
    }

    /** Tap: open a downloaded book, otherwise download it. */
    public void handleClick() {
        // Taps before setup, or with no listener, are ignored.
        if (actionListener == null || state == null) {
            return;
        }
        // A downloaded item always opens, even while an update runs. An item that is not
        // downloaded asks for a download only once, until the flag is cleared.
        if (state.downloaded) {
            actionListener.onOpenClicked(this);
        } else if (!downloading) {
            downloading = true;
            actionListener.onDownloadClicked(this);
        }
    }

    /** Long tap: the item's menu (open, update, remove or download). */
    public boolean handleLongClick() {
        if (actionListener == null || state == null) {
            return false;
        }
        PopupMenu menu = new PopupMenu(getContext(), this);
        menu.inflate(R.menu.library_item);
        // The menu follows the same flags as a tap. Open shows only when downloaded, update only
        // when downloaded and marked updated, and remove also during a download. Download shows
        // only when the item is neither downloaded nor downloading.
        menu.getMenu().findItem(R.id.library_item_open).setVisible(state.downloaded);
        menu.getMenu().findItem(R.id.library_item_update).setVisible(state.downloaded && state.updated);
        menu.getMenu().findItem(R.id.library_item_remove).setVisible(state.downloaded || downloading);
        menu.getMenu().findItem(R.id.library_item_download).setVisible(!state.downloaded && !downloading);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.library_item_open) {
                actionListener.onOpenClicked(this);
            } else if (id == R.id.library_item_update) {
                actionListener.onUpdateClicked(this);
            } else if (id == R.id.library_item_remove) {
                actionListener.onRemoveClicked(this);
            } else if (id == R.id.library_item_download) {
                downloading = true;
                actionListener.onDownloadClicked(this);
            }
            // Every menu click is reported as handled, including ids not listed above.
            return true;
        });
        menu.show();
        // Returns true once the menu is shown; the check above returns false when the cell is not
        // bound or has no listener.
        return true;
    }
}
