package app.userdata;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalnotix.android.objectgraph.CorruptDatabaseException;
import com.dalnotix.android.objectgraph.InvalidOperationException;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.Endpoint;

import app.graph.GraphDatabase;
import app.library.util.DebugLog;
import app.library.util.StorageDirs;

import common.CryptoUtil;
import core.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;

/**
 * The {@code UserProfile} class encapsulates all user-specific data within a single directory.
 */
public class UserProfile implements ApiContextStore {
    @NonNull
    private final Context context;
    @NonNull
    private ApiContext apiContext;
    @NonNull
    private File bundlesDir;

    @Nullable
    private File externalBundlesDir;
    @NonNull
    private File imageAssetsDir;
    @NonNull
    private File loginFile;
    @NonNull
    private String profileId;
    @NonNull
    private File profileDir;

    @Nullable
    private GraphDatabase objectGraph;

    @NonNull
    private PreferenceStore preferences;
    private boolean internalStorage;
    private boolean loadPending;
    private boolean endpointChanged;

    @Nullable
    private File externalProfileDir;
    private String clientId;
    private String clientKey;

    private static final String TAG = "e";

    /**
     * The profile directory must already exist; createProfile makes it. The login file is not read
     * here. loadPending defers that to synchronize.
     */
    public UserProfile(@NonNull Context context,  @NonNull String profileId, String clientId, String clientKey,
                        @NonNull Endpoint initialEndpoint, final boolean pull, final boolean useInternalStorage) throws IOException {
        this.profileId = profileId;
        this.context = context;
        profileDir = getProfileDir(context, profileId);
        externalProfileDir = getExternalProfileDir(context, this.profileId);
        this.internalStorage = useInternalStorage;

        // The value is null when no external files directory is available.
        FirebaseCrashlytics.getInstance().setCustomKey("external_user_profile_dir",
                externalProfileDir != null ? externalProfileDir.getAbsolutePath() : null);

        // Directories and files must be created elsewhere
        if (!profileDir.exists()) {
            throw new FileNotFoundException("User profile directory does not exist: " + profileDir);
        } else if (!profileDir.isDirectory()) {
            throw new IOException("Path for user profile is not a directory: " + profileDir);
        }

        // With internal storage, bundles go to the shared directory that getGlobalBundlesDir
        // returns. Otherwise they go to a per-profile directory.
        if(internalStorage) {
            File globalStorage = new File(context.getFilesDir(), "dalnotix-content");
            bundlesDir = new File(globalStorage, "bundles");
        } else {
            File tmpBundlesDir = new File(profileDir, "bundles");
            bundlesDir = tmpBundlesDir;
        }

        if(externalProfileDir != null) {
            externalBundlesDir = new File(externalProfileDir, "bundles");
        } else {
            externalBundlesDir = null;
        }

        // we still store login and image assets in a local profile directory
        imageAssetsDir = new File(profileDir, "image-assets");
        loginFile = new File(profileDir, "login.db");

        this.clientId = clientId;
        this.clientKey = clientKey;
        apiContext = new ApiContext(initialEndpoint, clientId, clientKey, pull);
        loadPending = true;
        // If ApiContext ends up with another endpoint than requested, synchronize saves the login
        // file instead of loading it.
        endpointChanged = !apiContext.getEndpoint().equals(initialEndpoint);

        java.util.Map<String, Object> defaultNodes = new java.util.HashMap<>();

        // Create or open the graph database
        File dbFile = new File(profileDir, "objects.db");
        objectGraph = new GraphDatabase(dbFile);
        // Open failures are only logged. Construction continues, and the preferences are opened on
        // this graph regardless.
        try {
            objectGraph.open();
        } catch (CorruptDatabaseException e) {
            DebugLog.logErrorWithException(TAG, "DB corrupted opening graph", e);
        } catch (InvalidOperationException e) {
            DebugLog.logErrorWithException(TAG, "Error opening graph", e);
        }

        preferences = new PreferenceStore();
        preferences.open(objectGraph);
        FirebaseCrashlytics.getInstance().setCustomKey("store_books_on_sd_card", preferences.getStoreBooksOnSdCard());
    }

