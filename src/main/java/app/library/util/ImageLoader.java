package app.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.api.v1.ApiClient;
import app.book.navigation.ContentBundle;
import app.image.transform.BlurImageRequest;
import app.image.transform.CachedAssetImageRequest;
import app.image.transform.DiskCacheImageRequest;
import app.image.transform.FileImageRequest;
import app.image.transform.ImageRequest;
import app.image.transform.NetworkImageRequest;
import app.image.transform.ResizeTask;
import app.image.transform.ScaleTask;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds wrapped ImageRequests and serves hits from the memory cache. It shares one BitmapTask
 * among callers whose outermost request has the same toString().
 */
public class ImageLoader {
    public static final String TAG = "k";
    /**
     * Keyed by request.toString(). A BitmapTask adds itself in its constructor and removes itself
     * when it finishes or is cancelled.
     */
    public Map<String, BitmapTask> tasks;
    public FileLockCache keyFactory;
    public ApiClient imageFetcher;
    public BitmapUtils.BitmapCache memoryCache;
    public ExecutorService executor;
    public DiskLruCache diskCache;
    public DisplayMetrics displayMetrics;
    public Context context;

    /**
     * Class for loading images from various sources
     * into a {@link Bitmap}.  This is generally done
     * asynchronously on a worker thread pool.
     *
     * <p>Images are cached on disk for performance.
     *
     * @param context The Context used to initialize the DiskCache and ThreadPool
     * @param imageFetcher The {@link ApiClient} used to pull down remote
     * resources
     * @param keyFactory The {@link FileLockCache} passed to cached asset requests
     */
    public ImageLoader(final Context context, ApiClient imageFetcher,
                       FileLockCache keyFactory) {
        this.context = context;
        this.tasks = new HashMap<>();
        this.imageFetcher = imageFetcher;
        this.keyFactory = keyFactory;

        ActivityManager activityManager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // One eighth of the memory class, in bytes, because BitmapCache sizes entries by byte
        // count. For example, a memory class of 64 gives 8 * 1024 * 1024 = 8388608 bytes.
        this.memoryCache = new BitmapUtils.BitmapCache((memoryClass / 8) * 1024 * 1024);

        // Four threads shared by the disk setup job, which is queued first, and by every
        // BitmapTask.
        executor = Executors.newFixedThreadPool(4);

        // diskCache is assigned on the executor. It stays null until that job has run, and it
        // stays null if the job throws.
        setupDisk(context);

        displayMetrics = new DisplayMetrics();
        WindowManager windowSrvc = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowSrvc.getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void setupDisk(final Context context) {
        Runnable setupDisk = new Runnable() {
            @Override
            public void run() {
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // The arguments must match those in clearDiskCache. The last one is 128 * 1024
                    // * 1024 = 134217728.
                    diskCache = DiskLruCache.open(
                            new File(context.getCacheDir(), "thumbnails"),
                            versionCode,
                            1, /* only one entry per key */
                            128 * 1024 * 1024);
                } catch (PackageManager.NameNotFoundException e) {
                    // disk cache stays unavailable
                } catch (IOException e) {
                    // disk cache stays unavailable
                }
            }
        };

        executor.execute(setupDisk);
    }

