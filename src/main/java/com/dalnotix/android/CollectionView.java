/*
 * Draws a stacked tile: two copies of one book tile drawable, tilted -2 and +2 degrees, sit behind
 * a collection tile. The three ImageViews are built and added once from the constructor, and their
 * getters expose them for callers to change images.
 */
package com.dalnotix.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A custom layout showing a display tile on top of two tiles that are
 * rotated slightly to either side.
 */
public class CollectionView extends RelativeLayout {

	public ImageView displayTileImageView;
	public ImageView leftRotatedImageView;
	public ImageView rightRotatedImageView;

	/**
	 * One drawable instance is shared by both rotated views.
	 */
	public Drawable tileDrawable;

	public CollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	private void setupView(Context context) {

		if (tileDrawable == null) {
			tileDrawable = getResources().getDrawable(R.drawable.book_tile);
		}

		displayTileImageView = new ImageView(context);
		displayTileImageView.setImageDrawable(getResources().getDrawable(R.drawable.collection_tile));

		leftRotatedImageView = new ImageView(context);
		leftRotatedImageView.setImageDrawable(tileDrawable);

		rightRotatedImageView = new ImageView(context);
		rightRotatedImageView.setImageDrawable(tileDrawable);

		// Views added later draw on top, so the display tile is added last to cover the two tilted
		// ones.
		addView(leftRotatedImageView, new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(rightRotatedImageView, new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(displayTileImageView, new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Pivots come from the drawable's intrinsic size, not the measured view size; the left
		// tile turns about its bottom-right corner by -2 degrees, while the right tile only sets
		// pivot Y to the bottom before rotating +2.
		leftRotatedImageView.setPivotX(tileDrawable.getIntrinsicWidth());
		leftRotatedImageView.setPivotY(tileDrawable.getIntrinsicHeight());
		leftRotatedImageView.setRotation(-2);

		rightRotatedImageView.setPivotY(tileDrawable.getIntrinsicHeight());
		rightRotatedImageView.setRotation(2);
	}

	public ImageView getDisplayTileImageView() {
		return displayTileImageView;
	}

	public ImageView getLeftRotatedImageView() {
		return leftRotatedImageView;
	}

	public ImageView getRightRotatedImageView() {
		return rightRotatedImageView;
	}
}