    /**
     * Builds and initializes a new user profile with a random ID.
     *
     * @param context a Context with which to access the database
     * @param clientId client identifier
     * @param clientSecret client secret
     * @param endpoint an API endpoint specifying where data will be fetched from
     * @param permitDogfoodContent flag passed on to the {@link ApiContext}
     * @param storeOnInternal Whether to store content to on-device storage
     * @return the initialized profile
     * @throws IOException if the manager is unable to create a profile in {@code context}'s
     * directory
     */
    public static UserProfile createProfile(@NonNull Context context,
                                     String clientId, String clientSecret, @NonNull Endpoint endpoint, final boolean permitDogfoodContent,
                                     final boolean storeOnInternal) throws IOException {

        // Initialize the new user profile
        String profileId = new StringBuilder()
                .append("profile")
                .append("-")
                .append(UUID.randomUUID().toString().substring(0, 8))
                .toString();
        // Ids look like "profile-1f3a9c2e": the first 8 characters of a random UUID.
        File profileDir = getProfileDir(context, profileId);
        // An id collision fails here instead of reusing another profile's directory.
        if (profileDir.exists()) {
            throw new IOException("User profile directory already exists: " + profileDir.toString());
        } else if (!profileDir.mkdirs()) {
            throw new IOException("Failed to create user profile directory: " + profileDir.toString());
        }
        // permitDogfoodContent becomes the pull argument.
        return new UserProfile(context, profileId, clientId, clientSecret, endpoint, permitDogfoodContent, storeOnInternal);
    }

    /**
     * @param profileId The identifier for the profile directory.
     * @return storage directory path based on the given {@code context} and profile ID.
     */
    @Nullable
    public static File getExternalProfileDir(@NonNull Context context, @NonNull String profileId) {
        File external = StorageDirs.getFilesDirectory(context);
        if(external == null) return null;
        return new File(external, profileId);
    }

    /**
     * @return the static content bundle directory path based on the given {@code context}.
     */
    @NonNull
    public static File getGlobalBundlesDir(@NonNull Context context) {
        // Resolves to filesDir/dalnotix-content/bundles, the same path the constructor uses for
        // internal storage. The two must stay in sync.
        return new File(context.getFilesDir().getAbsolutePath()
                + File.separator + "dalnotix-content", "bundles");
    }

    /**
     * @param profileId The identifier for the profile directory.
     * @return storage directory path based on the given {@code context} and profile ID.
     */
    @NonNull
    public static File getProfileDir(@NonNull Context context, @NonNull String profileId) {
        return new File(context.getFilesDir(), profileId);
    }

    /**
     * Returns whether a user profile already exists in {@code context} with ID {@code profileId}.
     * @param context a Context in which to check for the profile
     * @param profileId a user's profile ID
     * @return if {@code context} has a user profile with ID {@code profileId}
     */
    public static boolean profileExists(@NonNull Context context, @Nullable String profileId) {
        return null != profileId && getProfileDir(context, profileId).exists();
    }

    @NonNull
    private byte[] getCipherKey() {
        // The first 16 bytes of a SHA-256 digest of the absolute profile path. If the profile
        // directory moves, the keys change and the stored login file no longer verifies.
        final String precursor = "magic" + profileDir.getAbsolutePath() + "magic";
        return Arrays.copyOf(CryptoUtil.digest(precursor, "SHA-256"), 16);
    }

    @NonNull
    private byte[] getMacKey() {
        // Uses a different precursor, so it differs from the cipher key. The file layout reserves
        // 32 bytes for the tag.
        final String precursor = "magic" + profileDir.getAbsolutePath() + "magicmagic";
        return CryptoUtil.digest(precursor, "SHA-256");
    }

    /**
     * Access to the bundles directory.
     * @return the path to the directory contained the book bundles
     */
    @NonNull
    public File getBundlesDir() {
        return bundlesDir;
    }

    @NonNull
    /**
     * Access to the globally unique profile identifier.
     * @return the profile identifier
     */
    public String getProfileId() {
        return profileId;
    }

    /**
     * Access to the external bundles directory.
     * @return the path to the external storage directory containing the book bundles
     */
    @Nullable
    public File getExternalBundlesDir() {
        return externalBundlesDir;
    }