    /**
     * Deletes the disk cache and recreates it in the background.
     * @return True if successful, False otherwise
     */
    public boolean clearDiskCache() {
        try {
            // delete() runs on the calling thread. The replacement is built on the executor, so the
            // field keeps the old instance until that job runs.
            if (diskCache == null) {
                return false;
            }
            diskCache.delete();
            // If the executor is shut down, nothing is recreated, but the method still returns
            // true.
            if (!executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                            // Keep these arguments identical to setupDisk.
                            diskCache = DiskLruCache.open(
                                    new File(context.getCacheDir(), "thumbnails"),
                                    versionCode,
                                    1, /* only one entry per key */
                                    128 * 1024 * 1024);
                        } catch (PackageManager.NameNotFoundException e) {
                            // disk cache stays unavailable
                        } catch (IOException e) {
                            // disk cache stays unavailable
                        }
                    }
                });
            }
            return true;
        } catch (IOException ex) {
            DebugLog.logErrorWithException(TAG, "Could not delete disk cache!", ex);
            return false;
        }
    }

    /**
     * Loads a image with a blur-effect applied. Useful for
     * creating backgrounds whose images are still legible.
     *
     * @param uri The URL used to fetch the image
     * @param maxWidth The maximum width bounds for the output Bitmap
     * @param maxHeight The maximum height bounds for the output Bitmap
     * @param blurRadius The radius of blur to apply
     * @param listener The listener to fire callbacks on
     * @return A {@link RequestToken} that can be used to cancel a request,
     * or null if the Bitmap was delivered from the memory cache
     */
    public RequestToken loadBlurred(String uri, int maxWidth, int maxHeight, int blurRadius,
                                    BitmapListener listener) {
        // Each wrapper takes the previous request. The outermost one is what runs, and its
        // toString() is both the memory-cache key and the key for sharing a task.
        ImageRequest request = new NetworkImageRequest(uri, imageFetcher);
        request = new CachedAssetImageRequest(request, keyFactory);
        request = new ResizeTask(request, maxWidth, maxHeight, displayMetrics);
        request = new BlurImageRequest(request, blurRadius, context);
        // The blurred variant passes no width or height to the disk wrapper, unlike the other
        // loaders.
        request = new DiskCacheImageRequest(request, "blurred-", diskCache);
        String key = request.toString();
        // On a hit the listener gets the bitmap synchronously on the caller's thread, and null is
        // returned instead of a token.
        if (deliverCached(key, listener)) {
            return null;
        }
        return submit(request, listener, key);
    }

    /**
     * Downloads and loads an image into a {@link Bitmap}.  The image is first
     * scaled to have the largest dimension of maxWidth, or maxHeight, then the
     * rounded corners are applied.
     *
     * @param uri The URL used to download the image
     * @param maxWidth The maximum width to which we must scale this image
     * @param maxHeight The maximum height to which we must scale this image
     * @return A {@link RequestToken} that can be used to cancel a request,
     * or null if the Bitmap was delivered from the memory cache
     */
    public RequestToken loadRounded(String uri, int maxWidth, int maxHeight, BitmapListener listener) {
        ImageRequest request = new NetworkImageRequest(uri, imageFetcher);
        request = new CachedAssetImageRequest(request, keyFactory);
        request = new ResizeTask(request, maxWidth, maxHeight, displayMetrics);
        // loadRoundedSmall builds this exact chain, so the two methods share cache entries and
        // in-flight tasks.
        request = new ScaleTask(request, 2, displayMetrics);
        request = new DiskCacheImageRequest(request, "rounded", maxWidth, maxHeight, diskCache);

        String key = request.toString();
        if (deliverCached(key, listener)) {
            return null;
        }

        return submit(request, listener, key);
    }

    public RequestToken loadImage(String uri, int maxWidth, int maxHeight, BitmapListener listener) {
        // A radius of 0 adds no ScaleTask and leaves the disk prefix null.
        return loadRoundedCorners(uri, maxWidth, maxHeight, 0, listener);
    }

    public RequestToken loadRoundedWithKey(String uri, int maxWidth, int maxHeight,
                                           ContentBundle bundle, BitmapListener listener) {
        int cornerRadius = 4;
        return loadRoundedFromSource(uri, maxWidth, maxHeight, cornerRadius, bundle, listener);
    }

    /**
     * Loads an image from the {@link app.book.navigation.ContentBundle} source
     * @param uri The content URI within the {@link app.book.navigation.ContentBundle}
     */
    public RequestToken loadRoundedFromSource(String uri, int maxWidth, int maxHeight,
                                              int cornerRadius, ContentBundle bundle,
                                              BitmapListener listener) {
        ImageRequest request = new FileImageRequest(uri, bundle);
        request = new ResizeTask(request, maxWidth, maxHeight, displayMetrics);
        if (cornerRadius > 0) {
            request = new ScaleTask(request, cornerRadius, displayMetrics);
        }
        // The prefix carries the bundle's content name and the radius, including 0 when no
        // ScaleTask was added. bundle must be non-null.
        request = new DiskCacheImageRequest(request,
                "round-" + bundle.getContentName() + "-" + cornerRadius,
                maxWidth, maxHeight, diskCache);

        String key = request.toString();
        if (deliverCached(key, listener)) {
            return null;
        }

        return submit(request, listener, key);
    }

    /**
     * Identical to loadRounded.
     */
    public RequestToken loadRoundedSmall(String uri, int maxWidth, int maxHeight, BitmapListener listener) {
        ImageRequest request = new NetworkImageRequest(uri, imageFetcher);
        request = new CachedAssetImageRequest(request, keyFactory);
        request = new ResizeTask(request, maxWidth, maxHeight, displayMetrics);
        request = new ScaleTask(request, 2, displayMetrics);
        request = new DiskCacheImageRequest(request, "rounded", maxWidth, maxHeight, diskCache);

        String key = request.toString();
        if (deliverCached(key, listener)) {
            return null;
        }

        return submit(request, listener, key);
    }

    public RequestToken loadRoundedCorners(String uri, int maxWidth, int maxHeight,
                                           int cornerRpx, BitmapListener listener) {
        ImageRequest request = new NetworkImageRequest(uri, imageFetcher);
        request = new CachedAssetImageRequest(request, keyFactory);
        request = new ResizeTask(request, maxWidth, maxHeight, displayMetrics);
        // Any radius of 0 or less means no rounding and a null prefix.
        String extra = null;
        if (cornerRpx > 0) {
            extra = "round-" + String.valueOf(cornerRpx);
            request = new ScaleTask(request, cornerRpx, displayMetrics);
        }
        request = new DiskCacheImageRequest(request, extra, maxWidth, maxHeight, diskCache);
        String key = request.toString();
        if (deliverCached(key, listener)) {
            return null;
        }
        return submit(request, listener, key);
    }

    public interface BitmapListener {
        /**
         * Called when a fetch completes
         * @param bitmap the resulting Bitmap, if found
         */
        public void onBitmap(Bitmap bitmap);

        /**
         * called when a fetch fails
         */
        public void onFailure();
    }

    /**
     * key is the memory-cache key, while tasks are matched by request.toString(); the loaders pass
     * the same string for both. A cancelled task counts as absent and is replaced. Joining a
     * running task keeps that task's existing key.
     */
    public RequestToken submit(ImageRequest request, BitmapListener listener, String key) {
        RequestToken rtn;
        BitmapTask task = tasks.get(request.toString());
        if (task == null || task.isCancelled()) {
            // this is the first time we've requested this resource, run it
            task = new BitmapTask(request, executor);
            rtn = new RequestToken(listener, task);
            task.addToken(rtn);
            task.setKey(key);
            task.start();
        } else {
            // this resource is already being fetched, add this request to the list
            rtn = new RequestToken(listener, task);
            task.addToken(rtn);
        }
        return rtn;
    }

    /**
     * Returns true only on a memory hit, after calling onBitmap on the caller's thread.
     */
    public final boolean deliverCached(String cacheKey, BitmapListener listener) {
        Bitmap cached = memoryCache.get(cacheKey);
        if (cached != null) {
            listener.onBitmap(cached);
            return true;
        } else {
            return false;
        }
    }

    public void clearMemory() {
        memoryCache.evictAll();
    }

    /**
     * AsyncTask runs doInBackground on the given executor; onPostExecute and onCancelled run on
     * the main thread.
     */
    public class BitmapTask extends AsyncTask<ImageRequest,Void,Bitmap> {

        public ImageRequest request;
        public ExecutorService executor;
        public Set<RequestToken> tokens;
        public boolean delivering = false;
        public String key;

        public BitmapTask(ImageRequest request, ExecutorService executor) {
            this.request = request;
            this.executor = executor;
            this.tokens = new HashSet<>();
            // The task registers itself during construction, so submit can find it before start()
            // is called.
            ImageLoader.getTasks(ImageLoader.this).put(request.toString(), this);
        }

        public void addToken(RequestToken token) {
            synchronized (tokens) {
                // Tokens cannot be added during delivery. The task is unregistered before delivery
                // starts, so a listener that submits the same request gets a new task.
                if(delivering) {
                    throw new RuntimeException("Attempted to add token in onBitmap()!");
                } else {
                    tokens.add(token);
                }
            }
        }

        @Override
        public Bitmap doInBackground(ImageRequest... requests) {
            try {
                // Only the first request is used. Any exception becomes a null result, which is
                // reported as onFailure.
                return requests[0].call();
            } catch (Exception ex) {
                DebugLog.logErrorWithException(TAG, "Error fetching bitmap...", ex);
            }
            return null;
        }

        public void start() {
            // When the executor is shut down, nothing runs and no callback fires. The task stays
            // registered in tasks.
            if (!executor.isShutdown()) {
                this.executeOnExecutor(executor, request);
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            synchronized (tokens) {
                // The lock is reentrant, so a listener on this thread could still change tokens
                // mid-iteration. This flag makes addToken and removeToken throw instead.
                delivering = true;
                // Unregistered before any listener runs.
                ImageLoader.getTasks(ImageLoader.this).remove(request.toString());
                if (result != null) {
                    // Stored under the key given by submit, which callers check through
                    // deliverCached.
                    ImageLoader.getMemoryCache(ImageLoader.this).put(key, result);
                    for(RequestToken token : tokens) {
                        // The listener is null after RequestToken.cancel().
                        if (token.listener != null) {
                            token.listener.onBitmap(result);
                        }
                    }
                }else{
                    for(RequestToken token : tokens) {
                        if (token.listener != null) {
                            token.listener.onFailure();
                        }
                    }
                }
                delivering = false;
            }
        }

        public void removeToken(RequestToken token) {
            synchronized (tokens) {
                if (delivering) {
                    throw new RuntimeException("Attempted to remove token in onBitmap()!");
                } else {
                    tokens.remove(token);
                }
            }
            // Once the last token is gone, the request is aborted and the task cancelled with
            // interrupt; onCancelled then unregisters it.
            if (tokens.size() == 0) {
                request.abort();
                cancel(true);
            }
        }

        @Override
        public void onCancelled() {
            // Lets the next submit for this request start a fresh task.
            ImageLoader.getTasks(ImageLoader.this).remove(request.toString());
        }

        public void setKey(String key){
            this.key = key;
        }

    }

    /**
     * The handle returned to callers. cancel() clears the listener and then removes the token, so
     * it throws if called from inside a delivery callback.
     */
    public static class RequestToken {
        public BitmapListener listener;
        public BitmapTask task;
        public RequestToken(BitmapListener listener, BitmapTask task) {
            this.listener = listener;
            this.task = task;
        }
        public void cancel() {
            listener = null;
            task.removeToken(this);
        }
    }

    public static Map<String, BitmapTask> getTasks(ImageLoader instance) {
        return instance.tasks;
    }

    public static Context getContext(ImageLoader instance) {
        return instance.context;
    }

    public static DiskLruCache setDiskCache(ImageLoader instance,
                                  DiskLruCache diskCache) {
        instance.diskCache = diskCache;
        return diskCache;
    }

    public static BitmapUtils.BitmapCache getMemoryCache(ImageLoader instance) {
        return instance.memoryCache;
    }
}
