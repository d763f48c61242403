/*
 * Builds the PendingIntents that download notifications open, choosing a back stack by target:
 * MainActivity then BookHomeActivity for a book, MainActivity, BookHomeActivity and
 * WebReaderActivity for a chapter, or MainActivity alone as a fresh task by default. The
 * constructor fills fields inherited from DownloadNotifier and then hands the resources to
 * loadResources. Each method uses FLAG_CANCEL_CURRENT with a request code tied to its book, its
 * download item or a fixed value, so a new intent replaces any earlier one with the same code
 * instead of reusing its extras.
 */
package app.content.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;

import androidx.core.app.TaskStackBuilder;

import app.library.util.ImageLoader;

import com.dalnotix.android.BookHomeActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.library.ContentDownloadService;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;

public class DownloadNotifier2 extends DownloadNotifier {

	public DownloadNotifier2(ContentDownloadService service,
			NotificationManager notificationManager, Resources resources,
			LibraryManager libraryManager, ImageLoader imageLoader,
			Library library, boolean useAxisBranding) {
		super();
		this.service = service;
		this.notificationManager = notificationManager;
		this.libraryManager = libraryManager;
		this.imageLoader = imageLoader;
		this.library = library;
		this.useAxisBranding = useAxisBranding;
		// The Resources are not kept as a field here; they are only passed to loadResources, which
		// runs after the inherited fields are assigned.
		loadResources(resources);
	}

	@Override
	public PendingIntent createBookIntent(String bundleHistoryId) {
		// Create the stack builder tracking intent for this book
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
		Intent previousIntent = new Intent(service, MainActivity.class);
		previousIntent.putExtra("intentFromNotification", true);
		stackBuilder.addNextIntent(previousIntent);
		// With no book id the stack holds only MainActivity. With one, the id is also put on the
		// MainActivity intent already added, and a BookHomeActivity intent is pushed on top so
		// Back from the book returns to the main screen.
		if (null != bundleHistoryId) {
			previousIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
			previousIntent = new Intent(service, BookHomeActivity.class);
			previousIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
			previousIntent.putExtra("intentFromNotification", true);
			stackBuilder.addNextIntent(previousIntent);
		}
		// The hash of the book id gives each book its own request code, so replacing one book's
		// intent leaves the others alone; a null id always maps to 0.
		int requestCode = bundleHistoryId != null ? bundleHistoryId.hashCode() : 0;
		return stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	public PendingIntent createChapterIntent(ContentDownloadService service, DownloadStatus2 item,
			String chapterTitleNonNull) {
		// The request code comes from the hash of the item's status key, so each download item has
		// its own PendingIntent.
		String itemKey = DownloadKeys.getStatusKey(item);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.service);
		Intent mainIntent = new Intent(this.service, MainActivity.class);
		Intent bookIntent = new Intent(this.service, BookHomeActivity.class);
		bookIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", item.bundleHistoryId);
		Intent chapterIntent = new Intent(this.service, WebReaderActivity.class);
		chapterIntent.putExtra("bundleHistoryId", item.bundleHistoryId);
		chapterIntent.putExtra("chapterId", item.chapterId);
		chapterIntent.putExtra("exhibitId", chapterTitleNonNull);
		stackBuilder.addNextIntent(mainIntent);
		stackBuilder.addNextIntent(bookIntent);
		stackBuilder.addNextIntent(chapterIntent);
		return stackBuilder.getPendingIntent(itemKey.hashCode(), PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	public PendingIntent createDefaultIntent() {
		Intent notificationIntent = new Intent(service, MainActivity.class);
		// CLEAR_TASK together with NEW_TASK discards the app's existing task, so MainActivity
		// starts as its only activity.
		notificationIntent
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Fixed request code for the default notification intent
		return PendingIntent.getActivity(service, 97403076,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
}
