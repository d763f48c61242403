/*
 * Turns an s9ml file into a typed blueprint object for a fragment that sits inside a host
 * activity. When the fragment is inflated from a layout, the host supplies a bundle history id and
 * the s9ml file path, which are stored as arguments. onAttach requires the activity to be both a
 * BlueprintHost and a BundleStreamOpener. onCreate reads the arguments back, opens the file
 * through the opener and fills a fresh instance of the subclass's blueprint class by streaming the
 * XML through a reflection-based emitter. Missing arguments, a parser class that can't be found
 * and any parse or read error end in an AssertionError; a null stream only triggers the
 * onStreamUnavailable hook.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;

import com.dalnotix.android.s9ml.Parsers;
import com.dalnotix.android.s9ml.ReflectionObjectEmitter;
import com.dalnotix.android.s9ml.object.Blueprint;

import app.bundle.sync.BundleFile;
import app.bundle.sync.BundleStreamOpener;
import app.library.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BlueprintFragment<B extends Blueprint> extends BaseDalnotixFragment {

    //--------------------------------------------------------------------------
    //region member variables
    //--------------------------------------------------------------------------

    private static final String BUNDLE_HISTORY_ID_KEY = "com.dalnotix.android.fragment.bundle_history";
    /**
     * onInflate writes both argument keys and onCreate reads them back, throwing if either value
     * is absent.
     */
    private static final String S9ML_PATH_KEY = "com.dalnotix.android.fragment.s9ml_path";
    /**
     * Set in onAttach and cleared in onDetach, so methods that use it, such as getBundleDirectory,
     * only work while the fragment is attached.
     */
    public BlueprintHost host;
    /**
     * Stays null until onCreate parses a stream; if the opener returns no stream it is never set.
     */
    public B blueprint;
    /**
     * Read from the arguments in onCreate; it is non-null once onCreate returns, because a missing
     * value throws.
     */
    public String bundleHistoryId;
    public BundleStreamOpener bundleStreamOpener;

    //endregion

    //--------------------------------------------------------------------------
    //region outside interface
    //--------------------------------------------------------------------------

    public B getBlueprint() {
        return blueprint;
    }

    public BlueprintHost getBlueprintHost() {
        return host;
    }

    public BundleStreamOpener getBundleStreamOpener() {
        return bundleStreamOpener;
    }

    /**
     * Delegates to the host field, so it throws NullPointerException if called before onAttach or
     * after onDetach.
     */
    public File getBundleDirectory() {
        return host.getBundleDir();
    }

    /**
     * Given an InputStream for an s9ml, parses it into an inflated blueprint.
     *
     * @param stream the InputStream for s9ml
     */
    public void parseBlueprint(final InputStream stream) {
        try {
            // newInstance needs an accessible no-argument constructor on the blueprint class;
            // without one, the reflective exceptions below become an AssertionError. The empty
            // object is then filled in by the emitter as the parser walks the XML.
            @SuppressWarnings("unchecked")
            Blueprint pojo = (B) getBlueprintClass().newInstance();

            ReflectionObjectEmitter emitter = new ReflectionObjectEmitter(pojo);
            // The parsed result replaces any blueprint held from an earlier parse.
            blueprint = parseStream(stream, emitter);
        } catch (java.lang.InstantiationException instantiationException) {
            throw new AssertionError("Can't create blueprint POJO");
        } catch (IllegalAccessException illegalAccessException) {
            throw new AssertionError("Can't create blueprint POJO");
        }
    }

    public B parseStream(InputStream stream, ReflectionObjectEmitter emitter) {
        // The parser is looked up by the blueprint's simple name in a fixed package. A blueprint
        // class Foo resolves to "com.dalnotix.android.s9ml.vocabulary.blueprints.Foo".
        String emitterClassName = "com.dalnotix.android.s9ml.vocabulary.blueprints." + getBlueprintClass().getSimpleName();
        try {
            // A failed parser lookup is fatal rather than leaving the blueprint empty.
            Parsers.forTag(emitterClassName).parseXml(stream, emitter);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new AssertionError("Class not found: " + emitterClassName);
        } catch (XmlPullParserException e) {
            // logParseError always throws, so on an XML or I/O error the return below is never
            // reached.
            logParseError(e);
        } catch (IOException e) {
            logParseError(e);
        }

        @SuppressWarnings("unchecked")
        B blueprint = (B) emitter.getObject();
        return blueprint;
    }

    //endregion

    //--------------------------------------------------------------------------
    //region overrides
    //--------------------------------------------------------------------------

    /**
     * Override to specify concrete Blueprint type.
     */
    public abstract Class<B> getBlueprintClass();

    /**
     * Hook to perform any additional work when the s9mlStream is not available.
     */
    public void onStreamUnavailable() {}

    //endregion

    //--------------------------------------------------------------------------
    //region Fragment lifecycle
    //--------------------------------------------------------------------------

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        try {
            // Both casts are made on the same activity, so it must implement both interfaces;
            // failing either cast becomes an AssertionError.
            host = (BlueprintHost) a;
        } catch (ClassCastException classCastException) {
            throw new AssertionError("BlueprintFragment must be attached to an exhibit activity.");
        }

        try {
            bundleStreamOpener = (BundleStreamOpener) a;
        }
        catch (ClassCastException classCastException) {
            throw new AssertionError("BlueprintFragment must be attached to a DrmFileHandler.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read arguments
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("BlueprintFragment must be given arguments.");
        }

        // The id is assigned inside the condition, so the field holds it whenever onCreate gets
        // past this check.
        if ((bundleHistoryId = args.getString(BUNDLE_HISTORY_ID_KEY)) == null) {
            throw new AssertionError("BlueprintFragment must be given a bundle history id.");
        }

        String s9mlPath = args.getString(S9ML_PATH_KEY);
        if (s9mlPath == null) {
            throw new AssertionError("BlueprintFragment must be given path to its s9ml file.");
        }

        BundleFile s9ml = new BundleFile(new File(s9mlPath));
        InputStream stream = null;
        // The stream is assigned and tested in one step; a null stream skips parsing and calls the
        // hook instead, leaving blueprint unset.
        if ((stream = openStream(s9ml)) != null) {
            try {
                parseBlueprint(stream);
            } finally {
                // The stream is closed even when parsing throws; a failure to close is only
                // logged, so it doesn't replace an exception already in flight.
                try {
                    stream.close();
                } catch (IOException e) {
                    DebugLog.logErrorWithException(BlueprintFragment.class.getSimpleName(), "s9ml close error: ", e);
                }
            }
        } else {
            onStreamUnavailable();
        }
    }

    @Override
    public void onDetach() {
        // Cleared before the superclass call, so the retained instance keeps no reference to the
        // activity it is leaving.
        host = null;
        bundleStreamOpener = null;
        super.onDetach();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // A retained instance survives activity re-creation, so the parsed blueprint is kept with
        // it.
        setRetainInstance(true);

        // arguments are only set on first inflation, skip when restoring
        if (savedInstanceState != null) {
            return;
        }

        // The activity is cast locally rather than read from the field, which is set only in
        // onAttach.
        BlueprintHost host;
        try {
            host = (BlueprintHost) activity;
        } catch (ClassCastException exception) {
            throw new AssertionError("BlueprintFragment must be attached to an exhibit activity.");
        }

        Bundle args = new Bundle();
        // Both values come from the host at inflation time; onCreate later reads them back under
        // the same keys.
        args.putString(BUNDLE_HISTORY_ID_KEY, host.getBundleHistoryId());
        args.putString(S9ML_PATH_KEY, host.getS9mlFile().getPath());
        setArguments(args);
    }

    //endregion

    //--------------------------------------------------------------------------
    //region helpers
    //--------------------------------------------------------------------------

    public void logParseError(final Exception exception) {
        // Logs under this class's simple name and then always throws, so every parse failure is
        // fatal to the caller.
        DebugLog.logErrorWithException(BlueprintFragment.class.getSimpleName(), "s9ml error: ", exception);
        throw new AssertionError("Can't parse s9ml.");
    }

    public InputStream openStream(BundleFile s9ml) {
        // Uses the opener captured in onAttach; a null result is handled in onCreate by calling
        // onStreamUnavailable.
        return getBundleStreamOpener().openStream(s9ml);
    }

    //endregion

    //--------------------------------------------------------------------------
    //region BlueprintHost declaration
    //--------------------------------------------------------------------------

    public interface BlueprintHost {
        /**
         * Implemented by the hosting activity. onInflate reads the history id and the s9ml file
         * from it, and getBundleDirectory reads the bundle directory.
         */
        boolean handleLocationLink(String href);

        String getBundleHistoryId();

        File getS9mlFile();

        File getBundleDir();
    }

    //endregion

}