    /**
     * The graph is closed only here. No other method of this class closes it.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            if (objectGraph != null) {
                objectGraph.close();
                objectGraph = null;
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public ApiContext getApiContext() {
        return apiContext;
    }

    @Nullable
    public GraphDatabase getObjectGraph() {
        return objectGraph;
    }

    @NonNull
    public File getImageAssetsDir() {
        return imageAssetsDir;
    }

    @NonNull
    public PreferenceStore getPreferences() {
        return preferences;
    }

    public boolean isInternalStorage() {
        return internalStorage;
    }

    /**
     * Called after synchronize has created bundlesDir. Everything already in the global directory
     * is deleted so the per-profile directory can be renamed onto it. Failures are only logged.
     */
    private void moveBundlesToGlobal() {
        File previousBundlesDir = new File(getProfileDir(context, profileId), "bundles");
        if(previousBundlesDir.exists()) {
            // delete any top level contents to make room for the new ones
            try {
                FileUtils.deleteRecursively(bundlesDir);
            } catch (IOException e) {
                Log.w(TAG, "Unable to delete content bundle root", e);
            }

            final boolean success = previousBundlesDir.renameTo(bundlesDir);
            if (success) {
                DebugLog.logVerbose(TAG, "All bundles moved to global directory");
            }else {
                Log.w(TAG, "Error moving content to global directory");
            }

        }
    }

    @Nullable
    private ApiContext loadApiContext() throws IOException {
        // File layout: 16-byte IV, then ciphertext, then 32-byte MAC. This matches saveApiContext.
        if (!loginFile.exists() || loginFile.isDirectory()) {
            return null;
        }
        final long loginFileSize = loginFile.length();
        // IV + MAC + actual content
        if (loginFileSize < 16 + 32 + 32) {
            return null;
        }
        // 16 byte IV + encrypted data + 32 byte MAC are read fully into memory
        final byte[] ivBytes = new byte[16];
        // For example, a 112-byte file gives 112 - 16 - 32 = 64 bytes of ciphertext.
        final byte[] encryptedJson = new byte[(int) (loginFileSize - ivBytes.length - 32)];
        final byte[] macBytes = new byte[32];
        final FileInputStream fileInputStream = new FileInputStream(loginFile);

        // Read in the same order saveApiContext writes: IV, ciphertext, MAC.
        fileInputStream.read(ivBytes);
        fileInputStream.read(encryptedJson);
        fileInputStream.read(macBytes);
        fileInputStream.close();

        ApiContext loadedFile = null;
        final Cipher cipher;

        try {
            cipher = CryptoUtil.newCbcCipher(getCipherKey(), ivBytes, false);
        } catch (GeneralSecurityException e) {
            DebugLog.logErrorWithException(TAG, "Error reading file: " + loginFile, e);
            return null;
        }
        if (cipher == null) {
            return null;
        }

        final Mac mac;
        try {
            mac = CryptoUtil.createMac(getMacKey());
        } catch (GeneralSecurityException e) {
            DebugLog.logErrorWithException(TAG, "Error reading file: " + loginFile, e);
            return null;
        }
        if (mac == null) {
            return null;
        }

        // The MAC covers the ciphertext only, as in saveApiContext. Both sides must change
        // together.
        final byte[] expectedMacBytes = mac.doFinal(encryptedJson);
        // A mismatch returns null, so synchronize overwrites the file with the in-memory context.
        if (!Arrays.equals(expectedMacBytes, macBytes)) {
            DebugLog.logError(TAG, "File corrupt: " + loginFile);
            return null;
        }


        final ByteArrayInputStream bais = new ByteArrayInputStream(encryptedJson);
        final CipherInputStream cis = new CipherInputStream(bais, cipher);
        final InputStreamReader reader = new InputStreamReader(cis);
        final Gson jsonHelper = new Gson();
        try {
            // Unparsable JSON leaves loadedFile null, which synchronize also treats as missing.
            loadedFile = jsonHelper.fromJson(reader, ApiContext.class);
        } catch (JsonParseException e) {
            // If the JSON is unparsable, DO NOT FAIL! Log and continue
            DebugLog.logError(TAG, "Cannot parse file: " + loginFile.getAbsolutePath());
        }
        reader.close();
        return loadedFile;
    }

