package app.bundle.sync;

import java.io.InputStream;

public interface BundleStreamOpener {
    /**
     * The caller is responsible for closing the returned stream.
     */
    InputStream openStream(BundleFile bundleFile);
}
