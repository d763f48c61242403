package app.image.transform;

import android.graphics.Bitmap;

/**
 * The source of an image request chain: holds the image id and returns no bitmap from {@link #call()}.
 */
public class ImageIdRequest implements ImageRequest {

    /**
     * Delegating requests forward abort() and aborted() down the chain, so this flag is the whole
     * chain's abort state.
     */
    public volatile boolean abortFlag;
    public String imageId;

    public ImageIdRequest(final String imageId) {
        if (imageId == null) {
            throw new IllegalArgumentException("imageId can't be null");
        }
        this.imageId = imageId;
    }

    @Override // ImageRequest
    public String getImageId() {
        return imageId;
    }

    @Override // ImageRequest
    public void abort() {
        abortFlag = true;
    }

    @Override
    public boolean aborted() {
        return abortFlag;
    }

    @Override // Object
    public String toString() {
        return "s9ImageId:" + imageId;
    }

//region   transform methods

    @Override
    public Bitmap call() throws Exception {
        // Always null, so a fallback that reaches this request yields no bitmap.
        return null;
    }

//endregion  transform methods
}
