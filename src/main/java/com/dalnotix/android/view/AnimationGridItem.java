/*
 * Shows one library grid cell whose image is filled in asynchronously. loadImage paints the cell
 * white and asks the ImageLoader for a rounded small bitmap sized to the image's layout params.
 * The loader then calls onBitmap on this view with the result.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnotix.android.R;

import app.library.util.ImageLoader;

// a single cell for the library grid
public class AnimationGridItem extends RelativeLayout implements ImageLoader.BitmapListener {
    
    public ImageLoader.RequestToken pendingRequest;
    public ImageLoader bitmapFetcher;
    public ImageView cellImage;

    public AnimationGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Precondition: onFinishInflate has bound cellImage, whose layout params give the requested
     * bitmap size. A null url leaves the cell white and returns before the pending request is
     * touched.
     */
    public void loadImage(String url) {
        cellImage.setImageDrawable(getResources().getDrawable(android.R.color.white));
        if (url == null) return;
        ImageLoader.RequestToken oldRequest = pendingRequest;
        ViewGroup.LayoutParams params = cellImage.getLayoutParams();
        if (bitmapFetcher != null) {
            pendingRequest = bitmapFetcher.loadRoundedSmall(url, params.width, params.height, this);
        }
        // the previous request is cancelled only after the new one has been issued
        if (oldRequest != null)
            oldRequest.cancel();
    }

    /**
     * Loader callback that replaces the white placeholder with the delivered bitmap.
     */
    @Override
    public void onBitmap(Bitmap bitmap) {
        cellImage.setImageBitmap(bitmap);
        invalidate();
    }

    /**
     * On failure the white placeholder stays in place.
     */
    @Override
    public void onFailure() {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        cellImage = (ImageView) findViewById(R.id.library_cell_image);
    }
    
    public void setBitmapFetcher(ImageLoader bitmapFetcher) {
        this.bitmapFetcher = bitmapFetcher;
    }
}
