/*
 * Shows a layered figure exhibit. A parser and an emitter built for the layered-figure vocabulary
 * produce the blueprint, and refreshOnUiThread hands it to a LayeredImageFigureView along with the
 * caption. The view calls back through the delegate methods for two things: to get each layer
 * decoded as a bitmap from the exhibit's folder, and to report which layer's image view is
 * showing. That view becomes the figure view the enhancement base works on. Whether the
 * test-yourself layer is showing and which poptip is open are saved across recreation and restored
 * in onCreate.
 */
package com.dalnotix.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import app.book.navigation.ContentBundle;
import app.book.navigation.BookNavigator.ExhibitItem;
import app.library.util.BitmapUtils;
import app.library.util.DialogUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.ReflectionObjectEmitter;
import com.dalnotix.android.s9ml.object.Blueprint;
import com.dalnotix.android.s9ml.object.LayeredFigure;
import com.dalnotix.android.view.ImageFigureView;
import com.dalnotix.android.view.LayeredImageFigureView;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LayeredFigureActivity extends ImageEnhancementActivity implements LayeredImageFigureView.LayeredDelegate {
    public static final String logTag = LayeredFigureActivity.class.getSimpleName();

    public LayeredImageFigureView layeredFigureView;

    @Override
    public boolean refreshOnUiThread() {
        // When the base refresh fails, its false result is passed on and the view and caption are
        // left as they were.
        if (!super.refreshOnUiThread()) {
            return false;
        }

        // The cast holds because createEmitter fills a LayeredFigure, so the blueprint built from
        // it is one.
        LayeredFigure layeredFigure = (LayeredFigure) getBlueprint();
        layeredFigureView.setLayeredFigure(layeredFigure);
        getCaptionWebView().loadCaption(layeredFigure.title, layeredFigure.designation, layeredFigure.enumeration, layeredFigure.caption, layeredFigure.cite, null);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_layered_figure;
    }

    @Override
    public Parser createParser() {
        return new Parser(com.dalnotix.android.s9ml.vocabulary.blueprints.LayeredFigure.tag(true));
    }

    @Override
    public ReflectionObjectEmitter createEmitter() {
        return new ReflectionObjectEmitter(new LayeredFigure());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentBundle doc = getExhibitContent();
        // Without exhibit content the activity stops here and layeredFigureView stays null, which
        // is why onSaveInstanceState checks for null.
        if (doc == null) {
            return;
        }

        layeredFigureView = (LayeredImageFigureView) findViewById(R.id.layeredImageView);
        layeredFigureView.setDelegate(this);

        // Saved state is applied only after this call has handed the figure to the view.
        refreshOnUiThread();

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("stateKey", false)) {
                layeredFigureView.setTestYourselfMode(true, false);
            }
            // -1 is the default when nothing was saved, because onSaveInstanceState writes this
            // key only for an annotation index it found.
            int openPoptipIndex = savedInstanceState.getInt("poptipKey", -1);
            if (openPoptipIndex >= 0) {
                layeredFigureView.getCurrentImageFigureView().showPoptip(openPoptipIndex);
            }
        }
    }

    @Override
    public Bitmap renderLayer(LayeredFigure.Layer layerConfig) {
        ContentBundle contentBundle = getExhibitContent();
        ExhibitItem exhibitItem = null;
        try {
            exhibitItem = getNavigator().requireExhibit(getExhibitId());
        }
        catch (ContentException ex) {
            Log.w(logTag, null, ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }

        Bitmap bitmap = null;
        // The image path is the content folder for the exhibit's chapter, then a folder named by
        // the exhibit id, then the layer's img.src.
        File exhibitDir = new File(contentBundle.getContentFile(exhibitItem.chapterId), exhibitItem.id);
        File imageFile = new File(exhibitDir, layerConfig.img.src);
        InputStream inputStream = openExhibitFileStream(imageFile);
        if (inputStream == null) {
            DialogUtils.showDialogFromActivity(this, null, getString(R.string.image_activity_error_cannot_load), true, "adialog");
            return null;
        }

        try {
            try {
                bitmap = BitmapUtils.decodeStream(inputStream);
            }
            finally {
                // Closing in the inner finally releases the stream even when decoding throws; the
                // outer catch handles an IOException from either step.
                inputStream.close();
            }
        }
        catch (IOException ex) {
            String message = "Error opening image file: " + imageFile;
            Log.w(logTag, message, ex);
            DialogUtils.showDialogFromActivity(this, null, getString(R.string.image_activity_error_cannot_load), true, "adialog");
        }

        return bitmap;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (layeredFigureView == null) {
            return;
        }

        // True means the test-yourself layer is in front; it also picks which layer's annotation
        // list is searched below.
        boolean state = layeredFigureView.getOnTestYourselfLayer();
        savedInstanceState.putBoolean("stateKey", state);

        Blueprint.Annotation openPoptip = layeredFigureView.getCurrentImageFigureView().getExpandedAnnotation();
        if (openPoptip != null) {
            LayeredFigure layeredFigure = (LayeredFigure) getBlueprint();
            // The open annotation is saved as its index in the showing layer: layer 1 in
            // test-yourself mode, otherwise layer 0. For example, the third annotation on layer 1
            // saves poptipKey 2, and onCreate then turns test-yourself mode back on and calls
            // showPoptip(2).
            int actualIndex = layeredFigure.layers[state ? 1 : 0].annotations.getIndexForAnnotation(openPoptip);
            if (actualIndex >= 0) {
                savedInstanceState.putInt("poptipKey", actualIndex);
            }
        }
    }

    // LayeredImageFigureView.LayeredDelegate

    @Override
    public void onBeforeToggle() {
        setImmersiveMode(true);
    }

    @Override
    public void onLayerShown(ImageFigureView sender, LayeredImageFigureView layeredImageFigureView) {
        // The newly shown layer's view gets this activity as delegate and becomes the current
        // figure view, so enhancement actions apply to the layer in front.
        sender.setDelegate(this);
        setFigureView(sender);
    }

    @Override
    public boolean onLayerTouch(MotionEvent event, ReaderWebView readerWebView) {
        // Returning false leaves every layer touch unconsumed.
        return false;
    }
}
