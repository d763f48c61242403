package app.library.util;

import app.content.download.SearchIndexTask.SearchIndexSnapshot;
import com.dalnotix.s9object.SearchIndexInfo;

import com.google.gson.Gson;
import core.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class IndexVersion {
	
	public static final String TAG = IndexVersion.class.getSimpleName();
	
	/**
	 * Static and unsynchronized, so it is shared by all callers in the process.
	 */
	public static String currentVersion;
	
	public int build;
	public String prefix;
	
	/**
	 * Get current version of search index
	 * 
	 * @return String version
	 */
	public static String getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * Set current version of search index
	 * 
	 * @param version Version of search index
	 */
	public static void setCurrentVersion(String version) {
		IndexVersion.currentVersion = version;
	}
	
	/**
	 * Parse search index version string
	 * 
	 * Parses string on "." character. The first element is the version prefix
	 * and the second element is a build number.
	 * 
	 * @param versionStr Search index version string
	 * @return IndexVersion object or null if parsing fails
	 */
	public static IndexVersion parseVersion(String versionStr) {

		if (versionStr == null) {
			return null;
		}

		// Locate separating "."
		int sepIndex = versionStr.indexOf(".");
		if (sepIndex == -1) {
			return null;
		}

		// Parse prefix and integer build from string
		IndexVersion iv = new IndexVersion();
		try {
			// The build is everything after the first dot: "2.15" gives prefix "2" and build 15,
			// while "2.1.5" fails to parse and returns null.
			iv.build = Integer.valueOf(versionStr.substring(sepIndex + 1));
			iv.prefix = versionStr.substring(0, sepIndex);

		} catch (Exception e) {
			return null;
		}

		return iv;
	}
	
	/**
	 * Read search index manifest from application data store
	 * 
	 * @param dataStore where index is stored
	 * @return index snapshot
	 */
	public static SearchIndexSnapshot readManifest(File dataStore) {
		SearchIndexSnapshot snapshot = null;
		File luceneDir = SearchIndexUtils.getLuceneDir(dataStore);
		// The manifest is manifest.json inside the Lucene directory.
		File manifestFile = new File(SearchIndexUtils.getLuceneDir(dataStore),
				"manifest.json");
		if (!luceneDir.exists()) {
			return null;
		}
		
		if (!manifestFile.exists()) {
			return null;
		}
		
		// Lines are joined without separators, which JSON parsing does not depend on.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(manifestFile));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			Gson gson = new Gson();
			snapshot = gson.fromJson(builder.toString(),
					SearchIndexSnapshot.class);
			
		} catch (FileNotFoundException e) {
			// Only I/O errors are caught here. A JSON syntax error from Gson propagates to the
			// caller.
			DebugLog.logVerboseError(TAG, null, e);
		} catch (IOException e) {
			DebugLog.logVerboseError(TAG, null, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					DebugLog.logVerboseError(TAG, null, e);
					// A failed close discards an already parsed snapshot, so the caller sees null.
					snapshot = null;
				}
			}
		}
		
		return snapshot;
	}
	
	/**
	 * Is the local search index current
	 * 
	 * @param dataStore where the index is stored
	 * @return True if index is current, false otherwise
	 */
	public static boolean isIndexCurrent(File dataStore, int nodeVersion) {
		SearchIndexSnapshot localSnapshot = readManifest(dataStore);
		// Assumes a loaded snapshot has non-null searchIndexInfo. No snapshot gives a null string,
		// which parses to null.
		String localStr = localSnapshot != null ?
				localSnapshot.searchIndexInfo.indexVersion : null;
				
		File luceneDir = SearchIndexUtils.getLuceneDir(dataStore);
		IndexVersion local = IndexVersion.parseVersion(localStr);
		
		// Only prefix-"2" indexes are kept. Any other or unparsable version deletes the Lucene
		// directory and reports not current.
		if (local != null &&
				"2".equals(local.prefix)) {
			final boolean compatible;
			final Integer localNodeVersion = localSnapshot != null ?
					localSnapshot.version : null;
			// Current when the requested node version is at most the recorded one. Recorded 5
			// accepts 3 and 5 but rejects 6, deleting the index.
			if (localNodeVersion != null && nodeVersion <= localNodeVersion) {
				compatible = true;
			} else {
				compatible = false;
				// Delete index
				try {
					FileUtils.delete(luceneDir);
				} catch (IOException e) {
					DebugLog.logVerboseError(TAG, null, e);
				}
			}

			return compatible;
		} else {
			try {
				FileUtils.delete(luceneDir);
			} catch (IOException e) {
				DebugLog.logVerboseError(TAG, null, e);
			}
		}
		
		return false;
	}

	/**
	 * Is an update needed between two search index revisions
	 * 
	 * @param remote Remote search index info
	 * @param dataStore where the index is stored
	 * @return True if a new index needs to be downloaded, false otherwise
	 */
	public static boolean needsUpdate(SearchIndexInfo remote, File dataStore) {
		SearchIndexSnapshot localSnapshot = readManifest(dataStore);
		String localStr = localSnapshot != null ?
				localSnapshot.searchIndexInfo.indexVersion :
				null;
		String remoteStr = remote != null ? remote.indexVersion : null;
		
		IndexVersion local = IndexVersion.parseVersion(localStr);
		IndexVersion remoteVersion = IndexVersion.parseVersion(remoteStr);
		
		boolean needsUpdate = true;
		if (local != null &&
				"2".equals(local.prefix)) {
			final Integer localRev = localSnapshot != null ?
					localSnapshot.searchIndexInfo.revision : null;
			final Integer remoteRev = remote != null ?
					remote.revision : null;
			
			// Revision decides first: a higher remote revision, or a missing local one, forces an
			// update.
			if (remoteRev != null) {
				if (localRev == null) {
					needsUpdate = true;
				} else {
					if (remoteRev > localRev) {
						needsUpdate = true;
					} else {
						// If the remote revision is equal or lower, update only for a higher
						// remote build, e.g. local "2.10" against remote "2.12".
						final boolean isLocalAddressable = remoteVersion != null &&
								local.build < remoteVersion.build;
						needsUpdate = isLocalAddressable;
					}
				}
			} else {
				// Remote revision not available, compare versions
				final boolean isLocalAddressable = remoteVersion != null &&
						local.build < remoteVersion.build;
				needsUpdate = isLocalAddressable;
			}
		} else {
			// Without a usable prefix-"2" local index, update whenever the remote version parses.
			final boolean canUpdate = remoteVersion != null;	
			needsUpdate = canUpdate;
		}
		return needsUpdate;
	}

}
