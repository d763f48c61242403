/*
 * Reader page used when a chapter is not owned or not yet downloaded; it offers the store, a
 * download, or the reader. bind chooses among an error message, a store button and download
 * handling. When the chapter is already downloaded, bind calls startReadingListener at once, so
 * setStartReadingClickListener has to be called before it. updateForDownload turns a download
 * status into the message, button and indicator. While this view is registered with the library
 * manager, its download callbacks feed updateForDownload and the progress label. It registers when
 * a download is queued or started from its button, and unregisters on finish, failure, cancel or
 * detach.
 */
package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.AppContainer;
import com.dalnotix.android.R;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.bounce.PreviewingScrollView;
import app.library.util.DisplayUtils;
import app.library.util.ImageLoader;
import app.library.util.TextFormatter;
import app.library.util.TextFormatting;

import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Bundle;

/**
 * A page in the book-reading experience where the user hit a locked part of the
 * book, or one that hasn't been downloaded yet.  This page shows the user where
 * they are in the book and lets them view it in the store or download it.
 */

public class ReaderStubView extends PreviewableViewContainer implements PreviewingScrollView.Previewable, DownloadListener
{
   public interface StoreListener
   {
      void onStoreRequested();
   }

   public BookNavigator.ExhibitItem exhibit;
   /**
    * Built in bind from the chapter's designation, enumeration and title, and used in every
    * message updateForDownload writes.
    */
   public String exhibitLabel;
   /**
    * Content bundle id set near the end of bind; the download button's click reads it to check for
    * a content update.
    */
   public String exhibitId;
   public Brand brand;

   public TextView messageView;
   public Button actionButton;
   public View downloadingGroup;
   public TextView percentage;
   public ImageView titleThumbnail;
   public ImageView chapterThumbnail;

   /**
    * Assigned in bind, then used by onDetachedFromWindow and by the download callbacks.
    */
   public AppContainer appServices;
   public StoreListener storeListener;
   /**
    * Receives clicks that open the reader; the view it is given carries the exhibit id as its tag.
    */
   public OnClickListener startReadingListener;

