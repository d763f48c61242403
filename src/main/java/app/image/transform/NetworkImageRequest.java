/*
 * Fetches an image by id through an ApiClient file request and decodes the response stream into a
 * bitmap. loadBitmap creates the request, whose callback stores the decoded bitmap in result or
 * clears it on an API error or failure. It then runs request.call() and reads result, so it relies
 * on the callback having run by the time call() returns. A null result falls back to the wrapped
 * ImageIdRequest, whose call() returns null. abort also aborts the request currently held in the
 * request field.
 */
package app.image.transform;

import android.graphics.Bitmap;

import com.dalnotix.api.FileRequest;
import com.dalnotix.api.Response;

import app.api.v1.ApiClient;
import app.library.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class NetworkImageRequest extends DelegatingImageRequest {
    //region   fields
    public static final String TAG = "h";

    public ApiClient loader;

    // assigned in loadBitmap() and by the request callback
    public FileRequest            request;
    public Bitmap                 result;
    //endregion  fields

    public NetworkImageRequest(final String imageId, final ApiClient fileLoader) {
        super(new ImageIdRequest(imageId));
        loader = fileLoader;
    }

//region   transform methods

    @Override
    public void abort() {
        super.abort();
        // Reads the field once so the null check and the abort act on the same request.
        FileRequest request = this.request;
        if (request != null) {
            request.abort();
        }
    }

    @Override
    public Bitmap loadBitmap() throws Exception {

        request = loader.createFileRequest(getImageId(), new FileRequest.Callback() {

            @Override
            public void onApiError(int i, Response.Status status) {
                String msg = "onApiError: [" + getImageId() + "] error retrieving asset: "
                        + status;

                result = null;
            }

            @Override
            public void onFailure(Exception e) {
                String msg = "onFailure: [" + getImageId() + "] failed to retrieve asset: "
                        + e.getMessage();

                result = null;
            }

            @Override
            public void onInputStream(InputStream inputStream) throws IOException {
                result = BitmapUtils.decodeStream(inputStream);
            }
        });
        request.call();

        Bitmap result = this.result;
        return result == null ? super.loadBitmap() : result;
    }

    @Override
    public Bitmap call() throws Exception {
        return loadBitmap();
    }

    @Override
    public String toString() {
        return super.toString() + "<-" + TAG;
    }

//endregion  transform methods
}
