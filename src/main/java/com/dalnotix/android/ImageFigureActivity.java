/*
 * Shows a single image-figure exhibit. The parser and emitter hooks build an ImageFigure
 * blueprint. refreshOnUiThread then decodes the figure's image from the exhibit's content
 * directory into a bitmap. It hands that bitmap, with the figure's annotations, to the figure view
 * and loads the blueprint's caption fields into the caption web view. onCreate runs this refresh
 * once the base activity has set up its views. A static check lets callers reject exhibit files
 * that contain a model element before opening them.
 */
package com.dalnotix.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.Parsers;
import com.dalnotix.android.s9ml.ReflectionObjectEmitter;
import com.dalnotix.android.s9ml.object.Blueprint;
import com.dalnotix.android.s9ml.object.ImageFigure;
import com.dalnotix.android.view.CaptionWebView;
import com.dalnotix.android.view.ImageFigureView;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import app.book.navigation.ContentBundle;
import app.library.util.BitmapUtils;
import app.library.util.DialogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Implementation of ImageEnhancementActivity that displays an ImageFigure.
 */
public class ImageFigureActivity extends ImageEnhancementActivity
{
    public static final String TAG3 = ImageFigureActivity.class.getSimpleName();

    /**
     * Returns {@code true} if the exhibit can be opened, i.e. does not contain a model figure.
     * Otherwise, returns {@code false} and appends the error string to {@code reason}.
     */
    public static boolean exhibitIsSupported(File exhibitFile, StringBuilder reason, Resources resources)
    {
        // The file is read line by line, and the first line with a match decides the result. For
        // example, a line such as "  <model src=...>" matches the first test, while "<models>"
        // matches neither test and does not reject the file.
        InputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(exhibitFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.contains("<model ") || line.contains("<model>"))
                {
                    reason.append(resources.getString(R.string.exhibit_type_not_supported,
                            resources.getString(R.string.exhibit_type_model_figure)));

                    inputStream.close();
                    return false;
                }
            }

            inputStream.close();

            return true;
        }
        catch (Exception e)
        {
            // Reading failed; treat the exhibit as supported
            Log.w(TAG3, null, e);
        }
        finally
        {
            // This runs on every exit path, including the early returns above. A failure to close
            // is only logged and never changes the returned value.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    Log.w(TAG3, null, e);
                }
            }
        }

        // Reached only when reading threw, so a file that cannot be opened or read counts as
        // supported.
        return true;
    }

    @Override
    public ReflectionObjectEmitter createEmitter()
    {
        // The emitter fills a fresh ImageFigure, which is what lets refreshOnUiThread cast
        // getBlueprint() to ImageFigure.
        return new ReflectionObjectEmitter(new ImageFigure());
    }

    @Override
    public Parser createParser()
    {
        return Parsers.imageFigureParser();
    }

    @Override
    public boolean refreshOnUiThread()
    {
        // When the base refresh fails, it has already reported the error and finished the
        // activity, so nothing more is done here.
        if (!super.refreshOnUiThread())
        { return false; }

        ContentBundle contentBundle = getExhibitContent();

        // This is the same chapter/exhibit directory that the base activity uses as the root for
        // poptips and caption links. The image's src attribute is resolved relative to it.
        File contentDir = new File(contentBundle.getContentFile(getChapterId()), getExhibitId());

        ImageFigure imagefigure = (ImageFigure) getBlueprint();

        File figureImgFile = new File(contentDir, imagefigure.img.src);

        InputStream figureImgStream = openExhibitFileStream(figureImgFile);
        Bitmap bitmap = null;
        // A null stream means the image cannot be read. The error dialog is shown and the caption
        // is never loaded.
        if (figureImgStream == null)
        {
            DialogUtils.showDialogFromActivity(this,
                    null,
                    getString(R.string.image_activity_error_cannot_load),
                    true, "adialog");
            return false;
        }

        // The figure view is used without a null check, so the layout from getLayoutId must
        // contain the view that the base onCreate found and registered.
        ImageFigureView figureView = getFigureView();
        figureView.setDelegate(this);

        try
        {
            bitmap = BitmapUtils.decodeStream(figureImgStream);
        }
        catch (IOException e)
        {
            String errorMsg = "Error opening image file: " + figureImgFile;
            Log.e(TAG3, errorMsg, e);
            DialogUtils.showDialogFromActivity(this,
                    null,
                    getString(R.string.image_activity_error_cannot_load),
                    true, "adialog");
            return false;
        }
        finally
        {
            // The stream is closed whether or not decoding succeeded. A close error is logged and
            // does not undo a successful decode.
            try
            {
                figureImgStream.close();
            }
            catch (IOException e)
            {
                Log.w(TAG3, null, e);
            }
        }

        //  initialize our view with the bitmap and the figure's annotations
        figureView.setContent(bitmap, imagefigure.getAnnotations(), false);

        Blueprint blueprint = getBlueprint();
        CaptionWebView captionWebView = getCaptionWebView();
        // The caption receives the blueprint's title, designation, enumeration, caption text and
        // citation. The final argument is left null.
        captionWebView.loadCaption(
                blueprint.title,
                blueprint.designation,
                blueprint.enumeration,
                blueprint.caption,
                blueprint.cite,
                null);

        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The base onCreate returns before creating any views when there is no exhibit content.
        // Without this check, the refresh would run against views that were never set up.
        if (getExhibitContent() == null)
        {
            return;
        }

        refreshOnUiThread();
    }

    @Override
    public int getLayoutId()
    {
        // This layout must supply the caption_webview and imagefigureview ids that the base
        // onCreate looks up.
        return R.layout.activity_image_figure;
    }

    @Override
    public boolean onWebViewTouch(MotionEvent event, ReaderWebView view)
    {
        // Touches on the caption web view are never consumed here.
        return false;
    }
}