   public ReaderStubView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public void bind(BookNavigator bookNavigator, BookNavigator.ExhibitItem exhibit, ContentBundle contentBundle, Bundle metadata, StoreListener storeListener, Brand brand)
   {
      Context context = getContext();
      appServices = AppContainer.getInstance();
      this.storeListener = storeListener;
      this.exhibit = exhibit;
      this.brand = brand;
      // A dark color of 0 counts as unset and leaves the button's own background.
      if (brand != null && brand.darkColorInt != 0)
      {
         actionButton.setBackgroundColor(brand.darkColorInt);
      }

      BookNavigator.ContentNode owningChapter = bookNavigator.findChapter(exhibit.chapterId);
      // Without the owning chapter there is no label to build, so only the error message is shown
      // and nothing else is bound.
      if (owningChapter == null)
      {
         messageView.setText(TextFormatting.htmlToSpanned(context.getString(R.string.stub_exhibit_cannot_find_chapter_error_message)));
         return;
      }

      exhibitLabel = TextFormatter.format("%s %s: %s", owningChapter.designation, owningChapter.enumeration, owningChapter.title);

      String bundleId = contentBundle.getContentId();
      boolean purchased = AppContainer.getInstance().getLibrary().isChapterOwned(bundleId, exhibit.chapterId);

      // Puts the action button back in place of the downloading indicator before either branch
      // sets its text.
      showActionButton();

      if (!purchased)
      {
         messageView.setText(TextFormatting.htmlToSpanned(context.getString(R.string.exhibit_not_owned, exhibitLabel)));
         actionButton.setText(R.string.stub_exhibit_view_in_store);
         actionButton.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               if (ReaderStubView.this.storeListener != null)
               {
                  ReaderStubView.this.storeListener.onStoreRequested();
               }
            }
         });
      }
      else
      {
         // In the owned branch, updateForDownload sets the message and button from the chapter's
         // current download state.
         DownloadStatus2 status = appServices.getLibraryManager().getDownloadState(bundleId, exhibit.chapterId);
         updateForDownload(status);
         // 1000: download finished
         if (status.getState() == 1000 || status.isContentUpdate())
         {
            // already downloaded, open the reader right away
            setTag(ReaderStubView.this.exhibit.id);
            // Tagging this view with the exhibit id matches the tag on the start-reading button,
            // so the listener reads the id the same way from either; the return skips both
            // thumbnails and exhibitId.
            startReadingListener.onClick(ReaderStubView.this);
            return;
         }
      }

      // Both thumbnails are loaded at their layout sizes with 2dp rounded corners; a failed load
      // leaves the image as it was.
      int roundedCorners = (int)DisplayUtils.dpToPx(2, getResources().getDisplayMetrics());

      ViewGroup.LayoutParams layoutParams = titleThumbnail.getLayoutParams();
      appServices.getImageLoader().loadRoundedCorners(metadata.thumbnailId, layoutParams.width, layoutParams.height, roundedCorners, new ImageLoader.BitmapListener()
      {
         @Override
         public void onBitmap(Bitmap bitmap)
         {
            titleThumbnail.setImageBitmap(bitmap);
         }

         @Override
         public void onFailure()
         {
         }
      });

      exhibitId = contentBundle.getContentId();
      String chapterId = exhibit.chapterId;

      layoutParams = chapterThumbnail.getLayoutParams();
      appServices.getImageLoader().loadRoundedFromSource(exhibit.chapterId, layoutParams.width, layoutParams.height, roundedCorners, contentBundle, new ImageLoader.BitmapListener()
      {
         @Override
         public void onBitmap(Bitmap bitmap)
         {
            chapterThumbnail.setImageBitmap(bitmap);
         }

         @Override
         public void onFailure()
         {
         }
      });
   }

   @Override
   public void onDetachedFromWindow()
   {
      appServices.getLibraryManager().removeDownloadListener(this);
      super.onDetachedFromWindow();
   }

   @Override
   public boolean isCollapsible()
   {
      return true;
   }

   @Override
   public void onFinishInflate()
   {
      super.onFinishInflate();

      messageView = (TextView) findViewById(R.id.stub_exhibit_message);
      actionButton = (Button) findViewById(R.id.stub_exhibit_download_button);
      // Starts with the button visible and the indicator gone, the state that showActionButton and
      // showDownloadingGroup test against.
      actionButton.setVisibility(View.VISIBLE);
      titleThumbnail = (ImageView) findViewById(R.id.stub_exhibit_title_thumbnail);
      chapterThumbnail = (ImageView) findViewById(R.id.stub_exhibit_chapter_thumbnail);
      downloadingGroup = findViewById(R.id.stub_exhibit_downloading_indicator_group);
      downloadingGroup.setVisibility(View.GONE);
      percentage = (TextView) findViewById(R.id.stub_exhibit_downloading_progress_label);
   }

   @Override
   public void onDownloadQueued(DownloadStatus2 downloadStatus)
   {
      updateForDownload(downloadStatus);
   }

   @Override
   public void onDownloadProgress(DownloadStatus2 downloadStatus)
   {
      // States other than the three below leave the label as it is.
      switch (downloadStatus.getState())
      {
         // downloading
         case 400:
         {
            // Downloading fills the first 75% of the bar: 50 of 100 bytes gives 50 * 100 * 0.75 /
            // 100 = 37.5, shown as 37 after truncation.
            double totalBytes = downloadStatus.getMaxProgress();
            double bytesSoFar = downloadStatus.getProgress();

            // download should be 75% of the download process.
            int progressPercent = (int) (bytesSoFar * 100 * .75 / totalBytes);
            percentage.setText(getContext().getString(R.string.downloading_with_progress_button_title, String.valueOf(progressPercent)));
            break;
         }
         // unpacking
         case 500:
         {
            double totalBytes = downloadStatus.getMaxProgress();
            double doneBytes = downloadStatus.getProgress();

            // Unpacking fills the last 25%, so half unpacked gives 0.75 + 0.125 = 0.875, shown as
            // 87.
            double progress = .75 + (.25 * doneBytes) / totalBytes;
            int progressPercent = (int) (progress * 100);
            percentage.setText(getContext().getString(R.string.downloading_with_progress_button_title, String.valueOf(progressPercent)));
            break;
         }
         // waiting to retry
         case 1100:
         {
            // The difference of the two progress values is cast to int before the integer
            // division, so 4500 gives 4 seconds.
            int seconds = (int) (downloadStatus.getMaxProgress() - downloadStatus.getProgress()) / 1000;
            percentage.setText(getContext().getString(R.string.pending_retry_button_title, seconds));
            break;
         }
      }
   }

   @Override
   public void onDownloadCancelled(DownloadStatus2 downloadStatus)
   {
      // Cancel, finish and failure all end this view's interest in the download, so each
      // unregisters before redrawing.
      appServices.getLibraryManager().removeDownloadListener(this);
      updateForDownload(downloadStatus);
   }

   @Override
   public void onUpdateUnpacked(DownloadStatus2 downloadStatus)
   {

   }

   @Override
   public void onDownloadFinished(DownloadStatus2 downloadStatus)
   {
      appServices.getLibraryManager().removeDownloadListener(this);
      updateForDownload(downloadStatus);
   }

   @Override
   public void onDownloadFailed(DownloadStatus2 downloadStatus)
   {
      appServices.getLibraryManager().removeDownloadListener(this);
      updateForDownload(downloadStatus);
   }

   // Swaps the action button for the downloading indicator.
   public final void showDownloadingGroup()
   {
      // Checking the button's visibility makes repeat calls harmless.
      if (actionButton.getVisibility() == View.GONE)
      {
         return;
      }

      actionButton.setText(R.string.downloading_button_title);
      actionButton.setVisibility(View.GONE);
      downloadingGroup.setVisibility(View.VISIBLE);
   }

   public final void showActionButton()
   {
      // Only acts while the button is hidden, so it undoes showDownloadingGroup and otherwise does
      // nothing.
      if (actionButton.getVisibility() == View.GONE)
      {
         downloadingGroup.setVisibility(View.GONE);
         actionButton.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Updates the view to reflect the state of the content bundle download
    *
    * @param downloadStatus
    */
   public final void updateForDownload(DownloadStatus2 downloadStatus)
   {
      // 1000: download finished
      if (downloadStatus.getState() == 1000 || downloadStatus.isContentUpdate())
      {
         // A content update is treated like a finished download and offers to start reading.
         showActionButton();
         messageView.setText(TextFormatting.htmlToSpanned(getContext().getString(R.string.stub_exhibit_ready_to_read, exhibitLabel)));
         actionButton.setText(R.string.start_reading_button_title);
         //tag the button with the exhibit to open
         actionButton.setTag(exhibit.id);
         actionButton.setOnClickListener(startReadingListener);
      }
      else if (downloadStatus.isQueued())
      {
         messageView.setText(TextFormatting.htmlToSpanned(getContext().getString(R.string.exhibit_downloading, exhibitLabel)));
         // Registering here means a status already queued elsewhere still delivers progress and
         // completion to this view.
         appServices.getLibraryManager().addChapterDownloadListener(downloadStatus.bundleHistoryId, downloadStatus.chapterId, this);

         showDownloadingGroup();
      }
      else
      {
         showActionButton();
         messageView.setText(TextFormatting.htmlToSpanned(getContext().getString(R.string.exhibit_owned_but_not_yet_downloaded, exhibitLabel)));
         actionButton.setText(getContext().getString(R.string.download_now_button_title));
         actionButton.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View arg0)
            {
               // The bundle-wide state is checked with no chapter id; during a content update the
               // click does nothing.
               if (appServices.getLibraryManager().getDownloadState(exhibitId, null).isContentUpdate())
               {
                  return;
               }

               // update the UI first...
               showDownloadingGroup();

               // ...then register for updates and start the download
               appServices.getLibraryManager().addChapterDownloadListener(downloadStatus.bundleHistoryId, downloadStatus.chapterId, ReaderStubView.this);
               // downloadStatus is the status this listener was built from, so its bundle and
               // chapter ids select what is downloaded.
               appServices.getLibraryManager().downloadChapter(getContext(), downloadStatus.bundleHistoryId, downloadStatus.chapterId);
            }
         });
      }
   }

   public void setStartReadingClickListener(OnClickListener startReadingClickListener)
   {
      this.startReadingListener = startReadingClickListener;
   }
}
