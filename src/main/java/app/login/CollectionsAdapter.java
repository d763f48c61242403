package app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.CollectionView;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LibraryFragment;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.s9object.CollectionResult;

import app.library.util.AnimationHelper;

import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for creating rows of collections in the Collections View
 */
public class CollectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public List<CollectionResult> items;
	public Context context;
	public LayoutInflater inflater;
	public LibraryFragment libraryFragment;
	public RecyclerView recyclerView;
	/**
	 * Chooses the row layout. Holder fields belonging to the other layout stay null.
	 */
	public boolean useNewLayout;


	public CollectionsAdapter(final Context context, List<CollectionResult> items, final LibraryFragment libraryFragment, RecyclerView recyclerView, boolean useNewLayout) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.libraryFragment = libraryFragment;
		this.recyclerView = recyclerView;
		this.useNewLayout = useNewLayout;
	}

	/**
	 * In the onCreateViewHolder method we inflate the rows(list_item) and create the viewholders using
	 * the list_item.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View view;
		if (useNewLayout) {
			view = inflater.inflate(R.layout.new_collection_list_item, parent, false);
		} else {
			view = inflater.inflate(R.layout.collection_list_item, parent, false);
		}
		return new CollectionViewHolder(view, useNewLayout);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class CollectionViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnTouchListener {
		public CollectionView collectionsView;
		public TextView collectionsTitleText; // old layout only
		public AppCompatTextView titleText; // new layout only
		public ImageView folderImage; // new layout only
		/**
		 * Each holder loads this typeface from assets when it is created.
		 */
		public final Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Source Sans Pro Semibold.ttf");
		public boolean useNewLayout;

		public CollectionViewHolder(final View itemView, boolean useNewLayout) {
			super(itemView);
			this.useNewLayout = useNewLayout;
			itemView.setOnClickListener(this);
			itemView.setOnTouchListener(this);
			if (useNewLayout) {
				folderImage = (ImageView)itemView.findViewById(R.id.collection_folder);
				titleText = (AppCompatTextView)itemView.findViewById(R.id.collection_title);
			} else {
				collectionsView = (CollectionView)itemView.findViewById(R.id.collections_view);
				collectionsTitleText = (TextView)itemView.findViewById(R.id.collections_title_text_view);
				collectionsTitleText.setTypeface(titleTypeface);
				// Keep the upper-left corner fixed in place when the image is scaled
				collectionsView.getDisplayTileImageView().setPivotX(0.0f);
				collectionsView.getDisplayTileImageView().setPivotY(0.0f);
			}
		}

		@Override
		public void onClick(View view) {
			// The position is stored before animateCollection so that the fragment can read it.
			libraryFragment.selectCollection(getAdapterPosition());
			libraryFragment.animateCollection(this, false);
			String collectionTitle;
			if (useNewLayout) {
				collectionTitle = titleText.getText().toString();
			} else {
				collectionTitle = collectionsTitleText.getText().toString();
			}

			// The analytics event uses the title as currently displayed in the row.
			DalnotixApplication.getInstance(context).logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(context.getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SELECT_COLLECTION.getLookupKey(), collectionTitle));


		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Every action returns true, so this listener consumes the whole gesture. A click
			// happens only through callOnClick on ACTION_UP, never on cancel.
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Other rows fade to 0.5 on press and return to 1.0 on release or cancel.
					AnimationHelper.fadeOtherItems(
							getAdapterPosition(),
							0.5f,
							recyclerView,
							(LinearLayoutManager)recyclerView.getLayoutManager()
					);
					if (!useNewLayout) {
						AnimationHelper.rotateViewsBackward(
								collectionsView.getLeftRotatedImageView(),
								collectionsView.getRightRotatedImageView()
						);
					}
					return true;

				case MotionEvent.ACTION_UP:
					AnimationHelper.fadeOtherItems(
							getAdapterPosition(),
							1.0f,
							recyclerView,
							(LinearLayoutManager)recyclerView.getLayoutManager()
					);
					if (!useNewLayout) {
						AnimationHelper.rotateViewsForward(
								collectionsView.getLeftRotatedImageView(),
								collectionsView.getRightRotatedImageView()
						);
					}
					view.callOnClick();
					return true;

				case MotionEvent.ACTION_CANCEL:
					AnimationHelper.fadeOtherItems(
							getAdapterPosition(),
							1.0f,
							recyclerView,
							(LinearLayoutManager)recyclerView.getLayoutManager()
					);
					if (!useNewLayout) {
						AnimationHelper.rotateViewsForward(
								collectionsView.getLeftRotatedImageView(),
								collectionsView.getRightRotatedImageView()
						);
					}
					return true;
			}
			return true;
		}
	}

	/**
	 * This method is called when binding the view holders with the rows of the recyclerview just
	 * before they are displayed.
	 *
	 * @param holder   The ViewHolder which should be updated to represent the contents of the given
	 *                 item
	 * @param position The position of the given item in the data set is to be bound by this holder
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		CollectionViewHolder collectionViewHolder = (CollectionViewHolder)holder;
		final CollectionResult collection = items.get(position);
		// Looks up by language code, falling back to "en" when missing or empty. If "en" is absent
		// too, the name is null.
		String name = collection.localizedNames.get(Locale.getDefault().getLanguage());
		String defaultName = collection.localizedNames.get("en");
		name = name == null || name.isEmpty() ? defaultName : name;
		if (useNewLayout) {
			// Set title
			collectionViewHolder.titleText.setText(name);

			// Set folder color
			ImageView folderImage = collectionViewHolder.folderImage;
			// Color.parseColor throws IllegalArgumentException when collection.color is not a
			// parseable color string.
			Bitmap gradientBitmap = createGradientBitmap(folderImage.getDrawable(), Color.parseColor(collection.color));
			folderImage.setImageDrawable(new BitmapDrawable(context.getResources(), gradientBitmap));

		} else {
			collectionViewHolder.collectionsTitleText.setText(name);
			// Change the color of the collection image background depending on the color of the collection
			LayerDrawable libraryViewLayers = (LayerDrawable)collectionViewHolder.collectionsView.getDisplayTileImageView()
					.getDrawable();
			Drawable colorDrawable = libraryViewLayers.findDrawableByLayerId(R.id.collection_color);
			// mutate keeps the color filter from reaching other drawables that share this
			// drawable's state.
			colorDrawable.mutate().setColorFilter(Color.parseColor(collection.color),
					PorterDuff.Mode.SRC_OVER);
			// Holders are reused, so any scale left on this view from an earlier bind is reset.
			collectionViewHolder.collectionsView.setScaleX(1.0f);
			collectionViewHolder.collectionsView.setScaleY(1.0f);
		}
	}


	/**
	 * Only the list reference is swapped; no notify call is made here.
	 */
	public void setItems(List<CollectionResult> collections) {
		this.items = collections;
	}


	/*
	 * Create bitmap with a gradient from a lighter color to the base color, using the given drawable's shape.
	*/
	static public Bitmap createGradientBitmap(Drawable drawable, int baseColor) {
		// Create original bitmap
		int dw = drawable.getIntrinsicWidth();
		// getIntrinsicWidth/Height return -1 for drawables without a size, and createBitmap throws
		// for a width or height of zero or less.
		int dh = drawable.getIntrinsicHeight();
		Bitmap origBitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(origBitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		int w = origBitmap.getWidth();
		int h = origBitmap.getHeight();
		// Create a mutable bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// Draw into the mutable bitmap using its canvas
		canvas = new Canvas(bitmap);
		canvas.drawBitmap(origBitmap, 0f, 0f, null);

		Paint paint = new Paint();
		// Horizontal gradient from a lighter colour at the left edge to baseColor at the right.
		// For example, base #336699 starts at #66CCFF, because the blue channel of 306 is capped
		// at 255.
		paint.setShader(new LinearGradient(0f, 0f, w, 0f, scaleColor(baseColor, 2f), baseColor, Shader.TileMode.CLAMP)); // prevent gradient from repeating
		// SRC_IN keeps the gradient only where the drawn shape has alpha, so the drawable's
		// outline is preserved.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawRect(0f, 0f, w, h, paint);

		return bitmap;
	}

	/*
	* Scale the color's RGB values by the given factor, capped at 255, preserving alpha.
	*/
	static public int scaleColor(int color, float scale) {
		int alpha = Color.alpha(color);
		// Channels are rounded and then capped. A zero channel stays zero, so black stays black,
		// and a scale below 1 darkens the colour.
		int red = Math.round(Color.red(color) * scale);
		int green = Math.round(Color.green(color) * scale);
		int blue = Math.round(Color.blue(color) * scale);
		return Color.argb(alpha,
				Math.min(red, 255),
				Math.min(green, 255),
				Math.min(blue, 255)
		);

	}


}
