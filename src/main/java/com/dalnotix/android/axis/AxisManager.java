package com.dalnotix.android.axis;

import android.content.Context;
import android.graphics.Color;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.axis.Axis;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.Site;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import app.library.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Holds the current Axis in memory and mirrors it as UTF-8 JSON in axis.json under the app's files
 * directory.
 */
public class AxisManager
{
    public static final String TAG = "AxisManager";

    public Axis mAxis;
    public File mJsonFile;

    /**
     * The file is deleted only if setAxis or loadFromFile has already built its path.
     */
    public void clear()
    {
        mAxis = null;
        if (mJsonFile != null)
        {
            mJsonFile.delete();
        }
    }

    public Axis getAxis()
    {
        return mAxis;
    }

    private File buildJsonFile(Context context)
    {
        return new File(context.getFilesDir(), "axis.json");
    }

    /**
     * The in-memory Axis is set before the write, so it stays updated even when writing fails;
     * write failures are only logged.
     */
    public void setAxis(Context context, Axis axis)
    {
        mAxis = axis;

        FileOutputStream stream = null;
        try
        {
            mJsonFile = buildJsonFile(context);
            stream = new FileOutputStream(mJsonFile);
            String json = new Gson().toJson(mAxis);
            stream.write(json.getBytes("UTF8"));
        }
        catch (FileNotFoundException e)
        {
            DebugLog.logErrorWithException(TAG, null, e);
        }
        catch (UnsupportedEncodingException e)
        {
            DebugLog.logErrorWithException(TAG, null, e);
        }
        catch (IOException e)
        {
            DebugLog.logErrorWithException(TAG, null, e);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    DebugLog.logErrorWithException(TAG, null, e);
                }
            }
        }

    }

    /**
     * Never returns null, because an unreadable file yields a fresh Axis. When the file does not
     * exist, any Axis already held is kept and returned.
     */
    public Axis loadFromFile(Context context)
    {
        mJsonFile = buildJsonFile(context);
        DebugLog.logVerbose(TAG, mJsonFile.getAbsolutePath());

        if (mJsonFile.exists())
        {
            FileInputStream fileStream = null;
            try
            {
                fileStream = new FileInputStream(mJsonFile);
                mAxis = new Gson().fromJson(new InputStreamReader(fileStream, "UTF8"), Axis.class);
            }
            catch (FileNotFoundException e)
            {
                DebugLog.logErrorWithException(TAG, null, e);
                mAxis = null;
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.logErrorWithException(TAG, null, e);
                mAxis = null;
            }
            catch (JsonParseException e)
            {
                DebugLog.logErrorWithException(TAG, null, e);
                mAxis = null;
            }
            finally
            {
                if (fileStream != null)
                {
                    try
                    {
                        fileStream.close();
                    }
                    catch (IOException e)
                    {
                        DebugLog.logErrorWithException(TAG, null, e);
                    }
                }
            }
        }

        if (mAxis == null)
        {
            mAxis = new Axis();
        }

        return mAxis;
    }

    /** Sets the site and brand in the Axis, and sets the site on the shared API Context. */
    public boolean setSite(Context context, Site site, Brand brand)
    {
        // Reset the default password on any site switch.
        mAxis.site = site;
        mAxis.hashedDefaultPassword = null;

        // Update the site on the ApiContext if one has been specified.
        if (null != site) {
            DalnotixApplication.getInstance(context).getApiContext().setSite(site);
        }

        // Try and set and parse the brand.
        if (setBrand(brand))
        {
            // The Axis is saved only when the brand is non-null and all four colors parse. On
            // false, the new site and the cleared password stay in memory but are not written to
            // disk.
            setAxis(context, mAxis);
            return true;
        } else {
            return false;
        }
    }

    private boolean setBrand(Brand brand)
    {
        // The brand is stored even when it is null or has invalid colors; a null brand returns
        // false.
        mAxis.brand = brand;

        // Sets the colorInt values, if necessary.
        if (null != brand) {
            return parseColorStrings();
        } else {
            return false;
        }
    }

    /**
     * Parses the 6-character color strings and initializes the color int values within the
     *   brand. Returns false if any values fail this procedure, true if all were successfully
     *   initialized.
     */
    private boolean parseColorStrings()
    {
        // The int fields are assigned only when all four strings validate; one bad color leaves
        // all four ints untouched.
        if (validateBrandColor(mAxis.brand.titleColor)
            && validateBrandColor(mAxis.brand.backgroundColor)
            && validateBrandColor(mAxis.brand.accentColor)
            && validateBrandColor(mAxis.brand.darkColor)) {
            // All of the hex strings are valid, and can be parsed.

            mAxis.brand.titleColorInt = Color.parseColor("#"+mAxis.brand.titleColor);
            // The strings are stored without '#', so "1A2B3C" is parsed as "#1A2B3C", an opaque
            // RGB color.
            mAxis.brand.backgroundColorInt = Color.parseColor("#"+mAxis.brand.backgroundColor);
            mAxis.brand.accentColorInt = Color.parseColor("#"+mAxis.brand.accentColor);
            mAxis.brand.darkColorInt = Color.parseColor("#"+mAxis.brand.darkColor);

            return true;

        } else {
            // At least one is null or invalid.
            return false;
        }
    }

    /** Validates an individual Brand color string to ensure that it is a valid HEX string. */
    private boolean validateBrandColor (String color)
    {
        // Exactly six characters are required: "ff0000" passes, while "#ff0000" and the
        // eight-digit "80ff0000" are rejected.
        if (null == color || color.length() != 6) return false;

        try
        {
            Long.parseLong(color, 16);
            return true;
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return false;
    }
}