    /**
     * Updates {@code apiContext} for this user profile and synchronizes the profile on disk.
     * @param endpoint the endpoint this profile should use
     */
    public void updateApiContext(@NonNull Endpoint endpoint, final boolean pull) {
        // Keeps this profile's client id and key. setApiContext marks the endpoint changed, so
        // synchronize writes the file.
        ApiContext newContext = new ApiContext(endpoint, clientId, clientKey, pull);
        setApiContext(newContext);

        try {
            synchronize();
        } catch (IOException e) {
            // a failed synchronization is logged here
            DebugLog.logErrorWithException(TAG, "Error synchronizing profile: " + loginFile, e);
        }
    }

    /**
     * Ensures contents are consistent with in-memory objects.
     */
    public void synchronize() throws IOException {
        if (profileDir == null) {
            throw new IOException("Cannot synchronize an invalid user profile");
        }

        // A plain file in place of the directory is removed so mkdirs can create it.
        if (bundlesDir.exists() && !bundlesDir.isDirectory()) {
            bundlesDir.delete();
        }
        if (!bundlesDir.exists()) {
            bundlesDir.mkdirs();
        }

        // Runs after the global directory exists. The move deletes its contents first.
        if(internalStorage) {
            moveBundlesToGlobal();
        }

        if(StorageDirs.isWritableDirectory(externalBundlesDir)) {
            if (externalBundlesDir.exists() && !externalBundlesDir.isDirectory()) {
                externalBundlesDir.delete();
            }
            if (!externalBundlesDir.exists()) {
                externalBundlesDir.mkdirs();
            }
        }

        if (!imageAssetsDir.exists()) {
            imageAssetsDir.mkdirs();
        }

        // Loads at most once, and only while the endpoint is unchanged. Any endpoint change leads
        // to a save instead.
        if (loginFile.exists() && !endpointChanged) {
            // Load only if pending
            if (!loadPending) {
                // Already loaded or saved once. Later calls leave the login file untouched.
                return;
            }
            loadPending = false;
            endpointChanged = false;

            final ApiContext loadedApiContext = loadApiContext();
            // A stored context is adopted only if its endpoint matches the current one.
            if (loadedApiContext != null && apiContext.getEndpoint().equals(loadedApiContext.getEndpoint())) {
                // The API context file exists and everything is consistent with the UserProfile's state
                apiContext = loadedApiContext;
            } else {
                // The stored context is missing or has another endpoint, so the in-memory
                // context is saved, overwriting the file
                saveApiContext();
            }
        } else {
            // Save the object, overwriting if necessary
            saveApiContext();
            endpointChanged = false;
            loadPending = false;
        }
    }

    /**
     * Uses a fresh random IV on each save. If the cipher or MAC cannot be created, nothing is
     * written and the old file stays.
     */
    private void saveApiContext() throws IOException {
        final byte[] iv = new byte[16];
        final SecureRandom rng = new SecureRandom();
        rng.nextBytes(iv);

        final Cipher cipher;
        try {
            cipher = CryptoUtil.newCbcCipher(getCipherKey(), iv, true);
        } catch (GeneralSecurityException e) {
            DebugLog.logErrorWithException(TAG, "Error writing file: " + loginFile, e);
            return;
        }
        if (cipher == null) {
            return;
        }

        final Mac mac;
        try {
            mac = CryptoUtil.createMac(getMacKey());
        } catch (GeneralSecurityException e) {
            DebugLog.logErrorWithException(TAG, "Error writing file: " + loginFile, e);
            return;
        }
        if (mac == null) {
            return;
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final CipherOutputStream cos = new CipherOutputStream(baos, cipher);
        final OutputStreamWriter writer = new OutputStreamWriter(cos);
        final Gson jsonHelper = new Gson();
        jsonHelper.toJson(apiContext, writer);
        // Closing the CipherOutputStream finishes encryption and flushes the last block. Reading
        // baos before this would lose it.
        writer.close();

        final byte[] encryptedJson = baos.toByteArray();
        final byte[] mactag        = mac.doFinal(encryptedJson);

        final FileOutputStream outputStream = new FileOutputStream(loginFile);
        try {
            outputStream.write(iv);
            outputStream.write(encryptedJson);
            outputStream.write(mactag);
        } finally {
            outputStream.close();
        }
    }

    @Override
    public void setApiContext(@NonNull ApiContext apiContext) {
        this.apiContext = apiContext;
        // Set even when the endpoint is the same. The next synchronize then overwrites the login
        // file.
        endpointChanged = true;
    }
}
