/*
 * A download task that stands for a whole book, with its child tasks held in children. It reports
 * itself as a table-of-contents download rather than a bundle download, and acts as its own queue.
 * Its label is the book's metadata as JSON, built from the inherited bundle through BookInfo.
 */
package app.content.download;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class LibraryFolder extends DownloadTask {
	
	public LibraryFolder(String bundleHistoryId, int downloadType, boolean isAutoDownload) {
		super(bundleHistoryId, null, downloadType, isAutoDownload);
		setMaxAttempts(0);
	}
	
	public boolean storeOnSdCard = false;
	/**
	 * Returned as-is by getChildren, so callers add and remove child tasks on this same list.
	 */
	public List<DownloadTask> children = new ArrayList<DownloadTask>();
	
	/**
	 * isStoredOnSdCard reports the storeOnSdCard flag, and setStoreOnSdCard writes that same flag.
	 */
	@Override
	public boolean isStoredOnSdCard() {
		return storeOnSdCard;
	}
	
	@Override
	public void setStoreOnSdCard(boolean storeOnSdCard) {
		this.storeOnSdCard = storeOnSdCard;
	}
	
	public List<DownloadTask> getChildren() {
		return children;
	}

	public static class BookInfo {
		public String title;
		public String historyId;
		public int revision;
		public String thumbnailId;
		public int buildNumber;
		public String author;
		
		public BookInfo(String title, String historyId, int revision,
				String thumbnailId, int buildNumber, String author) {
			super();
			this.title = title;
			this.historyId = historyId;
			this.revision = revision;
			this.thumbnailId = thumbnailId;
			this.buildNumber = buildNumber;
			this.author = author;
		}
	}

	/**
	 * Reads every value from the inherited bundle, which must be set before this or getLabel is
	 * called; the bundle's trackBuildNumber becomes buildNumber.
	 */
	public final BookInfo toBookInfo() {
		return new BookInfo(bundle.title, bundle.bundleHistoryId, bundle.revision, 
				bundle.thumbnailId, bundle.trackBuildNumber, bundle.author);
	}
	
	@Override
	public String getLabel() {
		GsonBuilder builder = new GsonBuilder();
		// serializeNulls keeps null fields in the output, so the label always has all six keys,
		// for example "author":null when the bundle has no author.
		builder.serializeNulls();
		return builder.create()
				.toJson(toBookInfo());
	}
	
	@Override
	public boolean isTocDownload() {
		return true;
	}
	
	@Override
	public boolean isBundleDownload() {
		return false;
	}
	
	@Override
	public LibraryFolder getQueue() {
		return this;
	}
}
