/*
 * Maps string keys to files in one directory, each file paired with its own read-write lock, so
 * several readers can hold a file at once while a writer holds it alone. getEntry creates an entry
 * on first request under the shared lock object, and callers then pair acquireReadLock with
 * releaseReadLock, or acquireWriteLock with releaseWriteLock, on that entry.
 */
package app.library.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * File cache with read-write lock synchronization controls
 */
public class FileLockCache {
	
	public static class Entry {
		public File file;
		public ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

		public Entry(String key) {
			/* Empty method */
		}
	}
	
	public HashMap<String,Entry> entries = new HashMap<String,Entry>();
	public Object lock = new Object();
	public File directory;
	
	public FileLockCache(File dir) {
		directory = dir;
	}
	
	public File acquireReadLock(Entry entry) {
		entry.readWriteLock.readLock().lock();
		return entry.file;
	}
	
	public File acquireWriteLock(Entry entry) {
		entry.readWriteLock.writeLock().lock();
		return entry.file;
	}
	
	/**
	 * Repeat calls with one key return the same Entry, so every caller locks the same
	 * ReentrantReadWriteLock.
	 */
	public Entry getEntry(String key) throws IOException {
		synchronized (lock) {
			Entry entry = entries.get(key);
			if(entry == null) {
				entry = new Entry(key);
				File file = new File(directory, key);
				entry.file = file;
				entries.put(key, entry);
			}
			return entry;
		}
	}
	
	public void releaseReadLock(Entry entry) {
		entry.readWriteLock.readLock().unlock();
	}
	
	public void releaseWriteLock(Entry entry) {
		entry.readWriteLock.writeLock().unlock();
	}

}
